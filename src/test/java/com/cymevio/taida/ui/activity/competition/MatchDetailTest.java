package com.cymevio.taida.ui.activity.competition;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.cymevio.taida.entity.data.EventMatch;
import com.cymevio.taida.entity.data.MatchLine;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.net.service.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.tok.TokTv;

/** Match detail (J6): the header, the five tabs from the stand-in, and the TokTv button rule. */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailTest {

    @Test
    public void finishedMatchShowsItsTabsAndTheTokTvButton() throws Exception {
        DataService data = RestClient.getInstance().getDataService();
        LeagueCalendar finished = data.getScheduleByYear(2026, 1).toBlocking().first().tag.stream()
                .filter(m -> m.matchStatus == 1).findFirst().get();
        EventMatch events = data.getLeagueEvent(String.valueOf(finished.id)).toBlocking().first();
        MatchLine line = data.getMatchLine(String.valueOf(finished.id)).toBlocking().first();
        // the calendar's card passes only the id: the header is fetched
        LeagueCalendar idOnly = new LeagueCalendar();
        idOnly.id = finished.id;
        idOnly.matchStatus = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("LeagueCalendar", idOnly);
        CompetitionActivity detail = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();

        assertTrue(waitFor(() -> finished.homeClubName.equals(detail.tvHome.getText().toString())));
        assertEquals(finished.guestClubName, detail.tvGuest.getText().toString());
        assertTrue(waitFor(TokTv::getButtonVisibility));
        // a finished match opens on its events
        String scorer = events.tag.get(1).playerName;
        assertNotNull(waitFor(() -> findText(detail.getWindow().getDecorView(), scorer)));

        detail.tabbar.setCurrentItem(1);
        String substitute = line.tag.substitutes.get(0).playerName;
        assertNotNull(waitFor(() -> findText(detail.getWindow().getDecorView(), substitute)));
        detail.tabbar.setCurrentItem(3);
        assertNotNull(waitFor(() -> findText(detail.getWindow().getDecorView(), "%")));
        detail.tabbar.setCurrentItem(4);
        assertNotNull(waitFor(() -> findText(detail.getWindow().getDecorView(), "全场回顾")));
        detail.tabbar.setCurrentItem(0);
        assertNotNull(waitFor(() -> findText(detail.getWindow().getDecorView(), "近5场交锋")));
    }
}
