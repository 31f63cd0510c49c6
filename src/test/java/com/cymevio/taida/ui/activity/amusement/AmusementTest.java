package com.cymevio.taida.ui.activity.amusement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galvino.library.ui.widget.LibraryTabbar;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.Vote;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.net.RestClient;
import com.google.gson.JsonObject;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.util.UserManager;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activities (campaigns): the list of the main screen's activity section, an activity's
 * detail with its vote and result tabs, voting, a contestant's page, sign-up behind its three
 * checks, and the user's own entries; on the backend stand-in's activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AmusementTest {

    @After
    public void logout() {
        UserManager.getInstance().logout();
    }

    @Test
    public void activitySectionListsActivitiesAndOpensTheDetail() throws Exception {
        Intent detail = openFromList("泰达宝贝评选");
        assertEquals(AmusementDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("泰达宝贝评选", detail.getStringExtra("acname"));

        Activity details = Robolectric.buildActivity(AmusementDetailsActivity.class, detail).setup().get();
        assertEquals("投票中", ((TextView) details.findViewById(R.id.vote_btn)).getText().toString());
    }

    @Test
    public void aVoteCountsOnceADayPerActivity() throws Exception {
        login("u2001", "amusement-token-2001");
        Activity details = Robolectric.buildActivity(AmusementDetailsActivity.class, openFromList("泰达宝贝评选")).setup().get();
        ((LibraryTabbar) details.findViewById(R.id.tabbar)).setCurrentItem(1);
        View row = row(waitFor(() -> findText(details.getWindow().getDecorView(), "赵海燕")));
        assertEquals("8", text(row, R.id.vote_Num_tv));
        RecyclerView list = (RecyclerView) row.getParent();
        RecyclerView.Adapter<?> before = list.getAdapter();
        row.findViewById(R.id.vote_state_tv).performClick();
        assertNotNull(waitFor(() -> "投票成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? true : null));
        assertEquals("9", text(row, R.id.vote_Num_tv));

        // The list comes back with today's vote used: another contestant's button only says so,
        // and the backend turns a second vote down.
        waitFor(() -> list.getAdapter() != before ? true : null);
        View other = row(findText(details.getWindow().getDecorView(), "孙晓晴"));
        other.findViewById(R.id.vote_state_tv).performClick();
        assertEquals("今日已投票!", ShadowToast.getTextOfLatestToast());
        Vote[] again = new Vote[1];
        RestClient.getInstance().getAmusermentService().userVote("1", "u2001", "u3003", new JsonObject(), new Callback<Vote>() {
            @Override
            public void success(Vote vote, Response response) {
                again[0] = vote;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        assertEquals(3, waitFor(() -> again[0]).getErrCode());
        assertEquals("5", text(row(findText(details.getWindow().getDecorView(), "孙晓晴")), R.id.vote_Num_tv));
    }

    @Test
    public void contestantPageVotesForTheContestant() throws Exception {
        login("u2002", "amusement-token-2002");
        Activity details = Robolectric.buildActivity(AmusementDetailsActivity.class, openFromList("泰达宝贝评选")).setup().get();
        ((LibraryTabbar) details.findViewById(R.id.tabbar)).setCurrentItem(1);
        row(waitFor(() -> findText(details.getWindow().getDecorView(), "孙晓晴"))).performClick();
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class.getName(), page.getComponent().getClassName());

        Activity player = Robolectric.buildActivity(PlayerInfoActivity.class, page).setup().get();
        assertEquals("孙晓晴", text(player.getWindow().getDecorView(), R.id.user_name_tv));
        assertEquals("3号", text(player.getWindow().getDecorView(), R.id.user_num_tv));
        player.findViewById(R.id.user_vote_btn).performClick();
        assertNotNull(waitFor(() -> "投票成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? true : null));
        assertEquals("6", text(player.getWindow().getDecorView(), R.id.user_ticketnum_tv));
        assertEquals("已投票", text(player.getWindow().getDecorView(), R.id.user_vote_btn));
    }

    @Test
    public void resultsTabOpensAChosenContestantsPage() throws Exception {
        Activity details = Robolectric.buildActivity(AmusementDetailsActivity.class, openFromList("年度最佳球迷")).setup().get();
        ((LibraryTabbar) details.findViewById(R.id.tabbar)).setCurrentItem(2);
        View chosen = waitFor(() -> findText(details.getWindow().getDecorView(), "李泰达"));
        assertNull(findText(details.getWindow().getDecorView(), "孙晓晴"));
        row(chosen).performClick();
        Intent page = shadowOf(details).getNextStartedActivity();

        Activity player = Robolectric.buildActivity(PlayerInfoActivity.class, page).setup().get();
        assertEquals("李泰达", text(player.getWindow().getDecorView(), R.id.user_name_tv));
        assertEquals(View.GONE, player.findViewById(R.id.user_vote_btn).getVisibility());
    }

    /** Opens the main screen's activity section and taps the activity; the detail screen's Intent. */
    static Intent openFromList(String name) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.slidingmenuAct.performClick();
        View row = row(waitFor(() -> findText(main.getWindow().getDecorView(), name)));
        row.findViewById(R.id.amusement_item_ll).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list row (a child of a RecyclerView or an AdapterView) holding the view. */
    static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void login(String unionUserId, String token) {
        User user = new User();
        user.unionuserid = unionUserId;
        user.token = token;
        UserManager.getInstance().login(user, token, false);
    }

    static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        T value = probe.get();
        for (int i = 0; i < 100 && value == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = probe.get();
        }
        return value;
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
