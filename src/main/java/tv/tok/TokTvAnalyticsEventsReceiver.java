package tv.tok;

import android.content.Context;

/** Receives the analytics events tracked by the SDK */

public abstract class TokTvAnalyticsEventsReceiver {

    /** Called for every analytics event tracked with the receiver enabled */
    public abstract void trackEvent(Context context, String category, String action, String label, Long value);

    /* Wrappers of the abstract version of the method that don't need a certain parameter */
    public final void trackEvent(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label, null);
    }
    public final void trackEvent(Context context, String category, String action) {
        trackEvent(context, category, action, null, null);
    }
}
