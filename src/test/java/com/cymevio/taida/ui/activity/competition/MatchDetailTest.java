package com.cymevio.taida.ui.activity.competition;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.cymevio.taida.entity.data.EventMatch;
import com.cymevio.taida.entity.data.MatchLine;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.net.service.DataService;
import com.kennyc.view.MultiStateView;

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
                .filter(m -> m.matchStatus == 1).reduce((first, later) -> later).get();
        EventMatch events = data.getLeagueEvent(String.valueOf(finished.id)).toBlocking().first();
        MatchLine line = data.getMatchLine(String.valueOf(finished.id)).toBlocking().first();
        // the season's last finished match (it has earlier meetings); the calendar's card passes only the id: the header is fetched
        LeagueCalendar idOnly = new LeagueCalendar();
        idOnly.id = finished.id;
        idOnly.matchStatus = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("LeagueCalendar", idOnly);
        CompetitionActivity detail = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();

        assertNotNull(waitFor(() -> findText(detail.getWindow().getDecorView(), finished.stadium)));
        assertNotNull(findText(detail.getWindow().getDecorView(), finished.guestClubName));
        assertTrue(waitFor(TokTv::getButtonVisibility));
        // a finished match opens on its events
        assertTrue(waitFor(() -> shows(detail.eventFragment.multiStateView)));
        assertEquals(events.tag.size(), detail.eventFragment.rvEvent.getAdapter().getItemCount());

        detail.tabbar.setCurrentItem(1);
        assertTrue(waitFor(() -> shows(detail.lineupFragment.multiStateView)));
        detail.tabbar.setCurrentItem(3);
        assertTrue(waitFor(() -> shows(detail.statFragment.multiStateView)));
        detail.tabbar.setCurrentItem(4);
        assertTrue(waitFor(() -> shows(detail.matchVideoFragment.multiStateView)));
        assertEquals(1, detail.matchVideoFragment.xlNews.getAdapter().getCount() - detail.matchVideoFragment.xlNews.getHeaderViewsCount() - detail.matchVideoFragment.xlNews.getFooterViewsCount());
        detail.tabbar.setCurrentItem(0);
        assertTrue(waitFor(() -> detail.historyFragment.tvRecent.getText().toString().startsWith("近5场交锋")));
    }

    private static boolean shows(MultiStateView view) {
        return view.getViewState() == MultiStateView.VIEW_STATE_CONTENT;
    }
}
