/*
 * Resolves, once per process, which servers and keys the library uses: an app id, an XMPP host and
 * port, a jeeves value usually derived from the XMPP host, an optional forced Janus host and port,
 * an Elrario key and a gaAccountId. getInstance caches the first result of resolveEnvironment.
 * That method tries an env file on external storage, then private SharedPreferences, then the
 * toktv_environment string resource. Each source picks one of four preset builders by the names
 * rel, rel-china, dev and dev-china, and preferences may instead describe a custom setup value by
 * value. Instances are built only inside this class and expose only getters.
 */
package tv.tok;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import tv.tok.util.IoUtils;
import tv.tok.util.StringUtils2;

public class TokTvEnvironment {
    /**
     * Holds the result of the first successful getInstance call for the life of the process, and
     * nothing in this class resets it.
     */
    private static TokTvEnvironment instance;

    /**
     * Set to "pro", "pro-china", "pre" or "pre-china", or to "custom-" followed by the XMPP host,
     * depending on which builder produced the object.
     */
    private String id;
    private String appId;
    /**
     * Always true for pre, pre-china and custom setups, and for pro presets chosen by file or
     * preferences. Pro presets chosen by resource follow the force flag or the debuggable bit.
     */
    private boolean debugLogEnabled;
    private String xmppHost;
    private int xmppPort;
    private String jeeves;
    /**
     * Null unless a custom setup sets it, because the preset builders always leave it null.
     */
    private String janusForcedHost;
    /**
     * Boxed so that null can mean no forced port; when it is set, its value is at least 1.
     */
    private Integer janusForcedPort;
    private String elrarioApiKey;
    private String gaAccountId;

    private TokTvEnvironment() {
    }

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getXmppHost() {
        return xmppHost;
    }

