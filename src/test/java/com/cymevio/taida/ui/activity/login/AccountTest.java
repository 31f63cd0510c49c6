package com.cymevio.taida.ui.activity.login;

import static com.cymevio.taida.UserSession.broadcast;
import static com.cymevio.taida.UserSession.loggedIn;
import static com.cymevio.taida.UserSession.loggedOut;
import static com.cymevio.taida.UserSession.login;
import static com.cymevio.taida.UserSession.mainScreenAt;
import static com.cymevio.taida.UserSession.textedCode;
import static com.cymevio.taida.UserSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account on the backend stand-in: logging in from LoginActivity (the seeded user 13800001001
 * with password 123456), the checks it rests on, registering with a verification code, and
 * logging out from the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void noUser() {
        loggedOut();
    }

    @Test
    public void loginStoresUserAndBroadcastsLoginSuccess() throws Exception {
        LoginActivity login = login("13800001001", "123456");
        assertNotNull(waitFor(() -> broadcast("LoginSuccess")));
        assertTrue(UserManager.getInstance().isLogined());
        assertEquals("u1001", UserManager.getInstance().getUnionUserId());
        assertNotNull(UserManager.getInstance().getToken());
        assertTrue(login.isFinishing());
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
    public void registerWithTheTextedCodeLogsIn() throws Exception {
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tvRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.tvPhone)).setText(phone);
        activity.findViewById(R.id.btVerify).performClick();
        String code = waitFor(() -> textedCode(phone));
        assertNotNull(code);
        ((EditText) activity.findViewById(R.id.tvVerify)).setText(code);
        activity.findViewById(R.id.btNext).performClick();
        assertNotNull(waitFor(() -> activity.findViewById(R.id.tvNewPassword)));
        ((EditText) activity.findViewById(R.id.tvNewPassword)).setText("abc123");
        ((EditText) activity.findViewById(R.id.tvConfirmPassword)).setText("abc123");
        activity.findViewById(R.id.btFinish).performClick();
        assertNotNull(waitFor(() -> UserManager.getInstance().isLogined() ? true : null));
        assertEquals(phone, UserManager.getInstance().getPhoneNumber());
        assertTrue(activity.isFinishing());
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
