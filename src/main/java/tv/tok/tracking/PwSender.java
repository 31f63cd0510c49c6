/*
 * Turns a screen view or event into form-encoded parameters and POSTs them to the endpoint URL,
 * throwing when the request fails or the server answers anything but 200 so the caller can retry.
 * send picks the builder by runtime type, buildParams adds the fields shared by both kinds, the
 * specific method adds its own, and postRequest performs the HTTP call. A summary of the
 * parameters is logged only after a successful send and only when debug logging is on.
 */
package tv.tok.tracking;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

/**
 * Envía los trackings al servidor mediante POST.
 */
class PwSender {
    private static final String TAG = AppGlobals.logTag + ".PWSender";

    /**
     * Envía el tracking al servidor.
     */
    public static void send(SecondaryTrackable secondaryTrackable, String endpointUrl) throws Exception {
        // A trackable of any other type is ignored without an error.
        if (secondaryTrackable instanceof SecondaryScreenView) {
            sendScreenView((SecondaryScreenView)secondaryTrackable, endpointUrl);
        } else if (secondaryTrackable instanceof SecondaryEvent) {
            sendEvent((SecondaryEvent)secondaryTrackable, endpointUrl);
        }
    }

    private static void sendScreenView(SecondaryScreenView secondaryTrackable, String endpointUrl) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        buildParams(parameters, secondaryTrackable);
        // Screen views carry their screen name inside action_name.
        parameters.put("action_name", "screenview/" + secondaryTrackable.getScreenName());

        postRequest(endpointUrl, parameters);

        if (TokTvEnvironment.getInstance(AppGlobals.appContext).isDebugLogEnabled()) {
            StringBuilder str = new StringBuilder("PW screenview successfully sent:\n");
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                str.append("   ").append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
            }
            Log.v(TAG, str.toString());
        }
    }

    private static void sendEvent(SecondaryEvent secondaryTrackable, String endpointUrl) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        buildParams(parameters, secondaryTrackable);
        parameters.put("action_name", "event");

        // Event fields are sent only when set; the value goes out as its string form.
        if (secondaryTrackable.getCategory() != null) {
            parameters.put("e_c", secondaryTrackable.getCategory());
        }
        if (secondaryTrackable.getAction() != null) {
            parameters.put("e_a", secondaryTrackable.getAction());
        }
        if (secondaryTrackable.getName() != null) {
            parameters.put("e_n", secondaryTrackable.getName());
        }
        if (secondaryTrackable.getValue() != null) {
            parameters.put("e_v", String.valueOf(secondaryTrackable.getValue()));
        }

        // The logging below runs only when this did not throw, so it lists data that was actually
        // sent.
        postRequest(endpointUrl, parameters);

        if (TokTvEnvironment.getInstance(AppGlobals.appContext).isDebugLogEnabled()) {
            StringBuilder str = new StringBuilder("PW event successfully sent:\n");
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                str.append("   ").append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
            }
            Log.v(TAG, str.toString());
        }
    }

    private static void buildParams(Map<String, String> parameters, SecondaryTrackable trackable) {
        // Custom variables form a JSON object keyed "1" to "3", each value an array of a label and
        // the matching app field.
        JSONObject customs = new JSONObject();
        try {
            customs.put("1", new JSONArray().put("app_id").put(trackable.getAppId()));
            customs.put("2", new JSONArray().put("app_bundle").put(trackable.getAppBundle()));
            customs.put("3", new JSONArray().put("app_version").put(trackable.getAppVersion()));
        } catch (JSONException e) {
        }

        parameters.put("idsite", "1");
        parameters.put("rec", "1");
        parameters.put("apiv", "1");
        // A fresh random integer from 0 to 999999999 for each request.
        parameters.put("rand", String.valueOf((int)Math.floor(Math.random() * 1000000000)));
        parameters.put("url", "http://sdk.vendor.example/");
        parameters.put("lang", trackable.getLanguage());
        parameters.put("res", trackable.getScreenResolution());
        parameters.put("cid", trackable.getClientId());
        String userId = trackable.getUserId();
        // uid is omitted when no user was logged in when the trackable was filled.
        if (userId != null) {
            parameters.put("uid", userId);
        }
        // The client id is sent under both cid and _id.
        parameters.put("_id", trackable.getClientId());
        parameters.put("_idvc", String.valueOf(trackable.getVisitCount()));
        parameters.put("_cvar", customs.toString());
    }

    private static void postRequest(String endpointUrl, Map<String, String> parameters) throws IOException {
        BufferedWriter writer = null;
        String requestBody = null;
        // The body is key=value pairs joined by '&' in HashMap iteration order, which is
        // unspecified. Example: key a with value x y becomes a=x+y.
        if ((parameters != null) && (parameters.size() > 0)) {
            StringBuilder requestBodyBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (requestBodyBuilder.length() > 0) {
                    requestBodyBuilder.append('&');
                }
                if (entry.getValue() == null) {
                    Log.i("PWSender", "request param " + entry.getKey() + " " + entry.getValue());
                }
                requestBodyBuilder.append(encode(entry.getKey()));
                requestBodyBuilder.append('=');
                requestBodyBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            requestBody = requestBodyBuilder.toString();
        }

        String userAgent = System.getProperty("http.agent");

        // A static setting, so it applies to every HttpURLConnection in the process.
        HttpURLConnection.setFollowRedirects(true);

        URL url = new URL(endpointUrl);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();

        // Sixty seconds each for connecting and reading; a timeout throws and counts as a failed
        // attempt in PwReceiver.
        conn.setConnectTimeout(60 * 1000);
        conn.setReadTimeout(60 * 1000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("Cache-Control", "max-age=0");

        // Content-Type and body are set only when there are parameters; both senders add them
        // through buildParams.
        if (requestBody != null) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try {
                writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                writer.write(requestBody);
                writer.flush();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
        }

        // Reading the response code completes the request; any status other than 200 becomes an
        // IOException for the retry logic.
        int responseCode = conn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("response code " + responseCode);
        }
    }

    /**
     * Returns null for null input or when encoding throws.
     */
    private static String encode(String str) {
        try {
            return str != null ? java.net.URLEncoder.encode(str, "UTF-8") : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
