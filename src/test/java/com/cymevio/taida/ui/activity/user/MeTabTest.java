package com.cymevio.taida.ui.activity.user;

import static com.cymevio.taida.UserSession.hasTab;
import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.loggedOut;
import static com.cymevio.taida.UserSession.mainScreenAt;
import static com.cymevio.taida.UserSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The "me" tab of the main screen: without a user it opens the login screen and stays where it
 * was; with one it loads the user's name, level and counts and leads to the daily sign-in; a
 * "UserFragment" broadcast shows it and "NotLogin" leaves it for the home tab. The tab joins MainActivity once UserFragment compiles
 * (it opens the circle's NotificationActivity); until then these tests are skipped.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void signInFromTheMeTabMarksToday() throws Exception {
        loggedIn("13800001002");
        MainActivity main = mainScreenAt("我的");
        main.findViewById(R.id.fragment_user_sign_lLay).performClick();
        Intent sign = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals("com.cymevio.taida.ui.activity.user.MemberSignActivity", sign.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity signScreen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(sign.getComponent().getClassName()), sign).setup().get();
        signScreen.findViewById(R.id.member_sign_bn_new).performClick();
        assertNotNull(waitFor(() -> "今日已签到".equals(((TextView) signScreen.findViewById(R.id.member_sign_tv)).getText().toString()) ? true : null));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
