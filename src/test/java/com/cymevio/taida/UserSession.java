package com.cymevio.taida;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.activity.setting.SettingFragment;
import com.cymevio.taida.util.UserManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the account tests share: logging in through LoginActivity as a user does (the backend
 * stand-in's seeded users have the password 123456), the broadcasts sent, and waiting for replies
 * of the stand-in on the main looper.
 */
public final class UserSession {

    private UserSession() {
    }

    /** Forgets a user a previous test left logged in (UserManager is a process-wide singleton). */
    public static void loggedOut() {
        if (UserManager.getInstance().isLogined()) {
            UserManager.getInstance().logout();
        }
    }

    public static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.etUserName)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    /** Logs in and waits until the app has broadcast "LoginSuccess". */
    public static void loggedIn(String phone) throws InterruptedException {
        loggedOut();
        login(phone, "123456");
        waitFor(() -> broadcast("LoginSuccess"));
    }

    /**
     * The main screen as the app starts it, showing the tab of the given title. The tab fragments
     * that keep one instance in a static field are let go first: the previous test's main screen
     * still holds them.
     */
    public static MainActivity mainScreenAt(String title) {
        SettingFragment.instance = null;
        // UserFragment (the "me" tab) is in the build once the circle's classes it opens are.
        try {
            Class.forName("com.cymevio.taida.ui.activity.user.UserFragment").getField("instance").set(null, null);
        } catch (ReflectiveOperationException notInTheBuild) {
            // no "me" tab yet
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabView(MainActivity.tabbar, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Whether the main screen's tab bar has a tab of that title. */
    public static boolean hasTab(String title) {
        Robolectric.buildActivity(MainActivity.class).setup();
        return tabView(MainActivity.tabbar, title) != null;
    }

    private static View tabView(ViewGroup bar, String title) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && title.contentEquals(((TextView) child).getText())) {
                return child;
            }
            View inner = child instanceof ViewGroup ? tabView((ViewGroup) child, title) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Registers a new phone number from the login screen as a user does (注册, the texted code, a
     * password) and answers the number; the user is logged in once the app has the reply.
     */
    public static String register(LoginActivity activity) throws InterruptedException {
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        activity.findViewById(R.id.tvRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.tvPhone)).setText(phone);
        activity.findViewById(R.id.btVerify).performClick();
        ((EditText) activity.findViewById(R.id.tvVerify)).setText(waitFor(() -> textedCode(phone)));
        activity.findViewById(R.id.btNext).performClick();
        waitFor(() -> activity.findViewById(R.id.tvNewPassword));
        ((EditText) activity.findViewById(R.id.tvNewPassword)).setText("abc123");
        ((EditText) activity.findViewById(R.id.tvConfirmPassword)).setText("abc123");
        activity.findViewById(R.id.btFinish).performClick();
        waitFor(() -> UserManager.getInstance().isLogined() ? true : null);
        return phone;
    }

    /** The code the stand-in texted to the phone (its SMS outbox), or null. */
    public static String textedCode(String phone) {
        try {
            List<String> lines = Files.readAllLines(Paths.get("target/backend/sms.txt"));
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).startsWith(phone + " ")) {
                    return lines.get(i).substring(phone.length() + 1);
                }
            }
        } catch (IOException notYet) {
            return null;
        }
        return null;
    }

    public static Intent broadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    public static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        T value = probe.get();
        for (int i = 0; i < 100 && (value == null || Boolean.FALSE.equals(value)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = probe.get();
        }
        return value;
    }
}
