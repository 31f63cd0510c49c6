/*
 * Captures microphone audio on a background thread and hands the PCM buffers to ElrarioSDK, which
 * reports matched track ids back to registered listeners on the main thread. Capture runs only
 * while the manager is active, consented, unlocked and not suspended. updateCapture re-checks
 * these four flags after each change and either starts capture or schedules a stop 2.5 seconds
 * later. suspend and lock stop capture at once. init must run first, because it sets the context
 * and the main-thread handler and picks the sample rate and buffer size. The capture thread, the
 * SDK callback and unlock share the discoveryStarted, ready and resumed flags, which track the SDK
 * session.
 */
package tv.tok;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.elrario.sdk.ElrarioSDK;
import com.elrario.sdk.DiscoveryCallback;
import com.elrario.sdk.DiscoveryService;
import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.permission.PermissionHelper;
import tv.tok.util.StringUtils2;

public class MicManager {

    private static final String TAG = AppGlobals.logTag + ".MicManager";

    /**
     * The singleton keeps the Context passed to init for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static final MicManager INSTANCE;

    static {
        INSTANCE = new MicManager();
    }

    public static MicManager getInstance() {
        return INSTANCE;
    }

    /**
     * Both are set by init; the handler runs on the main looper and carries the delayed stop task
     * and listener dispatch.
     */
    private Context context;
    private Handler handler;

    /**
     * Chosen once by init from the rate probe, then used by every AudioRecord and SDK audio
     * config.
     */
    private int sampleRate;
    private boolean stereo;
    private int bufferSize;

    /**
     * Set by init when some rate yields a positive minimum buffer. The capture thread clears it if
     * AudioRecord cannot be built, and after that no new capture thread is started.
     */
    private boolean supported = false;
    /**
     * Capture runs only when active and consent are true and locked and suspended are false.
     */
    private boolean active = false;
    private boolean consent = false;
    private boolean locked = false;
    private boolean suspended = false;
    /**
     * Capture has been requested. This can be true with no thread when supported is false, so stop
     * bookkeeping still balances.
     */
    private boolean running = false;
    private Thread captureThread;
    /**
     * A pending delayed stop posted on handler; it is non-null only while such a stop is
     * scheduled.
     */
    private Runnable stopTask;

    /**
     * Fixed by init; when false, audio may be captured but is never passed to ElrarioSDK.
     */
    private boolean available;

    /**
     * discoveryStarted means SDK setup was done for this capture session, ready means the SDK's
     * onReady arrived, and resumed means onResume was sent and still needs a matching onPause.
     */
    private boolean discoveryStarted;
    private boolean ready;
    private boolean resumed;

    /**
     * Guarded by its own lock rather than the instance monitor, so adding listeners and
     * dispatching do not wait on capture state changes.
     */
    private final List<MatchListener> listeners = new ArrayList<>();

    private MicManager() {
    }

    /**
     * Probes rates from highest to lowest and keeps the first with a positive minimum buffer size.
     * For example, if 48000 returns an error code and 44100 returns 3528, then sampleRate is 44100
     * and bufferSize is 3528.
     */
    public synchronized void init(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());

        // stereo is always false here, so capture is mono and the SDK is told one channel.
        stereo = false;
        int c = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int sr = 0;
        int bs = 0;
        for (int rate : new int[] { 48000, 44100, 22050, 16000, 11025, 8000 }) {
            bs = AudioRecord.getMinBufferSize(rate, c, AudioFormat.ENCODING_PCM_16BIT);
            if (bs > 0) {
                supported = true;
                sr = rate;
                break;
            }
        }
        if (supported) {
            sampleRate = sr;
            bufferSize = bs;
        } else {
            Log.e(TAG, "unable to determine sample rate and buffer size, audio capture will not run");
        }

        // Only drops the reference; a stop already posted to the handler is not removed here.
        stopTask = null;

