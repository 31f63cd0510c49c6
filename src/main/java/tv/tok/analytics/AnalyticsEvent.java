package tv.tok.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event hit. Only the category and the action are required.
 */
public class AnalyticsEvent implements CustomDimensionSetter {

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public AnalyticsEvent(String category, String action) {
        this(category, action, null, null);
    }

    public AnalyticsEvent(String category, String action, String label) {
        this(category, action, label, null);
    }

    public AnalyticsEvent(String category, String action, String label, Long value) {
        parameters.put("t", "event");
        parameters.put("ec", category);
        parameters.put("ea", action);
        if (label != null) {
            parameters.put("el", label);
        }
        if (value != null) {
            parameters.put("ev", String.valueOf(value));
        }
    }

    @Override
    public void setCustomDimension(int index, String value) {
        parameters.put("cd" + index, value);
    }

    /** The hit parameters, without the ones common to every hit (added by AnalyticsTracker). */
    Map<String, String> getParameters() {
        return parameters;
    }
}
