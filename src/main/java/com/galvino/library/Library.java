package com.galvino.library;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Globals the library classes read: the application context, its resources and the factor by
 * which layouts are scaled to the screen width. The application sets them once through init,
 * before any library class is used.
 */
public class Library {

    /**
     * Width, in dp, that the layouts are designed for. A screen of this width gets the scale 1.
     */
    private static final float DESIGN_WIDTH_DP = 360f;

    public static Context context;

    public static Resources resource;

    /**
     * Screen width divided by the design width, both in dp; e.g. 1.2 on a 432dp wide screen.
     * Stays 1 until init runs, so nothing is rescaled before.
     */
    public static float screenWidthScale = 1f;

    /**
     * Call from Application.onCreate. Keeps the application context, never an activity.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        resource = context.getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        screenWidthScale = dm.widthPixels / (DESIGN_WIDTH_DP * dm.density);
    }
}