    public boolean isDebugLogEnabled() {
        return debugLogEnabled;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public String getJeeves() {
        return jeeves;
    }

    public String getJanusForcedHost() {
        return janusForcedHost;
    }

    public boolean hasJanusForcedHost() {
        return janusForcedHost != null;
    }

    public Integer getJanusForcedPort() {
        return janusForcedPort;
    }

    public boolean hasJanusForcedPort() {
        return janusForcedPort != null;
    }

    public String getElrarioApiKey() {
        return elrarioApiKey;
    }

    public boolean hasElrarioApiKey() {
        return elrarioApiKey != null;
    }

    public String getGaAccountId() {
        return gaAccountId;
    }

    @Override
    public String toString() {
        return "TokTvEnvironment{" +
                "id='" + id + '\'' +
                ", appId='" + appId + '\'' +
                ", xmppHost='" + xmppHost + '\'' +
                ", debugLogEnabled=" + debugLogEnabled +
                ", xmppPort=" + xmppPort +
                ", jeeves='" + jeeves + '\'' +
                ", janusForcedHost='" + janusForcedHost + '\'' +
                ", janusForcedPort=" + janusForcedPort +
                ", elrarioApiKey='" + elrarioApiKey + '\'' +
                ", gaAccountId='" + gaAccountId + '\'' +
                '}';
    }

    /**
     * The context is read only on the first call, and later calls return the cached object
     * whatever context they pass. If resolution throws, the field stays null and the next call
     * tries again.
     */
    public static TokTvEnvironment getInstance(Context context) {
        if (TokTvEnvironment.instance == null) {
            TokTvEnvironment.instance = resolveEnvironment(context);
        }
        return TokTvEnvironment.instance;
    }

    private static TokTvEnvironment resolveEnvironment(Context context) {
        // Sources go from most to least overriding: the external file, then preferences, then the
        // string resource. A null from one source moves on to the next.
        TokTvEnvironment environment = fromExternalFile(context);

        if (environment == null) {
            environment = fromPreferences(context);

            if (environment == null) {
                // Unlike unknown file or preference values, an unknown resource value is fatal and
                // throws instead of falling back.
                String env = context.getString(R.string.toktv_environment);

                if ("rel".equals(env)) {
                    environment = createProEnvironment(context);
                } else if ("rel-china".equals(env)) {
                    environment = createProChinaEnvironment(context);
                } else if ("dev".equals(env)) {
                    environment = createPreEnvironment(context);
                } else if ("dev-china".equals(env)) {
                    environment = createPreChinaEnvironment(context);
                } else {
                    throw new RuntimeException("Invalid Acme environment, please review the \"toktv_environment\" value in your string XML files. Valid values are \"rel\" and \"dev\", while found value is \"" + env + "\".");
                }
            }
        }

        return environment;
    }

    private static TokTvEnvironment fromExternalFile(Context context) {
        // The file sits in the external storage root and is named after the package, so for
        // package com.example.app it is toktv.com.example.app.env.
        File file = new File(Environment.getExternalStorageDirectory(), "toktv." + context.getPackageName() + ".env");
        TokTvEnvironment environment;

        if (file.exists() && file.canRead()) {
            String env;

            try {
                // The contents are decoded as UTF-8 and trimmed, so a file holding dev plus a
                // trailing newline selects the dev preset. A read error returns null, so
                // preferences are checked next.
                env = new String(IoUtils.readFileBytes(file), "UTF-8").trim();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

            if ("rel".equals(env)) {
                environment = createProEnvironment(context);
                // Choosing a pro preset through the file turns debug logging on regardless of the
                // resource flag and the build type.
                environment.debugLogEnabled = true;
            } else if ("rel-china".equals(env)) {
                environment = createProChinaEnvironment(context);
                environment.debugLogEnabled = true;
            } else if ("dev".equals(env)) {
                environment = createPreEnvironment(context);
            } else if ("dev-china".equals(env)) {
                environment = createPreChinaEnvironment(context);
            } else {
                Log.e(AppGlobals.logTag, "invalid force tok environment: " + env);
                return null;
            }

            return environment;
        } else {
            return null;
        }
    }

    private static TokTvEnvironment fromPreferences(Context context) {
        // Reads the private preferences file toktv_environment. A missing environment key means
        // there is no override.
        SharedPreferences prefs = context.getSharedPreferences("toktv_environment", Context.MODE_PRIVATE);
        String env = prefs.getString("environment", null);
        TokTvEnvironment environment = null;

        if (env == null) {
            return null;
        }

        if ("rel".equals(env)) {
            environment = createProEnvironment(context);
            environment.debugLogEnabled = true;
        } else if ("rel-china".equals(env)) {
            environment = createProChinaEnvironment(context);
            environment.debugLogEnabled = true;
        } else if ("dev".equals(env)) {
            environment = createPreEnvironment(context);
        } else if ("dev-china".equals(env)) {
            environment = createPreChinaEnvironment(context);
        } else if ("custom".equals(env)) {
            String appIdValue, xmppHostValue, jeevesValue, janusForcedHostValue, elrarioApiKeyValue;
            int xmppPortValue;
            Integer janusForcedPortValue;

            // Each custom string is trimmed, and an empty result counts as a missing key, so a
            // value of only spaces falls back to the toktv_app_id resource.
            appIdValue = StringUtils2.nullIfEmpty(StringUtils2.trim(prefs.getString("appId", null)));
            if (appIdValue == null) {
                appIdValue = context.getString(R.string.toktv_app_id);
            }

            // The host is the only required custom value. Without it the whole custom setup is
            // dropped and the resource selection applies.
            xmppHostValue = StringUtils2.nullIfEmpty(StringUtils2.trim(prefs.getString("xmppHost", null)));
            if (xmppHostValue == null) {
                Log.w(AppGlobals.logTag, "Invalid internal custom xmppHost value (empty or null). Skipping custom environment configuration.");
                return null;
            }

            // The pre port resource is the default. A stored value below 1, such as 0, is ignored.
            // A value stored under another type makes getInt throw ClassCastException, which the
            // catch turns into a warning and the default.
            xmppPortValue = context.getResources().getInteger(R.integer.toktv_xmpp_server_port_pre);
            try {
                int storedPort = prefs.getInt("xmppPort", xmppPortValue);
                if (storedPort < 1) {
                    Log.w(AppGlobals.logTag, "Invalid internal custom xmppPort value (not positive). Skipping value, assuming default value " +
                            xmppPortValue + ".");
                } else {
                    xmppPortValue = storedPort;
                }
            } catch (Throwable th) {
                Log.w(AppGlobals.logTag, "Invalid internal custom xmppPort value (not integer). Skipping value, assuming default value " +
                        xmppPortValue + ".", th);
            }

            jeevesValue = StringUtils2.nullIfEmpty(StringUtils2.trim(prefs.getString("jeeves", null)));
            if (jeevesValue == null) {
                // With no stored jeeves value, it is derived as in the presets: prefix P and host
                // H give P.H.
                jeevesValue = context.getString(R.string.toktv_jeeves_server_prefix) + "." + xmppHostValue;
            }

            janusForcedHostValue = StringUtils2.nullIfEmpty(StringUtils2.trim(prefs.getString("janusForcedHost", null)));

            janusForcedPortValue = null;
            // The contains check keeps an absent key at null instead of the -1 default. A stored 0
            // or negative value is logged and reset to null. A value of the wrong type throws
            // before assignment, so it also stays null.
            if (prefs.contains("janusForcedPort")) {
                try {
                    janusForcedPortValue = prefs.getInt("janusForcedPort", -1);
                    if (janusForcedPortValue < 1) {
                        Log.w(AppGlobals.logTag, "Invalid internal custom janusForcedPort value (not positive). Skipping value.");
                        janusForcedPortValue = null;
                    }
                } catch (Throwable th) {
                    Log.w(AppGlobals.logTag, "Invalid internal custom janusForcedPort value (not integer). Skipping value.", th);
                }
            }

            elrarioApiKeyValue = StringUtils2.nullIfEmpty(StringUtils2.trim(prefs.getString("elrarioApiKey", null)));
            if (elrarioApiKeyValue == null) {
                // Custom setups fall back to the pre Elrario key, not the pro one.
                elrarioApiKeyValue = context.getString(R.string.elrario_key_pre);
            }

            environment = new TokTvEnvironment();
            // For host chat.example.org the id becomes custom-chat.example.org.
            environment.id = "custom-" + xmppHostValue;
            environment.appId = appIdValue;
            environment.debugLogEnabled = true;
            environment.xmppHost = xmppHostValue;
            environment.xmppPort = xmppPortValue;
            environment.jeeves = jeevesValue;
            environment.janusForcedHost = janusForcedHostValue;
            environment.janusForcedPort = janusForcedPortValue;
            environment.elrarioApiKey = elrarioApiKeyValue;
            // gaAccountId cannot be configured here and always comes from the pre resource.
            environment.gaAccountId = context.getString(R.string.toktv_ga_id_pre);
        } else {
            // An unknown value only logs. environment is still null at this point, so the caller
            // falls through to the resource selection.
            Log.e(AppGlobals.logTag, "invalid force tok environment: " + env);
        }

        return environment;
    }

    /**
     * Debug logging is on when the toktv_force_debug_log resource is true or the app is built with
     * FLAG_DEBUGGABLE, so a non-debuggable build logs only when the resource forces it.
     */
    private static TokTvEnvironment createProEnvironment(Context context) {
        TokTvEnvironment environment = new TokTvEnvironment();

        environment.id = "pro";
        environment.appId = context.getString(R.string.toktv_app_id);
        environment.debugLogEnabled = context.getResources().getBoolean(R.bool.toktv_force_debug_log) || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        environment.xmppHost = context.getString(R.string.toktv_xmpp_server_host_pro);
        environment.xmppPort = context.getResources().getInteger(R.integer.toktv_xmpp_server_port_pro);
        // The jeeves value is the prefix resource joined to the XMPP host with a dot.
        environment.jeeves = context.getString(R.string.toktv_jeeves_server_prefix) + "." + environment.xmppHost;
        environment.janusForcedHost = null;
        environment.janusForcedPort = null;
        environment.elrarioApiKey = context.getString(R.string.elrario_key_pro);
        environment.gaAccountId = context.getString(R.string.toktv_ga_id_pro);

        return environment;
    }

    /**
     * Differs from the pro builder only in the id and the XMPP host and port. It shares the pro
     * Elrario key and gaAccountId.
     */
    private static TokTvEnvironment createProChinaEnvironment(Context context) {
        TokTvEnvironment environment = new TokTvEnvironment();

        environment.id = "pro-china";
        environment.appId = context.getString(R.string.toktv_app_id);
        environment.debugLogEnabled = context.getResources().getBoolean(R.bool.toktv_force_debug_log) || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        environment.xmppHost = context.getString(R.string.toktv_xmpp_server_host_pro_china);
        environment.xmppPort = context.getResources().getInteger(R.integer.toktv_xmpp_server_port_pro_china);
        environment.jeeves = context.getString(R.string.toktv_jeeves_server_prefix) + "." + environment.xmppHost;
        environment.janusForcedHost = null;
        environment.janusForcedPort = null;
        environment.elrarioApiKey = context.getString(R.string.elrario_key_pro);
        environment.gaAccountId = context.getString(R.string.toktv_ga_id_pro);

        return environment;
    }

    /**
     * Pre environments always log, whatever the build type, and use the pre Elrario key and
     * gaAccountId.
     */
    private static TokTvEnvironment createPreEnvironment(Context context) {
        TokTvEnvironment environment = new TokTvEnvironment();

        environment.id = "pre";
        environment.appId = context.getString(R.string.toktv_app_id);
        environment.debugLogEnabled = true;
        environment.xmppHost = context.getString(R.string.toktv_xmpp_server_host_pre);
        environment.xmppPort = context.getResources().getInteger(R.integer.toktv_xmpp_server_port_pre);
        environment.jeeves = context.getString(R.string.toktv_jeeves_server_prefix) + "." + environment.xmppHost;
        environment.janusForcedHost = null;
        environment.janusForcedPort = null;
        environment.elrarioApiKey = context.getString(R.string.elrario_key_pre);
        environment.gaAccountId = context.getString(R.string.toktv_ga_id_pre);

        return environment;
    }

    /**
     * Same as the pre builder except for the id and the China XMPP host and port resources.
     */
    private static TokTvEnvironment createPreChinaEnvironment(Context context) {
        TokTvEnvironment environment = new TokTvEnvironment();

        environment.id = "pre-china";
        environment.appId = context.getString(R.string.toktv_app_id);
        environment.debugLogEnabled = true;
        environment.xmppHost = context.getString(R.string.toktv_xmpp_server_host_pre_china);
        environment.xmppPort = context.getResources().getInteger(R.integer.toktv_xmpp_server_port_pre_china);
        environment.jeeves = context.getString(R.string.toktv_jeeves_server_prefix) + "." + environment.xmppHost;
        environment.janusForcedHost = null;
        environment.janusForcedPort = null;
        environment.elrarioApiKey = context.getString(R.string.elrario_key_pre);
        environment.gaAccountId = context.getString(R.string.toktv_ga_id_pre);

        return environment;
    }
}
