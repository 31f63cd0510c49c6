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
import android.widget.GridView;

/** Match calendar (J5): the competition tab's card of the club's current match, opening its detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CalendarTest {

    @Test
    public void competitionTabShowsTheCurrentMatchAndOpensIt() throws Exception {
        MainActivity main = startMain();
        MainActivity.tabbar.setCurrentItem(2);
        CompetitionFragment calendar = waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof CompetitionFragment && f.getView() != null) return (CompetitionFragment) f;
            }
            return null;
        });
        assertTrue(waitFor(() -> texts(calendar.getView()).contains("重庆嘉陵")));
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
}
