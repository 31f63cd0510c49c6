package com.cymevio.taida.ui.activity.user;

import static com.cymevio.taida.UserSession.hasTab;
import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.loggedOut;
import static com.cymevio.taida.UserSession.mainScreenAt;
import static com.cymevio.taida.UserSession.waitFor;
import static com.cymevio.taida.ui.Screens.draw;
import static com.cymevio.taida.ui.Screens.readable;
import static com.cymevio.taida.ui.Screens.shown;
import static com.cymevio.taida.ui.Screens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The "me" tab of the main screen: without a user it opens the login screen and stays where it
 * was; with one it loads the user's name, level and counts, each entry is a labelled row that opens
 * its screen, and it leads to the daily sign-in on a 7-column month and its rule; a
 * "UserFragment" broadcast shows it and "NotLogin" leaves it for the home tab. The tab joins MainActivity once UserFragment compiles
 * (it opens the circle's NotificationActivity); until then these tests are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MeTabTest {

    @Before
    public void meTabInTheBar() {
        assumeTrue(hasTab("我的"));
    }

    @Test
    public void withoutUserTheMeTabOpensLogin() {
        loggedOut();
        MainActivity main = mainScreenAt("我的");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, main.tabbarPosition);
    }

    @Test
    public void meTabShowsTheUserAndLeavesOnLogout() throws Exception {
        loggedIn("13800001001");
        MainActivity main = mainScreenAt("首页");
        main.sendBroadcast(new Intent("UserFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.fragment_user_name_text).isShown());
        assertNotNull(waitFor(() -> "津门球迷".equals(text(main, R.id.fragment_user_name_text)) ? true : null));
        assertNotNull(waitFor(() -> "Lv1".equals(text(main, R.id.fragment_user_rank_text)) ? true : null));

        main.sendBroadcast(new Intent("NotLogin"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.tabbarPosition);
    }

    @Test
    public void everyMeEntryIsALabelledRowThatOpensItsScreen() throws Exception {
        loggedIn("13800001001");
        MainActivity main = mainScreenAt("我的");
        assertNotNull(waitFor(() -> "津门球迷".equals(text(main, R.id.fragment_user_name_text)) ? true : null));
        View root = draw(main, "me-tab");
        readable(root);
        shownText(root, "签到");
        Object[][] entries = {
                {R.id.fragment_user_modification_lLay, "个人资料", "ModificationDataActivity"},
                {R.id.fragment_user_mine_circle_lLay, "我的圈子", "MineCircleActivity"},
                {R.id.fragment_user_attention_lLay, "关注球员", "AttentionPlayersActivity"},
                {R.id.fragment_user_membercard_lLay, "我的会员卡", "UserMemberCardActivity"},
                {R.id.fragment_user_amusement_lLay, "我的活动", "UserAmusementActivity"},
                {R.id.user_notice, "消息", "NotificationActivity"}, {R.id.user_order, "我的订单", "MyOrderActivity"},
                {R.id.fragment_mytween, "动态", "RecentNewsActivity"}, {R.id.fragment_myattention, "关注", "AttentionActivity"},
                {R.id.fragment_myfans, "粉丝", "AttentionActivity"}, {R.id.fragment_user_sign_lLay, "签到", "MemberSignActivity"}};
        for (Object[] entry : entries) {
            View row = shown(main.findViewById((Integer) entry[0]));
            shownText(row, (String) entry[1]);
            row.performClick();
            Intent opened = waitFor(() -> shadowOf(main).getNextStartedActivity());
            assertNotNull((String) entry[1], opened);
            assertTrue(entry[1] + " opened " + opened, opened.getComponent().getClassName().endsWith("." + entry[2]));
        }
    }

    @Test
    public void signInFromTheMeTabMarksToday() throws Exception {
        loggedIn("13800001002");
        MainActivity main = mainScreenAt("我的");
        main.findViewById(R.id.fragment_user_sign_lLay).performClick();
        Intent sign = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals("com.cymevio.taida.ui.activity.user.MemberSignActivity", sign.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity signScreen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(sign.getComponent().getClassName()), sign).setup().get();
        draw(signScreen, "member-sign");
        readable(signScreen.getWindow().getDecorView());
        assertEquals(7, ((GridView) shown(signScreen.findViewById(R.id.gridview))).getNumColumns());
        shownText(signScreen.findViewById(R.id.gridview), "15");
        shown(signScreen.findViewById(R.id.member_sign_bn_new)).performClick();
        assertNotNull(waitFor(() -> "今日已签到".equals(((TextView) signScreen.findViewById(R.id.member_sign_tv)).getText().toString()) ? true : null));
        // a tap on the calendar above the ranking opens no one's page
        ListView ranking = signScreen.findViewById(R.id.activity_sing_rank_xListView);
        ranking.performItemClick(ranking.getChildAt(1), 1, 1);
        assertNull(shadowOf(signScreen).getNextStartedActivity());
        shown(signScreen.findViewById(R.id.gridview));

        signScreen.findViewById(R.id.calendar_sign_bn).performClick();
        Activity rank = Robolectric.buildActivity(SignRankActivity.class, shadowOf(signScreen).getNextStartedActivity()).setup().get();
        assertNotNull(waitFor(() -> Screens.findText(rank.getWindow().getDecorView(), "版主小李")));
        shownText(draw(rank, "sign-rank"), "Lv");
        readable(rank.getWindow().getDecorView());

        signScreen.findViewById(R.id.common_right_text_lLay1).performClick();
        Intent rule = shadowOf(signScreen).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity ruleScreen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(rule.getComponent().getClassName()), rule).setup().get();
        assertNotNull(waitFor(() -> ruleScreen.findViewById(R.id.tv_SignRule).isShown() ? true : null));
        draw(ruleScreen, "member-sign-rule");
        shownText(readableRoot(ruleScreen), "获得10点经验");
    }

    private static View readableRoot(Activity activity) {
        readable(activity.getWindow().getDecorView());
        return activity.getWindow().getDecorView();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
