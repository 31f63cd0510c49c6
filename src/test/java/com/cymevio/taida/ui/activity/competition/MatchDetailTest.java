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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.MatchStat;
import com.cymevio.taida.ui.common.BaseWebViewActivity;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import tv.tok.TokTv;

/** Match detail (J6): the header, the five tabs from the stand-in, and the TokTv button rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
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
        draw(detail, "match-detail");
        View root = readableRoot(detail);
        shownText(root, finished.homeClubName);
        shownText(root, finished.stadium);
        shownText(root, "已结束");
        shownText(root, "比赛事件");
        // each event's minute once: "12 ' "
        shownText(detail.eventFragment.rvEvent, " ' ");
        assertFalse(texts(root).toString(), texts(root).stream().anyMatch(t -> t.contains("' '")));

        detail.tabbar.setCurrentItem(1);
        assertTrue(waitFor(() -> shows(detail.lineupFragment.multiStateView)));
        detail.tabbar.setCurrentItem(3);
        assertTrue(waitFor(() -> shows(detail.statFragment.multiStateView)));
        // possession reads the stand-in's figures as percentages
        draw(detail, "match-stat");
        for (MatchStat.TagBean side : data.getLeagueStat(String.valueOf(finished.id)).toBlocking().first().tag) {
            shownText(readableRoot(detail), Float.valueOf(side.possession) + "%");
        }
        detail.tabbar.setCurrentItem(4);
        assertTrue(waitFor(() -> shows(detail.matchVideoFragment.multiStateView)));
        assertEquals(1, detail.matchVideoFragment.xlNews.getAdapter().getCount() - detail.matchVideoFragment.xlNews.getHeaderViewsCount() - detail.matchVideoFragment.xlNews.getFooterViewsCount());
        // a tap on the video opens its page
        draw(detail, "match-video");
        shown(detail.matchVideoFragment.xlNews.getChildAt(detail.matchVideoFragment.xlNews.getHeaderViewsCount()));
        detail.matchVideoFragment.xlNews.performItemClick(null, detail.matchVideoFragment.xlNews.getHeaderViewsCount(), 0);
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("web_url").contains("/video/"));
        detail.tabbar.setCurrentItem(0);
        assertTrue(waitFor(() -> detail.historyFragment.tvRecent.getText().toString().startsWith("近5场交锋")));
    }

    @Test
    public void eachGoalReadsOnOneRowOnItsTeamsHalf() throws Exception {
        DataService data = RestClient.getInstance().getDataService();
        // a finished match with a goal by each side
        LeagueCalendar match = data.getScheduleByYear(2026, 1).toBlocking().first().tag.stream().filter(m -> m.matchStatus == 1)
                .filter(m -> data.getLeagueEvent(String.valueOf(m.id)).toBlocking().first().tag.stream()
                        .filter(e -> e.eventType == 1).map(e -> e.clubType).distinct().count() == 2).findFirst().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("LeagueCalendar", match);
        CompetitionActivity detail = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> shows(detail.eventFragment.multiStateView)));
        RecyclerView rows = detail.eventFragment.rvEvent;
        draw(detail, "match-events");
        EventMatch events = data.getLeagueEvent(String.valueOf(match.id)).toBlocking().first();
        int middle = at(rows)[0] + rows.getWidth() / 2, seen = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            EventMatch.TagBean event = events.tag.get(rows.getChildAdapterPosition(row));
            if (event.eventType != 1) continue;
            boolean home = event.clubType == 1;
            View minute = shownText(row, event.eventPoint + " '");
            View name = shownText(row, event.playerName);
            View icon = shown(row.findViewById(R.id.tvEventTime));
            for (View v : new View[]{minute, name}) {
                assertTrue(event.eventPoint + "' on its half", home ? at(v)[0] + v.getWidth() <= middle : at(v)[0] >= middle);
                assertEquals(event.eventPoint + "' on one row", at(minute)[1], at(v)[1]);
            }
            assertTrue(event.eventPoint + "' icon on the row", at(icon)[1] < at(name)[1] + name.getHeight() && at(name)[1] < at(icon)[1] + icon.getHeight());
            seen |= home ? 1 : 2;
        }
        assertEquals(3, seen);
    }

    private static int[] at(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy;
    }

    @Test
    public void comingMatchShowsItsStatisticsAsZeros() throws Exception {
        LeagueCalendar coming = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.stream()
                .filter(m -> m.matchStatus != 1).findFirst().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("LeagueCalendar", coming);
        CompetitionActivity detail = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
        detail.tabbar.setCurrentItem(3);
        assertTrue(waitFor(() -> shows(detail.statFragment.multiStateView)));
        draw(detail, "match-stat-coming");
        View root = readableRoot(detail);
        shownText(root, "控球率");
        shownText(root, "射门总数");
        shownText(root, "0.0%");
        assertFalse(texts(root).contains("重试"));
    }

    @Test
    public void anyHideToktvAnswerButFalseKeepsTheButtonHidden() throws Exception {
        // the stand-in's config has no write path: the test answers "true" in its place, once the
        // screen is up and the button was left shown (as an earlier match detail may leave it)
        CountDownLatch shown = new CountDownLatch(1);
        Interceptor answerTrue = chain -> {
            Response reply = chain.proceed(chain.request());
            if (!chain.request().urlString().contains("/users/config/HideToktv")) return reply;
            try {
                shown.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return reply.newBuilder().body(ResponseBody.create(reply.body().contentType(), "{\"errCode\":0,\"tag\":\"true\"}")).build();
        };
        Field field = RestClient.class.getDeclaredField("mHttpClient");
        field.setAccessible(true);
        OkHttpClient http = (OkHttpClient) field.get(RestClient.getInstance());
        http.interceptors().add(answerTrue);
        try {
            LeagueCalendar match = new LeagueCalendar();
            match.id = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.get(0).id;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("LeagueCalendar", match);
            Robolectric.buildActivity(CompetitionActivity.class, intent).setup();
            TokTv.setButtonVisibility(true);
            shown.countDown();
            assertTrue(waitFor(() -> !TokTv.getButtonVisibility()));
        } finally {
            shown.countDown();
            http.interceptors().remove(answerTrue);
        }
    }

    private static View readableRoot(CompetitionActivity detail) {
        // the screen's own views (the TokTv button's overlay is the SDK's)
        View root = ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        readable(root);
        return root;
    }

    private static boolean shows(MultiStateView view) {
        return view.getViewState() == MultiStateView.VIEW_STATE_CONTENT;
    }
}
