package tv.tok.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

/**
 * Resolves colors and drawables from resource ids with the context theme, on every API level. Also
 * holds the locale helpers of Configuration, whose API changed in Android 7.
 */
public class ColorResolver {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static int resolveColor(Context context, int colorResId) {
        return getColor(context, colorResId);
    }

    /**
     * Returns a mutated copy, so changing its colors does not affect other users of the same
     * resource.
     */
    public static Drawable getDrawable(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        return (drawable != null) ? drawable.mutate() : null;
    }

    public static Drawable resolveDrawable(Context context, int drawableResId) {
        return getDrawable(context, drawableResId);
    }

    /**
     * The primary locale: the first of the locale list from Android 7 on.
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(Configuration config, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
    }
}
