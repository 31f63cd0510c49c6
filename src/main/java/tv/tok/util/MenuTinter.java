package tv.tok.util;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of a menu.
 */
public class MenuTinter {

    /**
     * Items without an icon are left as they are.
     */
    public static void tint(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                item.setIcon(DrawableTinter.tint(icon, color));
            }
        }
    }
}
