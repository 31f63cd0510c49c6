package tv.tok.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vista de pantalla del tracking secundario.
 */
public class SecondaryScreenView extends SecondaryTrackable {

    private String screenName;

    /**
     * Empty, to be filled by fromJson.
     */
    public SecondaryScreenView() {
    }

    public SecondaryScreenView(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    @Override
    public JSONObject getTrackable() {
        JSONObject json = super.getTrackable();
        try {
            json.putOpt("screenName", screenName);
        } catch (JSONException e) {
            // not thrown for strings
        }
        return json;
    }

    @Override
    public SecondaryTrackable fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        screenName = optString(json, "screenName");
        return this;
    }
}
