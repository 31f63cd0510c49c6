package tv.tok.util;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tints drawables on every API level.
 */
public class DrawableTinter {

    /**
     * The drawable is mutated first, so other users of the same resource keep their color. Use the
     * returned drawable: on old API levels it is a wrapper. A null drawable gives null.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
