package tv.tok.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datos comunes de un tracking secundario. Travels between PwTracker, PwReceiver and PwSender as
 * JSON (getTrackable / fromJson).
 * <p>
 * The JSON keys keep their earlier names: "deviceId" holds the SDK app id (app_id), "appId" the
 * package name (app_bundle), "userAgent" "app version/SDK version" (app_version) and "appVersion"
 * the SDK language (lang). The screen size is the resolution (res).
 */
public abstract class SecondaryTrackable {

    private long timestamp;
    private String clientId;
    private String userId;
    private String appId;
    private String appBundle;
    private String appVersion;
    private String language;
    private String screenSize;
    private int visitCount;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppBundle(String appBundle) {
        this.appBundle = appBundle;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserId() {
        return userId;
    }

    public int getVisitCount() {
        return visitCount;
    }

    /** The SDK app id. */
    public String getAppId() {
        return appId;
    }

    /** The package name. */
    public String getAppBundle() {
        return appBundle;
    }

    /** "app version/SDK version". */
    public String getAppVersion() {
        return appVersion;
    }

    /** The SDK language. */
    public String getLanguage() {
        return language;
    }

    public String getScreenResolution() {
        return screenSize;
    }

    /**
     * All values as JSON; fromJson of the same class reads them back. Null values are left out.
     */
    public JSONObject getTrackable() {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", timestamp);
            json.putOpt("clientId", clientId);
            json.putOpt("userId", userId);
            json.putOpt("deviceId", appId);
            json.putOpt("appId", appBundle);
            json.putOpt("userAgent", appVersion);
            json.putOpt("appVersion", language);
            json.putOpt("screenSize", screenSize);
            json.put("visitCount", visitCount);
        } catch (JSONException e) {
            // only thrown for non-finite numbers
        }
        return json;
    }

    /**
     * Fills this trackable from getTrackable's JSON and returns it.
     */
    public SecondaryTrackable fromJson(JSONObject json) throws JSONException {
        timestamp = json.optLong("timestamp");
        clientId = optString(json, "clientId");
        userId = optString(json, "userId");
        appId = optString(json, "deviceId");
        appBundle = optString(json, "appId");
        appVersion = optString(json, "userAgent");
        language = optString(json, "appVersion");
        screenSize = optString(json, "screenSize");
        visitCount = json.optInt("visitCount");
        return this;
    }

    /**
     * Null for a missing key; JSONObject.optString would give "".
     */
    static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
