package com.elrario.sdk;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import com.elrario.sdk.core.CoreSDK;
import com.elrario.sdk.core.SessionConfig;
import com.elrario.sdk.discovery.NetworkChecker;
import com.elrario.sdk.discovery.SessionNotifier;
import com.elrario.sdk.discovery.Throttle;
import com.elrario.sdk.fetch.FetchThread;
import com.elrario.sdk.log.Logger2;
import com.elrario.sdk.net.Callback2;
import com.elrario.sdk.net.SessionMonitor;
import com.elrario.sdk.net.SessionThread;
import com.elrario.sdk.network.signal.RemoteConfigClient;
import com.elrario.sdk.network.signal.SignalInfoCollector;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

//
// Runs the discovery for ElrarioSDK on a worker thread: waits for the network, loads the server
// configuration and the region, reports ready, then runs the sessions ElrarioSDK asks for until
// the service is stopped.
//
// A session logs in to the recognition server (SessionThread), then, for each second of audio,
// sends its fingerprint (an int length, then the bytes) and reads the answer (a UTF string: the
// match as JSON, empty when nothing matched).
//

public class DiscoveryService extends Service {

    private volatile boolean destroyed = false;
    private Thread worker = null;
    private volatile SessionThread current = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    discover();
                }
            });
            worker.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (worker != null) {
            worker.interrupt();
        }
        SessionThread session = current;
        if (session != null) {
            session.close();
        }
        super.onDestroy();
    }

    private void discover() {
        ElrarioSDK sdk = ElrarioSDK.instance;
        try {
            while (!NetworkChecker.isNetworkAvailable(this)) {
                Throttle.pause(10);
                if (destroyed) {
                    return;
                }
            }
            new SignalInfoCollector(this).collect();
            String serverConfig = new RemoteConfigClient().fetchConfig();
            if (destroyed) {
                return;
            }
            if (serverConfig == null) {
                SessionNotifier.INSTANCE.notifyFailure(sdk.getSessionType(), FailureType.SERVER_ERROR);
                stopSelf();
                return;
            }
            // The configuration fields are read under their own names.
            sdk.setConfig(new Gson().fromJson(serverConfig, SessionConfig.class));
            FetchThread fetch = new FetchThread(this, sdk.getRegionInfo());
            fetch.start();
            fetch.join();
            SessionNotifier.INSTANCE.notifyReady(sdk.getSessionType());
            while (!destroyed) {
                // A failed session is retried after a pause.
                if (!listen(sdk.awaitSession())) {
                    Throttle.pause(10);
                }
            }
        } catch (InterruptedException e) {
            // The service is stopped.
        } catch (Exception e) {
            Logger2.error("", Log.getStackTraceString(e));
            stopSelf();
        }
    }

    // Runs one session; false when it failed.
    private boolean listen(SessionType type) throws InterruptedException {
        ElrarioSDK sdk = ElrarioSDK.instance;
        Session session = new Session(type, sdk.getRevision());
        SessionThread thread = new SessionThread(sdk.getConfig(), type, session, session);
        current = thread;
        thread.start();
        thread.join();
        if (thread.isStopped() || thread.isClosed()) {
            // Login failed (and was reported) or the session was cancelled meanwhile.
            current = null;
            return thread.getFailure() == null;
        }
        SessionNotifier.INSTANCE.notifySessionStarted(type);
        AudioRecord recorder = null;
        try {
            int recordSize = 0;
            if (sdk.isDiscoveryEnabled()) {
                int channelConfig = sdk.getChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                recordSize = sdk.getBufferSize();
                if (recordSize <= 0) {
                    recordSize = AudioRecord.getMinBufferSize(sdk.getSampleRate(), channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                }
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sdk.getSampleRate(), channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, recordSize);
                recorder.startRecording();
            }
            while (!thread.isStopped() && !session.isCancelled()) {
                byte[][] audio = recorder != null ? record(recorder, recordSize, sdk.getWindowBytes())
                        : sdk.takeWindow(session.revision);
                if (audio == null) {
                    break;
                }
                thread.send(fingerprint(audio, sdk.getChannels()));
                if (thread.isStopped()) {
                    break;
                }
                String match = thread.getInput().readUTF();
                if (match.length() > 0) {
                    SessionNotifier.INSTANCE.notifyMatch(type, match);
                }
            }
        } catch (IOException e) {
            if (!thread.isClosed()) {
                thread.fail(FailureType.NETWORK_ERROR);
            }
        } finally {
            if (recorder != null) {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
                recorder.release();
            }
            thread.close();
            current = null;
            SessionNotifier.INSTANCE.notifySessionEnded(type);
        }
        return thread.getFailure() == null;
    }

    // Reads one window of audio from the microphone; null when recording fails.
    private static byte[][] record(AudioRecord recorder, int recordSize, int windowBytes) {
        ArrayList<byte[]> chunks = new ArrayList<byte[]>();
        int total = 0;
        while (total < windowBytes) {
            byte[] chunk = new byte[recordSize];
            int read = recorder.read(chunk, 0, chunk.length);
            if (read <= 0) {
                return null;
            }
            chunks.add(read == chunk.length ? chunk : Arrays.copyOf(chunk, read));
            total += read;
        }
        return chunks.toArray(new byte[chunks.size()][]);
    }

    // The fingerprint of a window of 16-bit audio, framed with its length.
    private static byte[] fingerprint(byte[][] audio, int channels) {
        int bytes = 0;
        for (byte[] chunk : audio) {
            bytes += chunk.length;
        }
        int frames = bytes / (2 * channels);
        double[] samples = new double[frames];
        CoreSDK.instance.audioConvert(audio, channels, frames, samples);
        byte[] fp = CoreSDK.instance.getLiveFP(samples);
        return ByteBuffer.allocate(4 + fp.length).putInt(fp.length).put(fp).array();
    }

    // Reports the failures of one session and cancels it when the service stops or ElrarioSDK
    // wants another session.
    private final class Session implements Callback2, SessionMonitor {
        private final SessionType type;
        private final int revision;

        Session(SessionType type, int revision) {
            this.type = type;
            this.revision = revision;
        }

        @Override
        public void onFailure(FailureType failureType) {
            SessionNotifier.INSTANCE.notifyFailure(type, failureType);
        }

        @Override
        public boolean isCancelled() {
            return destroyed || ElrarioSDK.instance.getRevision() != revision;
        }
    }
}
