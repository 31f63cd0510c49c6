package tv.tok;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * Points the SDK at the TokTv stand-in servers (stubs/prosody, started by build/xmpp.sh) through its
 * "custom" environment, the way a run sets the toktv_environment preferences; the SDK reads its
 * environment once per process, so the one it already read is dropped.
 */
public final class TokTvServers {

    public static final String DOMAIN = "localhost";

    private TokTvServers() {
    }

    public static void use(Context context) throws Exception {
        context.getSharedPreferences("toktv_environment", Context.MODE_PRIVATE).edit()
                .putString("environment", "custom")
                .putString("xmppHost", DOMAIN)
                .putInt("xmppPort", 5222)
                .putString("jeeves", "jeeves." + DOMAIN)
                .commit();
        Field instance = TokTvEnvironment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The password the service mailed last to the address (jeeves writes its mails to target/xmpp/mail).
     */
    public static String mailedPassword(String address) throws Exception {
        Path mail = Paths.get("target/xmpp/mail", address.toLowerCase());
        return Files.exists(mail) ? new String(Files.readAllBytes(mail), StandardCharsets.UTF_8).trim() : null;
    }

    /**
     * Signs the SDK out and runs the main looper until the sign-out's listeners have heard it: left on the
     * looper, they would run as the next test sets up, on the screens of this one.
     */
    public static void signOut(Context context) throws InterruptedException {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean(!tv.tok.session.UserSession.isLoggedIn());
        tv.tok.session.UserSession.logout(context, () -> done.set(true));
        waitFor(done::get);
    }

    /**
     * Clears the app's identity (which signs the SDK out) and runs the main looper until the sign-out's
     * listeners have heard it, as {@link #signOut} does.
     */
    public static void clearIdentity(String provider) throws InterruptedException {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean(!tv.tok.session.UserSession.isLoggedIn());
        tv.tok.session.UserSession.StateListener last = new tv.tok.session.UserSession.StateListener() {
            @Override
            public void onUserChanged(tv.tok.user.User user) {
            }

            @Override
            public void onLoggedOut() {
                done.set(true);
            }
        };
        tv.tok.session.UserSession.addListener(last, false);
        TokTv.clearUserIdentity(provider);
        waitFor(done::get);
        tv.tok.session.UserSession.removeListener(last);
    }

    /**
     * Runs the main looper until the probe gives a value (or true), for up to 10 s.
     */
    public static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        T value = probe.get();
        for (int i = 0; i < 200 && (value == null || Boolean.FALSE.equals(value)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = probe.get();
        }
        return value;
    }
}