        // Discovery needs a working capture rate, the elrario_enabled resource flag and an API key.
        // If any is missing, audio is captured but never handed to ElrarioSDK.
        available = supported &&
                (context.getResources().getBoolean(R.bool.elrario_enabled) &&
                TokTvEnvironment.getInstance(this.context).hasElrarioApiKey());
        discoveryStarted = false;
        ready = false;
        resumed = false;
    }

    /**
     * A pending stop is cancelled first, so reactivating within the 2.5 second delay keeps the
     * existing capture thread instead of restarting it.
     */
    private synchronized void startCapture() {
        if (stopTask != null) {
            handler.removeCallbacks(stopTask);
            stopTask = null;
        }
        if (running) {
            return;
        }
        // Set even when unsupported so that later stop calls see a running state to undo.
        running = true;
        if (supported) {
            captureThread = new Thread(new CaptureRoutine());
            captureThread.start();
        }
    }

    /**
     * Repeated calls do not stack stops: a second call while stopTask is pending does nothing.
     */
    private synchronized void scheduleStop() {
        if (!running) {
            return;
        }
        if (stopTask == null) {
            stopTask = new Runnable() {
                @Override
                public void run() {
                    stopCapture();
                }
            };
            handler.postDelayed(stopTask, 2500);
        }
    }

    /**
     * Interrupts the capture thread and waits for it. The thread checks its interrupt flag after
     * each read, so the join lasts at most one read plus teardown.
     */
    private synchronized void stopCapture() {
        if (!running) {
            return;
        }
        running = false;
        if (stopTask != null) {
            handler.removeCallbacks(stopTask);
            stopTask = null;
        }
        if (captureThread != null) {
            captureThread.interrupt();
            try {
                captureThread.join();
            } catch (Throwable unused) {}
            captureThread = null;
        }
    }

    /**
     * Not synchronized itself; every caller already holds the instance monitor. Stops taken from
     * here are delayed, unlike suspend and lock.
     */
    private void updateCapture() {
        if (!active || !consent || locked || suspended) {
            scheduleStop();
        } else {
            startCapture();
        }
    }

    public synchronized void activate() {
        if (!active) {
            active = true;
            updateCapture();
        }
    }

    public synchronized void deactivate() {
        if (active) {
            active = false;
            updateCapture();
        }
    }

    /**
     * Consent only changes while AppGlobals.micSupported is set; otherwise both grant and revoke
     * do nothing.
     */
    public synchronized void grantConsent() {
        // Consent only changes while AppGlobals.micSupported is set. Otherwise grant and
        // revoke are no-ops.
        if (!consent && AppGlobals.micSupported) {
            consent = true;
            updateCapture();
        }
    }

    public synchronized void revokeConsent() {
        if (consent && AppGlobals.micSupported) {
            consent = false;
            updateCapture();
        }
    }

    /**
     * Stops capture at once instead of after the delay; resume re-evaluates all four flags.
     */
    public synchronized void suspend() {
        if (!suspended) {
            suspended = true;
            stopCapture();
        }
    }

    public synchronized void resume() {
        if (suspended) {
            suspended = false;
            updateCapture();
        }
    }

    /**
     * Stops at once; the capture thread's own teardown pauses the SDK and stops DiscoveryService
     * on exit.
     */
    public synchronized void lock() {
        if (!locked) {
            locked = true;
            stopCapture();
        }
    }

    /**
     * Lets a caller set up the SDK for audio in its own format. discoveryStarted is not set here,
     * and ready flips only when the callback's onReady runs.
     */
    public synchronized void setupDiscovery(int sampleRate, int channels, int bufferSize) {
        if (available && consent) {
            ElrarioSDK.getInstance().setup(context,
                    TokTvEnvironment.getInstance(context).getElrarioApiKey(),
                    new ElrarioCallback(sampleRate, channels, bufferSize), null);
            ElrarioSDK.getInstance().disableDiscovery();
        }
    }

    /**
     * Feeds audio captured elsewhere and is dropped until onReady. Bytes are read from the backing
     * array starting at index 0, whatever the buffer position. ByteBuffer.array throws for buffers
     * without an accessible array. For a 4096-byte array with limit 1000, only the first 1000
     * bytes are copied and sent.
     */
    public synchronized void feedAudio(ByteBuffer buffer, int limit) {
        if (ready) {
            if (!resumed) {
                ElrarioSDK.getInstance().onResume();
                resumed = true;
            }

            byte[] array = buffer.array();
            if (array.length == limit) {
                ElrarioSDK.getInstance().addAudio(array);
            } else {
                ElrarioSDK.getInstance().addAudio(Arrays.copyOf(array, limit));
            }
        }
    }

    /**
     * Ends any SDK session left from before the lock, clears ready, then lets updateCapture
     * restart capture if the other flags allow it.
     */
    public synchronized void unlock() {
        if (locked) {
            locked = false;
            if (discoveryStarted) {
                if (resumed) {
                    ElrarioSDK.getInstance().onPause();
                    resumed = false;
                }
                context.stopService(new Intent(context, DiscoveryService.class));
                discoveryStarted = false;
            }
            ready = false;
            updateCapture();
        }
    }

    public void addListener(MatchListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Runs inline when already on the main thread, otherwise posts to the main handler.
     */
    private void runOnMain(Runnable action) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    /**
     * onTrackMatched is always called on the main thread, while the listeners lock is held.
     */
    public interface MatchListener {
        void onTrackMatched(String trackId);
    }

    /**
     * Runs for one capture session: wait for RECORD_AUDIO, open AudioRecord, attach effects, read
     * until interrupted, then tear everything down. The outer loop ends once the inner loop has
     * seen an interrupt.
     */
    private class CaptureRoutine implements Runnable {

        @TargetApi(16)
        @Override
        public void run() {
            AppGlobals.logDebug(TAG, "CaptureRoutine started");

            // Urgent audio priority keeps reads timely enough to avoid recorder overruns.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            boolean stopped = false;
            while (!stopped) {
                // An interrupt while waiting for the permission ends the routine before any
                // recorder is created.
                try {
                    PermissionHelper.ensurePermission(context, Manifest.permission.RECORD_AUDIO);
                } catch (InterruptedException e) {
                    stopped = true;
                    continue;
                }

                AudioRecord inner;
                try {
                    inner = new AudioRecord(AudioSource.DEFAULT, sampleRate,
                            stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                } catch (Throwable e) {
                    // A failed constructor clears supported, so later startCapture calls only flip
                    // running and start no thread.
                    Log.e(TAG, "unable to start capturing audio", e);
                    supported = false;
                    return;
                }

                // The constructor can return an unusable object instead of throwing, so the state
                // is checked too.
                if (inner.getState() != AudioRecord.STATE_INITIALIZED) {
                    supported = false;
                    return;
                }

                AcousticEchoCanceler echoCanceler = null;
                NoiseSuppressor noiseSuppressor = null;
                AutomaticGainControl gainControl = null;

                // Each available effect is attached to this recorder's session and enabled if
                // needed. References are kept so teardown can release them.
                if (Build.VERSION.SDK_INT >= 16) {
                    int audioSessionId = inner.getAudioSessionId();
                    if (AcousticEchoCanceler.isAvailable()) {
                        AppGlobals.logDebug(TAG, "AcousticEchoCanceler available");
                        echoCanceler = AcousticEchoCanceler.create(audioSessionId);
                        if (echoCanceler != null && !echoCanceler.getEnabled()) {
                            echoCanceler.setEnabled(true);
                        }
                    } else {
                        AppGlobals.logDebug(TAG, "AcousticEchoCanceler not available");
                    }
                    if (NoiseSuppressor.isAvailable()) {
                        AppGlobals.logDebug(TAG, "NoiseSuppressor available");
                        noiseSuppressor = NoiseSuppressor.create(audioSessionId);
                        if (noiseSuppressor != null && !noiseSuppressor.getEnabled()) {
                            noiseSuppressor.setEnabled(true);
                        }
                    } else {
                        AppGlobals.logDebug(TAG, "NoiseSuppressor not available");
                    }
                    if (AutomaticGainControl.isAvailable()) {
                        AppGlobals.logDebug(TAG, "AutomaticGainControl available");
                        gainControl = AutomaticGainControl.create(audioSessionId);
                        if (gainControl != null && !gainControl.getEnabled()) {
                            gainControl.setEnabled(true);
                        }
                    } else {
                        AppGlobals.logDebug(TAG, "AutomaticGainControl not available");
                    }
                }

                while (!stopped) {
                    // startRecording is retried on every pass while the recorder is not recording;
                    // a failure is logged and the read below simply fails.
                    if (inner.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        try {
                            inner.startRecording();
                        } catch (Throwable e) {
                            Log.e(TAG, "unable to start recording", e);
                        }
                    }

                    // A fresh array on each pass means a buffer already given to addAudio is never
                    // overwritten by the next read.
                    byte[] buffer = new byte[bufferSize];
                    int read = inner.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        if (available && consent) {
                            // SDK setup happens lazily on the first successful read, and only once
                            // per session.
                            if (!discoveryStarted) {
                                ElrarioSDK.getInstance().setup(context,
                                        TokTvEnvironment.getInstance(context).getElrarioApiKey(),
                                        new ElrarioCallback(sampleRate, stereo ? 2 : 1, bufferSize), null);
                                ElrarioSDK.getInstance().disableDiscovery();
                                discoveryStarted = true;
                            }

                            // Audio read before onReady is dropped.
                            if (ready) {
                                if (!resumed) {
                                    ElrarioSDK.getInstance().onResume();
                                    resumed = true;
                                }

                                // A full read is passed as is; a short read is trimmed. For
                                // example, with bufferSize 3840 and read 1920, a 1920-byte copy is
                                // sent.
                                if (buffer.length == read) {
                                    ElrarioSDK.getInstance().addAudio(buffer);
                                } else {
                                    ElrarioSDK.getInstance().addAudio(Arrays.copyOf(buffer, read));
                                }
                            }
                        }
                    } else if (read == AudioRecord.ERROR_INVALID_OPERATION) {
                        Log.e(TAG, "Invalid operation error");
                    } else if (read == AudioRecord.ERROR_BAD_VALUE) {
                        Log.e(TAG, "Bad value error");
                    } else if (read == AudioRecord.ERROR) {
                        Log.e(TAG, "Unknown error");
                    }

                    // Thread.interrupted also clears the flag, so the interrupt from stopCapture
                    // is consumed here.
                    stopped = Thread.interrupted();
                }

                // Same teardown as unlock: pause the SDK if resumed, then stop DiscoveryService,
                // so the next session starts with a new setup.
                if (discoveryStarted) {
                    if (resumed) {
                        ElrarioSDK.getInstance().onPause();
                        resumed = false;
                    }
                    context.stopService(new Intent(context, DiscoveryService.class));
                    discoveryStarted = false;
                }
                ready = false;

                // The recorder is stopped and released before the effects bound to its session are
                // released.
                if (inner.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    inner.stop();
                }
                inner.release();

                if (echoCanceler != null) {
                    echoCanceler.release();
                }
                if (noiseSuppressor != null) {
                    noiseSuppressor.release();
                }
                if (gainControl != null) {
                    gainControl.release();
                }
            }

            Log.d(TAG, "CaptureRoutine stopped");
        }
    }

    /**
     * Carries the capture format given at setup so it can be applied once the SDK reports ready.
     */
    private class ElrarioCallback extends DiscoveryCallback {
        private int sampleRate;
        private int channelCount;
        private int bufferSize;

        private ElrarioCallback(int sampleRate, int channelCount, int bufferSize) {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.bufferSize = bufferSize;
        }

        @Override
        public void onSessionStarted(SessionType sessionType) {}

        @Override
        public void onSessionEnded(SessionType sessionType) {}

        @Override
        public void onMatch(SessionType sessionType, String json) {
            AppGlobals.logDebug(TAG, "onMatch: " + json);
            final String trackId;
            try {
                trackId = StringUtils2.normalize(new JSONObject(json).getString("id")).trim();
            } catch (JSONException e) {
                Log.e(TAG, "invalid JSON from Elrario match: " + json, e);
                return;
            }
            if (trackId.length() == 0) {
                Log.e(TAG, "invalid id in JSON from Elrario match: " + json);
                return;
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners) {
                        for (MatchListener listener : listeners) {
                            listener.onTrackMatched(trackId);
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(SessionType sessionType, FailureType failureType) {
            AppGlobals.logDebug(TAG, "onFailure: " + failureType.name());
        }

        @Override
        public void onReady() {
            // The audio config is set before ready flips, so the first addAudio call after onReady
            // already uses this format.
            ElrarioSDK.getInstance().setAudioConfig(sampleRate, channelCount, bufferSize);
            ready = true;
        }
    }
}
