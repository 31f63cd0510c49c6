package tv.tok.variables;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import tv.tok.AppGlobals;
import tv.tok.session.UserSession;
import tv.tok.xmpp.TokTvClient;

/**
 * Variables the host app sets about its user (TokTv.setCustomVariable). They are kept across
 * starts, sent to the server at once when a user is logged in, and all of them again with every
 * login (getVariables, for the login message).
 */
public class CustomVariables {

    private static final String TAG = AppGlobals.logTag + ".CustomVariables";

    private static final Map<String, String> variables = new HashMap<String, String>();

    private static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences("toktv_variables", Context.MODE_PRIVATE);
    }

    /**
     * Loads the stored variables.
     */
    public static void init(Context context) {
        synchronized (variables) {
            variables.clear();
            for (Map.Entry<String, ?> entry : getStore(context).getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    variables.put(entry.getKey(), (String) entry.getValue());
                }
            }
        }
    }

    /**
     * A null value clears the variable; the server is then sent an empty value.
     */
    public static void setVariable(Context context, final String key, String value) {
        synchronized (variables) {
            if (value == null) {
                variables.remove(key);
                getStore(context).edit().remove(key).apply();
            } else {
                variables.put(key, value);
                getStore(context).edit().putString(key, value).apply();
            }
        }
        if (UserSession.isLoggedIn()) {
            TokTvClient.getInstance().setVariable(key, value, new TokTvClient.ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onError(Exception e) {
                    // sent again with the next login
                    Log.w(TAG, "unable to send custom variable " + key, e);
                }
            });
        }
    }

    /**
     * A copy of all the variables set.
     */
    public static Map<String, String> getVariables() {
        synchronized (variables) {
            return new HashMap<String, String>(variables);
        }
    }
}
