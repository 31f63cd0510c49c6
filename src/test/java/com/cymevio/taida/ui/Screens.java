package com.cymevio.taida.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.activity.main.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    /** Runs the main looper until the probe answers (non-null, non-false), at most about 10 s (20 s of its clock). */
    public static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        T value = probe.get();
        for (int i = 0; i < 200 && (value == null || Boolean.FALSE.equals(value)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = probe.get();
        }
        return value;
    }

    /** The first TextView under the view whose text contains the text, or null. */
    public static TextView findText(View view, String text) {
        return find(view, v -> v.getText().toString().contains(text));
    }

    private static TextView find(View view, java.util.function.Predicate<TextView> match) {
        if (view instanceof TextView && match.test((TextView) view)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), match);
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

    /**
     * Lays the window out at 1080x1920 px, as a phone's screen, and draws it to target/screens/NAME.png
     * (the test class needs {@code @GraphicsMode(NATIVE)} for a picture with content).
     */
    public static View draw(Activity activity, String name) throws IOException {
        return draw(activity.getWindow().getDecorView(), name);
    }

    /** Lays the view out at 1080x1920 px and draws it to target/screens/NAME.png. */
    public static View draw(View root, String name) throws IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return root;
    }

    /**
     * What the user sees: fails when a shown TextView reads the words the resource generator makes from its
     * id name ("Common left text"), and answers the shown views' texts.
     */
    public static List<String> readable(View root) {
        List<String> bad = new ArrayList<>();
        generated(root, bad);
        if (!bad.isEmpty()) {
            throw new AssertionError("generated words on the screen: " + bad);
        }
        return texts(root);
    }

    private static void generated(View view, List<String> bad) {
        if (!view.isShown()) {
            return;
        }
        // ids that code sets (setId(1000)) name no resource
        if (view instanceof TextView && view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            String name = view.getResources().getResourceEntryName(view.getId());
            String text = ((TextView) view).getText().toString();
            String hint = ((TextView) view).getHint() == null ? "" : ((TextView) view).getHint().toString();
            String words = words(name);
            if (text.equals(words) || hint.equals(words)) {
                bad.add(name + "=" + words);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                generated(((ViewGroup) view).getChildAt(i), bad);
            }
        }
    }

    /** The words the resource generator makes from an id or a resource name (../shared/screen-words). */
    private static String words(String name) {
        String w = name.replaceFirst("^(toktv|tok)_", "").replaceAll("([a-z])([A-Z])", "$1 $2").replace('_', ' ').trim();
        return w.isEmpty() ? name : Character.toUpperCase(w.charAt(0)) + w.substring(1);
    }

    /** Fails unless the view is shown on the screen with a size; answers it. */
    public static <V extends View> V shown(V view) {
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new AssertionError("not shown with a size: " + view
                    + (view == null ? "" : " " + view.getWidth() + "x" + view.getHeight()));
        }
        return view;
    }

    /**
     * Fails unless the ImageView is shown with a size and shows the drawable of the resource (a button whose word
     * is in its placeholder image), and the picture has its word on it (a plain placeholder is one colour); answers it.
     */
    public static android.widget.ImageView shownImage(View view, int drawable) {
        android.widget.ImageView image = (android.widget.ImageView) shown(view);
        showsWord(view, image.getDrawable(), drawable);
        return image;
    }

    /**
     * Fails unless the view's picture (an image's, or a text view's compound one) is made from the resource and has
     * its word on it: a plain placeholder is one colour.
     */
    public static void showsWord(View view, android.graphics.drawable.Drawable picture, int drawable) {
        int shows = shadowOf(picture).getCreatedFromResId();
        if (shows != drawable) {
            throw new AssertionError(view + " shows " + view.getResources().getResourceEntryName(shows)
                    + ", not " + view.getResources().getResourceEntryName(drawable));
        }
        Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) picture).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (java.util.Arrays.stream(pixels).distinct().count() < 2) {
            throw new AssertionError(view + " shows " + view.getResources().getResourceEntryName(shows) + " without a word");
        }
    }

    /** The shown TextView under the view whose text contains the text, with a size; fails when there is none. */
    public static TextView shownText(View root, String text) {
        TextView found = find(root, v -> v.isShown() && v.getWidth() > 0 && v.getHeight() > 0
                && v.getText().toString().contains(text));
        if (found == null) {
            throw new AssertionError("no shown text \"" + text + "\" in " + texts(root));
        }
        return shown(found);
    }
}
