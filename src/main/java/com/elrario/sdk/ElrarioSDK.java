package com.elrario.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.elrario.sdk.core.SessionConfig;
import com.elrario.sdk.discovery.SessionNotifier;
import com.elrario.sdk.engine.RegionInfo;
import com.elrario.sdk.log.Logger2;
import com.elrario.sdk.network.WifiState;
import com.elrario.sdk.network.signal.ComponentVerifier;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//
// This class is a singleton, used through instance (inside the SDK) or getInstance().
//
// The app sets it up with its API key and a callback. When the setup checks out, the
// DiscoveryService is woken: it loads the server configuration and the region, reports ready,
// then runs a recognition session whenever one is wanted: a FOREGROUND session between onResume
// and onPause, a GENERIC one while discovery is enabled and the app is paused. With discovery
// enabled the service records the microphone itself; disableDiscovery leaves the audio to the
// app, which hands it over with addAudio in the format given to setAudioConfig.
//

public final class ElrarioSDK {

    public static final ElrarioSDK instance = new ElrarioSDK();

    public boolean silenced = false;

    private Context context = null;
    private String apiKey = null;
    private boolean debugEnabled = false;
    private boolean discoveryEnabled = true;
    private boolean resumed = false;
    // Grows on every change of what is wanted; a running session ends when it differs from its own.
    private int revision = 0;
    private SessionConfig config = null;
    private final RegionInfo regionInfo = new RegionInfo();
    private final WifiState wifiState = new WifiState();

    // 44100 Hz is the one rate every device records; 0 lets the service ask for the minimum buffer.
    private int sampleRate = 44100;
    private int channels = 1;
    private int bufferSize = 0;
    private final ArrayList<byte[]> chunks = new ArrayList<byte[]>();
    private int chunkBytes = 0;
    private byte[][] window = null;

    private ElrarioSDK() {
    }

    public static ElrarioSDK getInstance() {
        return instance;
    }

    // region: the region of the app's audience, or null to find it out.
    public void setup(Context context, String apiKey, DiscoveryCallback callback, String region) {
        synchronized (this) {
            this.context = context.getApplicationContext();
            this.apiKey = apiKey;
            debugEnabled = (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            discoveryEnabled = true;
            if (region != null) {
                regionInfo.region = region;
            }
            SessionNotifier.INSTANCE.setContext(this.context);
            SessionNotifier.INSTANCE.setCallback(callback);
            changed();
        }
        boolean verified;
        try {
            verified = new ComponentVerifier(this.context).verifyConfiguration();
        } catch (Exception e) {
            Logger2.error("", Log.getStackTraceString(e));
            verified = false;
        }
        if (verified) {
            String wakeName = WakeReceiver.class.getName();
            this.context.sendBroadcast(new Intent(wakeName).setClassName(this.context, wakeName));
        }
    }

    public synchronized void disableDiscovery() {
        discoveryEnabled = false;
        changed();
    }

    public synchronized void onResume() {
        resumed = true;
        changed();
    }

    public synchronized void onPause() {
        resumed = false;
        changed();
    }

    // Audio is collected into windows of one second; a window not taken by the session before the
    // next one is complete is dropped.
    public synchronized void addAudio(byte[] audio) {
        if (!resumed) {
            return;
        }
        chunks.add(audio);
        chunkBytes += audio.length;
        if (chunkBytes >= getWindowBytes()) {
            window = chunks.toArray(new byte[chunks.size()][]);
            chunks.clear();
            chunkBytes = 0;
            notifyAll();
        }
    }

    public synchronized void setAudioConfig(int sampleRate, int channels, int bufferSize) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bufferSize = bufferSize;
        changed();
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public Context getContext() {
        return context;
    }

    public SessionConfig getConfig() {
        return config;
    }

    public WifiState getWifiState() {
        return wifiState;
    }

    // The parameters of the configuration request: the device signals and the region, each field
    // under its own name.
    public ArrayList<NameValuePair> getParams() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        Gson gson = new Gson();
        for (Object state : new Object[] { wifiState, regionInfo }) {
            for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(state).getAsJsonObject().entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue().getAsString()));
            }
        }
        return params;
    }

    // Legacy session login: the API key.
    public byte[] getAuthBytes() {
        if (apiKey == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            output.writeUTF(apiKey);
            output.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // Session login of protocol version 2: the version, then the API key.
    public byte[] getNewAuthBytes() {
        if (apiKey == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            output.writeShort(2);
            output.writeUTF(apiKey);
            output.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    synchronized void setConfig(SessionConfig config) {
        this.config = config;
    }

    RegionInfo getRegionInfo() {
        return regionInfo;
    }

    synchronized int getRevision() {
        return revision;
    }

    synchronized boolean isDiscoveryEnabled() {
        return discoveryEnabled;
    }

    synchronized int getSampleRate() {
        return sampleRate;
    }

    synchronized int getChannels() {
        return channels;
    }

    synchronized int getBufferSize() {
        return bufferSize;
    }

    // One second of 16-bit audio.
    synchronized int getWindowBytes() {
        return sampleRate * channels * 2;
    }

    // The type of the next session.
    synchronized SessionType getSessionType() {
        return resumed ? SessionType.FOREGROUND : SessionType.GENERIC;
    }

    // Blocks until a session is wanted and returns its type.
    synchronized SessionType awaitSession() throws InterruptedException {
        while (!resumed && !discoveryEnabled) {
            wait();
        }
        return getSessionType();
    }

    // Blocks until a window of the app's audio is complete; null when the wanted session changed
    // first.
    synchronized byte[][] takeWindow(int sessionRevision) throws InterruptedException {
        while (window == null && revision == sessionRevision) {
            wait();
        }
        byte[][] audio = window;
        window = null;
        return revision == sessionRevision ? audio : null;
    }

    private void changed() {
        revision++;
        chunks.clear();
        chunkBytes = 0;
        window = null;
        notifyAll();
    }
}
