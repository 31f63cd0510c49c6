package com.cymevio.taida.ui.activity.data;

import static com.cymevio.taida.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.eventbus.YearChoose;
import com.cymevio.taida.net.RestClient;
import com.kennyc.view.MultiStateView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.util.utils.ChooseHistoryYearDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import de.greenrobot.event.EventBus;

import java.util.function.Predicate;

/** Data (J8): the CSL section from the stand-in, and the year picker choosing the season shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DataTest {

    @Test
    public void cslSectionShowsTheSeasonAndFollowsTheChosenYear() throws Exception {
        MainActivity main = startMain();
        MainActivity.tabbar.setCurrentItem(4);
        ScheduleBaseFragment schedule = waitFor(() -> find(main.getSupportFragmentManager(), f -> f.adapter != null));
        assertTrue(waitFor(() -> schedule.adapter != null));
        assertEquals(1, schedule.type);
        int clubCslMatches = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.size();
        assertEquals(clubCslMatches, schedule.adapter.getCount());
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, schedule.multiStateView.getViewState());
        // what the user sees: the season's rows across the page, with their teams, and the year button
        draw(main, "data-schedule");
        readable(main.getWindow().getDecorView());
        assertEquals(1080, shown(schedule.XlDataSchedule).getWidth());
        shownText(schedule.XlDataSchedule, schedule.adapter.getLeague(0).homeClubName);
        shownText(main.findViewById(com.cymevio.taida.R.id.rl), "2026");
        // the standings tab: the table's rows with their clubs
        CSLDataFragment csl = (CSLDataFragment) schedule.getParentFragment();
        CSLStandingsFragment table = tab(csl, 1, CSLStandingsFragment.class, "沈阳盛京");
        draw(main, "data-standings");
        readable(main.getWindow().getDecorView());
        shownText(table.XlDataSchedule, "沈阳盛京");
        // the assists tab: 萧鹏程 leads the 2026 assists with 5 (he scored 9)
        CSLAssistanceFragment assists = tab(csl, 3, CSLAssistanceFragment.class, "萧鹏程");
        draw(main, "data-assists");
        readable(main.getWindow().getDecorView());
        android.view.View row = shownText(assists.XlDataSchedule, "萧鹏程");
        while (row.findViewById(com.cymevio.taida.R.id.tvStandingsCount) == null) row = (android.view.View) row.getParent();
        assertEquals("5", ((android.widget.TextView) shown(row.findViewById(com.cymevio.taida.R.id.tvStandingsCount))).getText().toString());
        csl.tabbar.setCurrentItem(0);

        // the year button's event: the picker, then the season chosen there (no CSL matches in 2025)
        EventBus.getDefault().post(new YearChoose());
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseHistoryYearDialog.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(ChooseHistoryYearDialog.INTENT_ENTITY, "2025"));
        assertEquals(2025, ClubConfig.year);
        ScheduleBaseFragment empty = waitFor(() -> find(main.getSupportFragmentManager(),
                f -> f.multiStateView.getViewState() == MultiStateView.VIEW_STATE_EMPTY));
        assertEquals(1, empty.type);
        assertEquals("本年度中超联赛尚未开始", empty.tvEmptyInfo.getText().toString());
    }

    @Test
    public void before2003TheSectionsAreJiaAAndTheAsianClubCup() throws Exception {
        MainActivity main = startMain();
        MainActivity.tabbar.setCurrentItem(4);
        assertNotNull(waitFor(() -> find(main.getSupportFragmentManager(), f -> f.adapter != null)));
        int season = ClubConfig.year;
        try {
            EventBus.getDefault().post(new YearChoose());
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(ChooseHistoryYearDialog.INTENT_ENTITY, "2002"));
            // the league is Jia-A (type 12) and the Asian section the club cup (type 6), not the AFC Champions League (4)
            assertNotNull(waitFor(() -> find(main.getSupportFragmentManager(), f -> f.type == 12)));
            assertNotNull(findText(main.getWindow().getDecorView(), "甲A联赛"));
            assertNotNull(findText(main.getWindow().getDecorView(), "亚俱杯"));
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DataFragment) ((DataFragment) f).tabbar.setCurrentItem(1);
            }
            assertNotNull(waitFor(() -> inAfc(main.getSupportFragmentManager())));

            // 1998, another year, 1998 again: the Jia-B section keeps its four tabs
            for (String year : new String[] {"1998", "2002", "1998"}) {
                EventBus.getDefault().post(new YearChoose());
                shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                        new Intent().putExtra(ChooseHistoryYearDialog.INTENT_ENTITY, year));
                idle(500);
            }
            JiaBDataFragment jiaB = waitFor(() -> first(main.getSupportFragmentManager(), JiaBDataFragment.class));
            draw(main, "data-1998-again");
            assertEquals(1, java.util.Collections.frequency(texts(jiaB.getView()), "助攻"));
        } finally {
            ClubConfig.year = season;
        }
    }

    /** The CSL section's page of the tab once it shows the text. */
    static <F extends Fragment> F tab(CSLDataFragment csl, int position, Class<F> page, String text) throws InterruptedException {
        csl.tabbar.setCurrentItem(position);
        return waitFor(() -> {
            for (Fragment f : csl.getChildFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null && findText(f.getView(), text) != null) return page.cast(f);
            }
            return null;
        });
    }

    /** The first fragment of the type under the manager (its children included) that has a view. */
    static <F extends Fragment> F first(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            F inner = f.isAdded() ? first(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The type the Asian section's schedule asked for, once it has asked. */
    static Integer inAfc(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (f instanceof AFCScheduleFragment && f.getView() != null) return ((ScheduleBaseFragment) f).type == 6 ? 6 : null;
            Integer inner = f.isAdded() ? inAfc(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The first CSL schedule under the manager (its children included) that passes the test. */
    static ScheduleBaseFragment find(FragmentManager fm, Predicate<ScheduleBaseFragment> test) {
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (f instanceof CSLScheduleFragment && f.getView() != null && test.test((ScheduleBaseFragment) f)) return (ScheduleBaseFragment) f;
            ScheduleBaseFragment inner = f.isAdded() ? find(f.getChildFragmentManager(), test) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
