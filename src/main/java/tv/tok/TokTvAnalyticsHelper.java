package tv.tok;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import tv.tok.analytics.AnalyticsEvent;
import tv.tok.analytics.AnalyticsTracker;
import tv.tok.analytics.CustomDimensionSetter;
import tv.tok.analytics.ScreenViewHit;
import tv.tok.tracking.PwTracker;
import tv.tok.tracking.SecondaryEvent;
import tv.tok.tracking.SecondaryScreenView;

public class TokTvAnalyticsHelper {

    /** Sends the given analytics event to its recipients
     * @param context the current context
     * @param category the category of the event
     * @param action the action of the event
     * @param label the label of the event (optional)
     * @param value the possible value for this event (optional)
     * @param fireReceiver if the event has to fire a {@link TokTvAnalyticsEventsReceiver} */
    public static void trackEvent(Context context, String category, String action,
                                  String label, Long value, boolean fireReceiver) {

        // track using analytics
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(category, action, label, value);
        addCustomDimensions(context, analyticsEvent);
        AnalyticsTracker.getInstance().trackEvent(analyticsEvent);

        // track using the secondary tracker
        SecondaryEvent secondaryEvent = new SecondaryEvent(category, action, label, value);
        PwTracker.getInstance().trackEvent(secondaryEvent);

        // send analytics event to the client application if enabled
        if (fireReceiver) {
            TokTvAnalyticsEventsReceiver receiver = TokTv.getAnalyticsEventsReceiver();
            if (receiver != null) {
                receiver.trackEvent(context, category, action, label, value);
            }
        }
    }

    public static void trackEvent(Context context, String category, String action,
                                  String label, Long value) {
        trackEvent(context, category, action, label, value, true);
    }

    /** Sends the given analytics event to its recipients
     * @param context the current context
     * @param category the category of the event
     * @param action the action of the event
     * @param label the label of the event (optional)
     * @param fireReceiver if the event has to fire a {@link TokTvAnalyticsEventsReceiver} */
    public static void trackEvent(Context context, String category, String action,
                                  String label, boolean fireReceiver) {
        // track using analytics
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(category, action, label);
        addCustomDimensions(context, analyticsEvent);
        AnalyticsTracker.getInstance().trackEvent(analyticsEvent);

        // track using the secondary tracker
        SecondaryEvent secondaryEvent = new SecondaryEvent(category, action, label);
        PwTracker.getInstance().trackEvent(secondaryEvent);

        // send analytics event to the client application if enabled
        if (fireReceiver) {
            TokTvAnalyticsEventsReceiver receiver = TokTv.getAnalyticsEventsReceiver();
            if (receiver != null) {
                receiver.trackEvent(context, category, action, label);
            }
        }
    }

    public static void trackEvent(Context context, String category, String action,
                                  String label) {
        trackEvent(context, category, action, label, true);
    }

    /** Sends the given analytics event to its recipients
     * @param context the current context
     * @param category the category of the event
     * @param action the action of the event
     * @param fireReceiver if the event has to fire a {@link TokTvAnalyticsEventsReceiver} */
    public static void trackEvent(Context context, String category, String action,
                                  boolean fireReceiver) {
        // track using analytics
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(category, action);
        addCustomDimensions(context, analyticsEvent);
        AnalyticsTracker.getInstance().trackEvent(analyticsEvent);

        // track using the secondary tracker
        SecondaryEvent secondaryEvent = new SecondaryEvent(category, action);
        PwTracker.getInstance().trackEvent(secondaryEvent);

        // send analytics event to the client application if enabled
        if (fireReceiver) {
            TokTvAnalyticsEventsReceiver receiver = TokTv.getAnalyticsEventsReceiver();
            if (receiver != null) {
                receiver.trackEvent(context, category, action);
            }
        }
    }

    public static void trackEvent(Context context, String category, String action) {
        trackEvent(context, category, action, true);
    }

    /** Sends the given screen view to its recipients
     * @param context the current context
     * @param title the title of the screen shown to the users */
    public static void trackScreenView(Context context, String title) {
        // track using analytics
        ScreenViewHit screenViewHit = new ScreenViewHit(title);
        addCustomDimensions(context, screenViewHit);
        AnalyticsTracker.getInstance().trackScreenView(screenViewHit);

        // track using the secondary tracker
        SecondaryScreenView secondaryScreenView = new SecondaryScreenView(title);
        PwTracker.getInstance().trackScreenView(secondaryScreenView);
    }

    /** Tracks the SDK init event at most once every 24 hours, without firing the receiver.
     * The last time is saved in {@code analytics.initLastTime}
     * @param context the current context    */
    static void trackSDKInit(Context context) {
        SharedPreferences preferences = AppGlobals.getPreferences(context);
        long timestamp = System.currentTimeMillis();
        long lastTimestamp = preferences.getLong("analytics.initLastTime", 0);
        if (timestamp - lastTimestamp > 24 * 3600 * 1000 /* 24 hours */) {
            TokTvAnalyticsHelper.trackEvent(context, "SDK", "init", false);
            preferences.edit().putLong("analytics.initLastTime", timestamp).apply();
        }
    }

    /** Adds the custom dimension values stored in the user preferences (keys
     * {@code ga.customDimensionValue.<index>}) to the given dimension setter. */
    private static void addCustomDimensions(Context context, CustomDimensionSetter setter) {
        SharedPreferences sp = AppGlobals.getUserPreferences(context);
        Map<String, ?> all = sp.getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            if (key.startsWith("ga.customDimensionValue.") && value != null) {
                int dimension;
                try {
                    dimension = Integer.parseInt(key.substring(24));
                    if (dimension <= 0) { continue; }
                } catch (Exception ignore) {
                    continue;
                }
                setter.setCustomDimension(dimension, value.toString());
            }
        }
    }
}
