package com.cymevio.taida.ui.activity.login;

import static com.cymevio.taida.UserSession.broadcast;
import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.loggedOut;
import static com.cymevio.taida.UserSession.login;
import static com.cymevio.taida.UserSession.mainScreenAt;
import static com.cymevio.taida.UserSession.register;
import static com.cymevio.taida.UserSession.textedCode;
import static com.cymevio.taida.UserSession.waitFor;
import static com.cymevio.taida.ui.Screens.draw;
import static com.cymevio.taida.ui.Screens.readable;
import static com.cymevio.taida.ui.Screens.shown;
import static com.cymevio.taida.ui.Screens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account on the backend stand-in: logging in from LoginActivity (the seeded user 13800001001
 * with password 123456), the checks it rests on, a new user registering from the launcher's 我的
 * tab with a verification code, a forgotten password reset, and logging out from the settings tab;
 * the screens drawn at 1080x1920 read as words.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountTest {

    @Before
    public void noUser() {
        loggedOut();
    }

    @Test
    public void loginStoresUserAndBroadcastsLoginSuccess() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("13800001001");
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btLogin).performClick();
        // a finishing screen is paused, stopped and destroyed, as a device does at once
        assertTrue(waitFor(login::isFinishing));
        screen.pause().stop().destroy();
        assertNotNull(waitFor(() -> broadcast("LoginSuccess")));
        assertTrue(UserManager.getInstance().isLogined());
        assertEquals("u1001", UserManager.getInstance().getUnionUserId());
        assertNotNull(UserManager.getInstance().getToken());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("13800001001", "654321");
        assertNotNull(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertFalse(UserManager.getInstance().isLogined());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyCall() {
        login("13800001001", "");
        assertEquals("用户名/密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogined());
    }

    @Test
    public void fromTheLauncherANewUserRegistersOnReadableScreens() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.findText(MainActivity.tabbar, "我的").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        draw(activity, "login");
        readable(activity.getWindow().getDecorView());
        shown(activity.findViewById(R.id.etUserName));
        shown(activity.findViewById(R.id.etPassword));
        for (String word : new String[]{"登录", "微信登录", "注册", "忘记密码"}) {
            shownText(activity.getWindow().getDecorView(), word);
        }
        activity.findViewById(R.id.tvRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        draw(activity, "register");
        readable(activity.getWindow().getDecorView());
        shownText(activity.getWindow().getDecorView(), "发送验证码");
        shownText(activity.getWindow().getDecorView(), "下一步");
        activity.findViewById(R.id.common_left_lLay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String phone = register(activity);
        assertTrue(UserManager.getInstance().isLogined());
        assertEquals(phone, UserManager.getInstance().getPhoneNumber());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgottenPasswordScreenReadsAndResets() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tvForget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        draw(activity, "forget-password");
        readable(activity.getWindow().getDecorView());
        shownText(activity.getWindow().getDecorView(), "忘记密码");
        shown(activity.findViewById(R.id.tvPhone));
        ((EditText) activity.findViewById(R.id.tvPhone)).setText("13800001002");
        activity.findViewById(R.id.btVerify).performClick();
        String code = waitFor(() -> textedCode("13800001002"));
        ((EditText) activity.findViewById(R.id.tvVerify)).setText(code);
        activity.findViewById(R.id.btNext).performClick();
        assertNotNull(waitFor(() -> activity.findViewById(R.id.tvNewPassword)));
        draw(activity, "reset-password");
        readable(activity.getWindow().getDecorView());
        shownText(activity.getWindow().getDecorView(), "重置密码");
        ((EditText) activity.findViewById(R.id.tvNewPassword)).setText("123456");
        ((EditText) activity.findViewById(R.id.tvConfirmPassword)).setText("123456");
        activity.findViewById(R.id.btFinish).performClick();
        assertNotNull(waitFor(() -> activity.findViewById(R.id.etUserName)));
    }

    @Test
    public void logoutFromSettingsTabClearsTheUser() throws Exception {
        loggedIn("13800001001");
        MainActivity main = mainScreenAt("设置");
        main.findViewById(R.id.btLogout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(waitFor(() -> broadcast("NotLogin")));
        assertFalse(UserManager.getInstance().isLogined());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginSaysWeChatIsMissing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btLoginOther).performClick();
        assertEquals("设备上无微信客户端！", ShadowToast.getTextOfLatestToast());
    }
}
