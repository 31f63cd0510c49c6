package com.cymevio.taida.ui.activity.amusement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.library.ui.widget.LibraryTabbar;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.Vote;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.user.UnauditiedActivity;
import com.cymevio.taida.ui.activity.user.UserAmusementActivity;
import com.cymevio.taida.ui.activity.user.UserMemberCardActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activities (campaigns): the list of the main screen's activity section, an activity's
 * detail with its vote and result tabs, voting, a contestant's page, sign-up behind its three
 * checks, and the user's own entries; on the backend stand-in's activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AmusementTest {

    @After
    public void logout() {
        UserManager.getInstance().logout();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void activitySectionListsActivitiesAndOpensTheDetail() throws Exception {
        login("u2001", "amusement-token-2001");
        MainActivity main = Screens.startMain();
        MainActivity.slidingmenuAct.performClick();
        View row = waitFor(() -> row(findText(main.getWindow().getDecorView(), "泰达宝贝评选")));
        Screens.draw(main, "amusement-list");
        Screens.readable(main.getWindow().getDecorView());
        Screens.shown(row.findViewById(R.id.amusement_item_ll)).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AmusementDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("泰达宝贝评选", detail.getStringExtra("acname"));

        Activity details = Robolectric.buildActivity(AmusementDetailsActivity.class, detail).setup().get();
        Screens.draw(details, "amusement-detail");
        Screens.readable(details.getWindow().getDecorView());
        assertEquals("投票中", Screens.shownText(details.getWindow().getDecorView(), "投票中").getText().toString());
        Screens.shownText(details.getWindow().getDecorView(), "活动详情");

        ((LibraryTabbar) details.findViewById(R.id.tabbar)).setCurrentItem(1);
        View contestant = waitFor(() -> row(findText(details.getWindow().getDecorView(), "赵海燕")));
        Screens.draw(details, "amusement-vote");
        Screens.readable(details.getWindow().getDecorView());
        Screens.shownText(contestant, "投票");
        Screens.shown(details.findViewById(R.id.search_ed));
    }

    @Test
    public void aVoteCountsOnceADayPerActivity() throws Exception {
        login("u2001", "amusement-token-2001");
        Activity details = Robolectric.buildActivity(AmusementDetailsActivity.class, openFromList("泰达宝贝评选")).setup().get();
        ((LibraryTabbar) details.findViewById(R.id.tabbar)).setCurrentItem(1);
        View row = waitFor(() -> row(findText(details.getWindow().getDecorView(), "赵海燕")));
        assertEquals("8", text(row, R.id.vote_Num_tv));
        RecyclerView list = (RecyclerView) row.getParent();
        RecyclerView.Adapter<?> before = list.getAdapter();
        // a pull-up past the last page first: the vote's reload still lists each contestant once
        int rows = before.getItemCount();
        ReflectionHelpers.<PeopleVoteFragment>getField(details, "peopleVoteFragment").onFooterRefresh(null);
        Screens.idle(2500);
        row.findViewById(R.id.vote_state_tv).performClick();
        assertNotNull(waitFor(() -> "投票成功".equals(String.valueOf(toast())) ? true : null));
        assertEquals("9", text(row, R.id.vote_Num_tv));

        // The list comes back with today's vote used: another contestant's button only says so,
        // and the backend turns a second vote down.
        waitFor(() -> list.getAdapter() != before ? true : null);
        assertEquals(rows, list.getAdapter().getItemCount());
        View other = waitFor(() -> row(findText(details.getWindow().getDecorView(), "王小蓝")));
        other.findViewById(R.id.vote_state_tv).performClick();
        assertEquals("今日已投票!", toast());
        Vote[] again = new Vote[1];
        RestClient.getInstance().getAmusermentService().userVote("1", "u2001", "u3001", new JsonObject(), new Callback<Vote>() {
            @Override
            public void success(Vote vote, Response response) {
                again[0] = vote;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        assertEquals(3, waitFor(() -> again[0]).getErrCode());
        assertEquals("12", text(row(findText(details.getWindow().getDecorView(), "王小蓝")), R.id.vote_Num_tv));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contestantPageVotesForTheContestant() throws Exception {
        login("u2002", "amusement-token-2002");
        Activity details = Robolectric.buildActivity(AmusementDetailsActivity.class, openFromList("泰达宝贝评选")).setup().get();
        ((LibraryTabbar) details.findViewById(R.id.tabbar)).setCurrentItem(1);
        waitFor(() -> row(findText(details.getWindow().getDecorView(), "孙晓晴"))).performClick();
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class.getName(), page.getComponent().getClassName());

        Activity player = Robolectric.buildActivity(PlayerInfoActivity.class, page).setup().get();
        assertEquals("孙晓晴", text(player.getWindow().getDecorView(), R.id.user_name_tv));
        assertEquals("3号", text(player.getWindow().getDecorView(), R.id.user_num_tv));
        // the page's own detail request answers first: its button text would overwrite the vote's
        int[] settle = {0};
        waitFor(() -> ++settle[0] > 10 ? "" : null);
        player.findViewById(R.id.user_vote_btn).performClick();
        assertNotNull(waitFor(() -> "投票成功".equals(String.valueOf(toast())) ? true : null));
        assertEquals("6", text(player.getWindow().getDecorView(), R.id.user_ticketnum_tv));
        assertEquals("已投票", text(player.getWindow().getDecorView(), R.id.user_vote_btn));
        Screens.draw(player, "amusement-player");
        Screens.shownText(player.getWindow().getDecorView(), "孙晓晴");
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
        // the votes the result counted, not the picture's address
        assertEquals("210", text(player.getWindow().getDecorView(), R.id.user_ticketnum_tv));
        assertEquals(View.GONE, player.findViewById(R.id.user_vote_btn).getVisibility());
    }

    @Test
    public void signUpChecksLoginThenTokenThenMemberCard() throws Exception {
        UserManager.getInstance().logout();
        Intent detail = openFromList("客场观赛团招募");
        Activity visitor = Robolectric.buildActivity(AmusementDetailsActivity.class, detail).setup().get();
        visitor.findViewById(R.id.vote_btn).performClick();
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(visitor.isFinishing());

        login("u2001", "an-expired-token");
        Activity expired = Robolectric.buildActivity(AmusementDetailsActivity.class, detail).setup().get();
        expired.findViewById(R.id.vote_btn).performClick();
        Intent relogin = waitFor(() -> shadowOf(expired).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());

        login("u2002", "amusement-token-2002");
        Activity noCard = Robolectric.buildActivity(AmusementDetailsActivity.class, detail).setup().get();
        noCard.findViewById(R.id.vote_btn).performClick();
        AlertDialog offer = waitFor(() -> cardOffer());
        assertNotNull(offer);
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(UserMemberCardActivity.class.getName(), waitFor(() -> shadowOf(noCard).getNextStartedActivity()).getComponent().getClassName());

        login("u2001", "amusement-token-2001");
        Activity member = Robolectric.buildActivity(AmusementDetailsActivity.class, detail).setup().get();
        member.findViewById(R.id.vote_btn).performClick();
        Intent form = waitFor(() -> shadowOf(member).getNextStartedActivity());
        assertEquals(SingUpActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(2, form.getIntExtra("amusement_id", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpFormSendsTheEntryForReview() throws Exception {
        login("u2001", "amusement-token-2001");
        Intent detail = openFromList("客场观赛团招募");
        Activity member = Robolectric.buildActivity(AmusementDetailsActivity.class, detail).setup().get();
        member.findViewById(R.id.vote_btn).performClick();
        SingUpActivity form = Robolectric.buildActivity(SingUpActivity.class, waitFor(() -> shadowOf(member).getNextStartedActivity())).setup().get();
        Screens.draw(form, "amusement-signup");
        assertTrue(Screens.readable(form.getWindow().getDecorView()).contains("提交"));
        assertFalse(form.userphone_error_tv.isShown());
        Screens.shown(form.user_birthday_ed);
        form.user_votename_ed.setText("李泰达");
        form.user_birthday_ed.setText("1990-05-06");
        form.user_votephoneNum_ed.setText("13900000009");
        form.user_identityNum_ed.setText("120101199005060012");
        form.user_introductions_ed.setText("想随队去客场");
        form.commit_btn.performClick();
        assertEquals("请上传生活照片", toast());

        // What the photo upload answers: the stored picture's address.
        form.ImgPath = "https://club-backend.example/images/contestant.png";
        form.commit_btn.performClick();
        assertNotNull(waitFor(() -> form.isFinishing() ? true : null));
        assertEquals("提交预报名成功", toast());

        Activity joined = Robolectric.buildActivity(AmusementDetailsActivity.class, detail).setup().get();
        assertNotNull(waitFor(() -> findText(joined.getWindow().getDecorView(), "修改预报名信息")));
        // the button's words read on its ground
        TextView amend = Screens.shown(joined.findViewById(R.id.vote_btn));
        Screens.draw(joined, "amusement-amend");
        assertTrue(ColorUtils.calculateContrast(amend.getCurrentTextColor(), ((ColorDrawable) amend.getBackground()).getColor()) >= 4.5);
    }

    @Test
    public void aRejectedEntryIsAmendedAndSentBackForReview() throws Exception {
        login("u2001", "amusement-token-2001");
        Intent detail = openFromList("球迷助威歌征集");
        Activity rejected = Robolectric.buildActivity(AmusementDetailsActivity.class, detail).setup().get();
        assertEquals("修改预报名信息", text(rejected.getWindow().getDecorView(), R.id.vote_btn));
        rejected.findViewById(R.id.vote_btn).performClick();
        Intent edit = waitFor(() -> shadowOf(rejected).getNextStartedActivity());
        assertTrue(edit.getBooleanExtra("isjion", false));

        SingUpActivity form = Robolectric.buildActivity(SingUpActivity.class, edit).setup().get();
        assertNotNull(waitFor(() -> "李泰达".equals(form.user_votename_ed.getText().toString()) ? true : null));
        form.user_introductions_ed.setText("津门虎之歌，第二版");
        form.commit_btn.performClick();
        assertNotNull(waitFor(() -> form.isFinishing() ? true : null));
        assertEquals("修改成功", toast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myEntriesShowWhyAnEntryWasRejected() throws Exception {
        login("u2001", "amusement-token-2001");
        Activity mine = Robolectric.buildActivity(UserAmusementActivity.class).setup().get();
        View row = waitFor(() -> row(findText(mine.getWindow().getDecorView(), "球迷摄影大赛")));
        assertEquals("审核不通过", text(row, R.id.votestate_tv));
        Screens.draw(mine, "amusement-mine");
        Screens.readable(mine.getWindow().getDecorView());
        Screens.shown(row.findViewById(R.id.unauditied)).performClick();
        Intent reason = shadowOf(mine).getNextStartedActivity();
        assertEquals(3, reason.getIntExtra("acid", 0));

        Activity unaudited = Robolectric.buildActivity(UnauditiedActivity.class, reason).setup().get();
        assertNotNull(waitFor(() -> findText(unaudited.getWindow().getDecorView(), "生活照不清晰，请重新上传")));
    }

    /** 我的活动: after page 2 is pulled up, coming back from an activity shows the list from page 1 again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myActivitiesComeBackFromPageOne() throws Exception {
        login("u2003", "amusement-token-2003");
        org.robolectric.android.controller.ActivityController<UserAmusementActivity> controller =
                Robolectric.buildActivity(UserAmusementActivity.class).setup();
        UserAmusementActivity mine = controller.get();
        // the pull-to-refresh view's own list
        RecyclerView list = org.robolectric.util.ReflectionHelpers.getField(mine.findViewById(R.id.amusement_rcv), "mRefreshableView");
        assertNotNull(waitFor(() -> findText(mine.getWindow().getDecorView(), "泰达宝贝评选")));
        mine.onFooterRefresh(null);
        assertNotNull(waitFor(() -> list.getAdapter().getItemCount() == 11 ? true : null));
        list.scrollToPosition(10);
        View last = waitFor(() -> row(findText(mine.getWindow().getDecorView(), "球衣设计大赛")));
        last.findViewById(R.id.amusement_item_ll).performClick();
        assertNotNull(shadowOf(mine).getNextStartedActivity());
        controller.pause().stop().restart().start().resume();
        assertNotNull(waitFor(() -> findText(mine.getWindow().getDecorView(), "泰达宝贝评选")));
        Screens.draw(mine, "amusement-mine-back");
        Screens.shown(findText(mine.getWindow().getDecorView(), "泰达宝贝评选"));
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** Opens the main screen's activity section and taps the activity; the detail screen's Intent. */
    static Intent openFromList(String name) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.slidingmenuAct.performClick();
        View row = waitFor(() -> row(findText(main.getWindow().getDecorView(), name)));
        row.findViewById(R.id.amusement_item_ll).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list row (a child of a RecyclerView or an AdapterView) holding the view, or null. */
    public static View row(View view) {
        while (view != null && !(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    public static void login(String unionUserId, String token) {
        User user = new User();
        user.unionuserid = unionUserId;
        user.token = token;
        UserManager.getInstance().login(user, token, false);
    }

    public static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        T value = probe.get();
        for (int i = 0; i < 100 && value == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = probe.get();
        }
        return value;
    }

    /** The dialog that offers the member card, once shown. */
    public static AlertDialog cardOffer() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && "现在领取会员卡？".equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
    }

    /** The text of the latest toast, a plain one or the library's own (a view with a text). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        View text = findText(toast.getView(), "");
        return text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText().toString();
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && (view.getWindowToken() == null || view.isShown()) && ((TextView) view).getText().toString().contains(text)) {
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
