package com.cymevio.taida.ui.activity.competition;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import android.view.View;
import android.widget.GridView;

import com.cymevio.taida.ui.adapter.competition.MatchCalendarAdapterNew;

/** Match calendar (J5): the competition tab's card of the club's current match, opening its detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CalendarTest {

    @Test
    public void competitionTabShowsTheCurrentMatchAndOpensIt() throws Exception {
        MainActivity main = startMain();
        CompetitionFragment calendar = openCalendar(main);
        assertTrue(texts(calendar.getView()).contains("天津海河"));
        // the month in seven columns, each day with its number and no placeholder words
        draw(main, "calendar");
        readable(calendar.getView());
        GridView month = calendar.getView().findViewById(R.id.gridview);
        assertEquals(7, month.getNumColumns());
        shown(month.getChildAt(10).findViewById(R.id.tvtext));

        calendar.getView().findViewById(R.id.match).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CompetitionActivity.class.getName(), detail.getComponent().getClassName());
        LeagueCalendar match = (LeagueCalendar) detail.getSerializableExtra("LeagueCalendar");
        assertEquals("重庆嘉陵", match.guestClubName);
    }

    /** A tapped day shows its match; a day without one shows 暂无比赛, not the match shown before. */
    @Test
    public void aDayWithoutAMatchShowsNoMatch() throws Exception {
        MainActivity main = startMain();
        CompetitionFragment calendar = openCalendar(main);
        GridView month = calendar.getView().findViewById(R.id.gridview);
        assertTrue(waitFor(() -> month.getChildCount() > 0));
        MatchCalendarAdapterNew days = (MatchCalendarAdapterNew) month.getAdapter();
        // the 12th (天津海河 - 南京钟山), then the 2nd (no match)
        int twelfth = days.getStartPositon() - 7 + 11;
        month.performItemClick(month.getChildAt(twelfth), twelfth, twelfth);
        assertTrue(waitFor(() -> texts(calendar.getView()).contains("南京钟山")));
        shown(calendar.getView().findViewById(R.id.match));
        int second = days.getStartPositon() - 7 + 1;
        month.performItemClick(month.getChildAt(second), second, second);
        idle(300);
        draw(main, "calendar-no-match");
        assertEquals(View.GONE, calendar.getView().findViewById(R.id.match).getVisibility());
        shownText(calendar.getView(), "暂无比赛");
    }

    private static CompetitionFragment openCalendar(MainActivity main) throws InterruptedException {
        MainActivity.tabbar.setCurrentItem(2);
        CompetitionFragment calendar = waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof CompetitionFragment && f.getView() != null) return (CompetitionFragment) f;
            }
            return null;
        });
        assertTrue(waitFor(() -> texts(calendar.getView()).contains("重庆嘉陵")));
        return calendar;
    }
}
