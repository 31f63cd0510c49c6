package tv.tok;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host part: Android keeps an activity's requested orientation in its task record, so the instance
 * recreate() makes reads the orientation asked for before; Robolectric keeps it per instance, which
 * makes ToolbarActivity recreate itself without end. This keeps it per activity class.
 */
@Implements(Activity.class)
public class ShadowRequestedOrientation extends ShadowActivity {

    private static final Map<String, Integer> requested = new HashMap<>();

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void setRequestedOrientation(int orientation) {
        super.setRequestedOrientation(orientation);
        requested.put(activity.getClass().getName(), orientation);
    }

    @Implementation
    @Override
    protected int getRequestedOrientation() {
        Integer orientation = requested.get(activity.getClass().getName());
        return orientation != null ? orientation : super.getRequestedOrientation();
    }
}
