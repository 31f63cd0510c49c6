package tv.tok.util;

import android.content.Context;

import tv.tok.AppGlobals;

/**
 * Group photo settings, kept in the SDK preferences.
 */
public class GroupPhotoPrefs {

    /**
     * Whether every new group photo is copied to the public pictures dir. Off until turned on.
     */
    public static boolean isAutoSaveEnabled(Context context) {
        return AppGlobals.getPreferences(context).getBoolean("groupPhotoAutoSave", false);
    }

    public static void setAutoSaveEnabled(Context context, boolean enabled) {
        AppGlobals.getPreferences(context).edit().putBoolean("groupPhotoAutoSave", enabled).apply();
    }
}
