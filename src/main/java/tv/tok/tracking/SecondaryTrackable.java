package tv.tok.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datos comunes de un tracking secundario. Travels between PwTracker, PwReceiver and PwSender as
 * JSON (getTrackable / fromJson).
 * <p>
 * PwTracker fills the values under the names of its own fields, which PwSender reads under the
 * names of the request parameters: the device id set is the SDK app id (app_id), the app id set
 * is the package name (app_bundle), the app version set is the SDK language (lang), the user agent
 * set is "app version/SDK version" (app_version) and the screen size is the resolution (res).
 */
public abstract class SecondaryTrackable {

    private long timestamp;
    private String clientId;
    private String userId;
    private String deviceId;
    private String appId;
    private String userAgent;
    private String appVersion;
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

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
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

    /** The SDK app id, set as device id. */
    public String getAppId() {
        return deviceId;
    }

    /** The package name, set as app id. */
    public String getAppBundle() {
        return appId;
    }

    /** "app version/SDK version", set as user agent. */
    public String getAppVersion() {
        return userAgent;
    }

    /** The SDK language, set as app version. */
    public String getLanguage() {
        return appVersion;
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
            json.putOpt("deviceId", deviceId);
            json.putOpt("appId", appId);
            json.putOpt("userAgent", userAgent);
            json.putOpt("appVersion", appVersion);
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
        deviceId = optString(json, "deviceId");
        appId = optString(json, "appId");
        userAgent = optString(json, "userAgent");
        appVersion = optString(json, "appVersion");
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
