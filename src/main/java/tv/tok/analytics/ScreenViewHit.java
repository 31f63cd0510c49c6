package tv.tok.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A screen view hit.
 */
public class ScreenViewHit implements CustomDimensionSetter {

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public ScreenViewHit(String title) {
        parameters.put("t", "screenview");
        parameters.put("cd", title);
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
