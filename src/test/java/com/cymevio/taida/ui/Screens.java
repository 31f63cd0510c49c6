package com.cymevio.taida.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.activity.main.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;

/**
 * What the screen tests share: the app's start up to the main screen, waiting while the backend
 * stand-in answers on background threads, and looking up the texts a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /** The launcher's way to the main screen: the splash, then the MainActivity it starts. */
    public static MainActivity startMain() throws InterruptedException {
        return Robolectric.buildActivity(MainActivity.class, splash()).setup().get();
    }

    /** The launcher's splash run to its end; answers the intent it starts the main screen with. */
    public static Intent splash() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cymevio.taida");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    /** Runs the main looper until the probe answers (non-null, non-false), at most about 15 s. */
    public static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        T value = probe.get();
        for (int i = 0; i < 100 && (value == null || Boolean.FALSE.equals(value)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = probe.get();
        }
        return value;
    }

    /** The first TextView under the view whose text contains the text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for about the given time, while the backend answers. */
    public static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Every text under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
