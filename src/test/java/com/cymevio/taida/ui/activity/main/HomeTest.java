package com.cymevio.taida.ui.activity.main;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.home.HomeAllInfo;
import com.cymevio.taida.entity.home.HomeInfo;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;
import com.cymevio.taida.ui.activity.db.HomeinfoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/** The home dashboard (J3): its rows filled from the stand-in, their taps, and the offline cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTest {

    @Test
    public void nextMatchCardShowsTheStandInsMatchAndOpensItsDetail() throws Exception {
        MainActivity main = startMain();
        TextView home = (TextView) main.findViewById(R.id.tvScheduleHomeName);
        TextView guest = (TextView) main.findViewById(R.id.tvScheduleGuestName);
        boolean shown = waitFor(() -> (home.getText() + "|" + guest.getText()).contains("天津海河"));
        assertTrue(shown);
        assertNotNull(findText(main.getWindow().getDecorView(), "第"));

        main.findViewById(R.id.match1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CompetitionActivity.class.getName(), detail.getComponent().getClassName());
        LeagueCalendar match = (LeagueCalendar) detail.getSerializableExtra("LeagueCalendar");
        assertEquals(home.getText().toString(), match.homeClubName);

        // the table row and the club tile switch to the data and club tabs
        assertNotNull(waitFor(() -> main.findViewById(R.id.tvStandingsClub)));
        main.findViewById(R.id.score_board_tv).performClick();
        assertEquals(4, main.tabbarPosition);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void homeListFillsTheTabAndAPullOnItReloadsTheHomeData() throws Exception {
        MainActivity main = startMain();
        TextView home = (TextView) main.findViewById(R.id.tvScheduleHomeName);
        assertTrue(waitFor(() -> home.getText().toString().contains("天津海河")));
        draw(main, "home_list");
        View list = main.findViewById(R.id.recv_home);
        View refresh = main.findViewById(R.id.reflsh);
        // the list is the refresh layout's content and takes all its height
        assertSame(refresh, list.getParent());
        assertEquals(refresh.getHeight(), list.getHeight());

        // pulled down at its top, the header says it loads and the home data is fetched again
        HomeinfoService cache = new HomeinfoService(main);
        cache.deleAll();
        // on the marquee line: the gallery below it turns by a timer and takes a drag that meets a turn
        int[] at = new int[2];
        main.findViewById(R.id.tvMarquee).getLocationInWindow(at);
        View window = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], at[0] + 100, at[1] + 20 + step[1], 0));
        }
        assertNotNull(waitFor(() -> findText(refresh, main.getString(R.string.header_hint_refresh_loading))));
        shown(findText(draw(main, "home_list_refreshing"), main.getString(R.string.header_hint_refresh_loading)));
        assertNotNull(waitFor(cache::getObject));
        // the refresh ends and the header closes before the next test
        idle(1500);
    }

    @Test
    public void withoutNetworkTheLastHomeDataIsShown() throws Exception {
        Intent next = splash();
        HomeInfo cached = new HomeInfo();
        cached.marquee = "离线时显示的上次首页数据";
        HomeinfoService cache = new HomeinfoService(RuntimeEnvironment.getApplication());
        cache.deleAll();
        cache.saveInfo(new HomeAllInfo(null, cached));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next);
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity main = controller.setup().get();
        assertNotNull(waitFor(() -> findText(main.getWindow().getDecorView(), "离线时显示的上次首页数据")));
    }
}
