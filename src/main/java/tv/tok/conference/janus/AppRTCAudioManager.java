package tv.tok.conference.janus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import tv.tok.AppGlobals;

/**
 * Routes call audio to the loudspeaker or the earpiece. init() puts the device in communication
 * mode on the loudspeaker, and close() gives back the mode, speaker and microphone settings found
 * at init().
 */
class AppRTCAudioManager {

    private static final String TAG = AppGlobals.logTag + ".AppRTCAudioManager";

    enum AudioDevice {
        SPEAKER_PHONE,
        EARPIECE
    }

    private final Context context;
    private final AudioManager audioManager;
    private final Runnable onStateChangeListener;

    private boolean initialized = false;
    private AudioDevice selectedAudioDevice;

    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;

    static AppRTCAudioManager create(Context context, Runnable deviceStateChangeListener) {
        return new AppRTCAudioManager(context, deviceStateChangeListener);
    }

    private AppRTCAudioManager(Context context, Runnable deviceStateChangeListener) {
        this.context = context;
        this.onStateChangeListener = deviceStateChangeListener;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    synchronized void init() {
        if (initialized) {
            return;
        }

        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        // Holds the focus for the length of the call, so other apps pause or duck.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Communication mode gives the best VoIP echo cancellation and routing.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);

        initialized = true;

        setAudioDevice(AudioDevice.SPEAKER_PHONE);
    }

    synchronized void close() {
        if (!initialized) {
            return;
        }

        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(null);

        selectedAudioDevice = null;
        initialized = false;
    }

    synchronized AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    /**
     * Ignored before init(), and the earpiece is ignored on devices without one (no telephony).
     */
    void setAudioDevice(AudioDevice device) {
        synchronized (this) {
            if (!initialized) {
                return;
            }
            if (device == AudioDevice.EARPIECE && !hasEarpiece()) {
                return;
            }

            audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
            selectedAudioDevice = device;
            AppGlobals.logDebug(TAG, "Audio device: " + device);
        }

        if (onStateChangeListener != null) {
            onStateChangeListener.run();
        }
    }

    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
