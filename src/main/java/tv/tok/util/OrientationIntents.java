package tv.tok.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Utility class that helps setting the screen orientation of Intents and starting Intents in a way
 * that preserves the display orientation by putting the ActivityInfo.SCREEN_ORIENTATION_* constant
 * into the intent extra "orientation" of Intents.
 */
public class OrientationIntents {

    /**
     * Starts an activity having the current display orientation.
     *
     * @param context  Context to start the activity within.
     * @param intent   Intent for starting the activity.
     */
    public static void startWithOrientation(Context context, Intent intent) {
        // In the Activity branch this extra is written again under the same key by
        // startActivityWithOrientation. Only the non-Activity branch relies on this line.
        intent.putExtra("orientation", getScreenOrientation(context));
        if (context instanceof Activity) {
            startActivityWithOrientation((Activity)context, intent);
        } else {
            // A Context that is not an Activity has no task to join, so the platform requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Starts an activity having the current display orientation.
     *
     * @param activity  Activity to start the new activity from
     * @param intent    Intent for starting the activity.
     */
    public static void startActivityWithOrientation(Activity activity, Intent intent) {
        intent.putExtra("orientation", getScreenOrientation(activity));
        activity.startActivity(intent);
    }

    /**
     * Starts an activity having the current display orientation.
     *
     * @param activity     Activity to start the new activity from
     * @param intent       Intent for starting the activity
     * @param requestCode  Request code supplied to Activity.startActivityForResult()
     */
    public static void startActivityForResultWithOrientation(
            Activity activity, Intent intent, int requestCode) {
        intent.putExtra("orientation", getScreenOrientation(activity));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts an activity having the current display orientation.
     *
     * @param fragment  Fragment to start the new activity from
     * @param intent    Intent for starting the activity
     */
    public static void startFragmentWithOrientation(Fragment fragment, Intent intent) {
        // The fragment must be attached. getScreenOrientation dereferences the context it is
        // given, so a null getActivity() fails here.
        intent.putExtra("orientation", getScreenOrientation(fragment.getActivity()));
        fragment.startActivity(intent);
    }

    /**
     * Starts an activity having the current display orientation.
     *
     * @param fragment     Fragment to start the new activity from
     * @param intent       Intent for starting the activity
     * @param requestCode  Request code supplied to Fragment.startActivityForResult()
     */
    public static void startFragmentForResultWithOrientation(
            Fragment fragment, Intent intent, int requestCode) {
        intent.putExtra("orientation", getScreenOrientation(fragment.getActivity()));
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns one of the four fixed ActivityInfo.SCREEN_ORIENTATION_* values. An orientation the
     * Activity has forced wins; otherwise the value comes from the current configuration and the
     * display rotation.
     */
    private static int getScreenOrientation(Context context) {

        // Compute orientation from Activity forced orientation (if present)
        if (context instanceof Activity) {
            // Requested values such as unspecified or sensor are not returned as-is. They fall
            // through to the live display state below.
            int activityOrientation = ((Activity)context).getRequestedOrientation();
            if (activityOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (activityOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (activityOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else if (activityOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }

        // Compute orientation from phone orientation
        boolean isLandscapeOrientation =
            context.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE;
        // getRotation is measured from the device's natural orientation. The same rotation
        // therefore maps differently depending on whether the configuration currently reports
        // landscape.
        int rotation = ((WindowManager)context.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Example: landscape with ROTATION_270 gives REVERSE_LANDSCAPE, and portrait with
        // ROTATION_90 gives REVERSE_PORTRAIT. ROTATION_270 falls into the final else of each
        // branch.
        if (isLandscapeOrientation) {
            if (rotation == Surface.ROTATION_0) { // natural landscape
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (rotation == Surface.ROTATION_180) { // reverse landscape
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            if (rotation == Surface.ROTATION_0) { // natural portrait
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else if (rotation == Surface.ROTATION_180) { // reverse portrait
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
    }
}
