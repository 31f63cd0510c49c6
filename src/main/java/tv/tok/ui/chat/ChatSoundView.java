/*
 * Shows a chat sound attachment as a circular progress ring, an icon, and download, play and stop
 * buttons. loadSound hashes the icon and sound URLs into a key. startDownload then fetches the
 * icon file first and the sound file second through SoundCache, moving the ring through the ranges
 * 0–33 and then 33–100. Each asynchronous callback takes the shared lock and acts only while its
 * key still equals currentKey, so results for a sound the view no longer shows are dropped. Once
 * the sound is cached, showCachedFile wires play and stop to SoundPlayer on the alarm stream.
 * Reset and the attach/detach hooks remove or re-add the playback listener.
 */
package tv.tok.ui.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import tv.tok.R;
import tv.tok.progress.ProgressListener;
import tv.tok.sound.SoundCache;
import tv.tok.sound.SoundPlayer;
import tv.tok.util.Md5Utils;
import tv.tok.view.CircularProgressBar;

public class ChatSoundView extends FrameLayout {

    /**
     * Guards currentKey, cachedPath and playbackListener, which are read and written from
     * SoundCache callbacks and posted runnables as well as from UI calls.
     */
    private final Object lock = new Object();

    /**
     * MD5 of the bound icon and sound URLs, or null after reset; any callback carrying a different
     * key does nothing.
     */
    private String currentKey;
    /**
     * Absolute path of the downloaded sound. It is set together with playbackListener in
     * showCachedFile, and reset clears both together.
     */
    private String cachedPath;
    private SoundPlayer.PlaybackListener playbackListener;

    private CircularProgressBar progressBar;
    private ImageView iconView;
    private ImageView downloadView;
    private ImageView playView;
    private ImageView stopView;

    public ChatSoundView(Context context) {
        super(context);
        init(context, null);
    }

    public ChatSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatSoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflates the layout into this frame and looks up the children. It applies
     * toktvForegroundColor when the attribute is given, or black otherwise, then calls reset so
     * every button starts invisible with no click handler.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.toktv_view_chat_sound, this, true);
        progressBar = (CircularProgressBar) findViewById(R.id.toktv_chat_attachment_sound_progress);
        iconView = (ImageView) findViewById(R.id.toktv_chat_attachment_sound_icon);
        downloadView = (ImageView) findViewById(R.id.toktv_chat_attachment_sound_download);
        playView = (ImageView) findViewById(R.id.toktv_chat_attachment_sound_play);
        stopView = (ImageView) findViewById(R.id.toktv_chat_attachment_sound_stop);

        int def_color = Color.BLACK;
        if (attrs != null) {
            TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.TokTvChatSound);
            if (attr.hasValue(R.styleable.TokTvChatSound_toktvForegroundColor)) {
                def_color = attr.getColor(R.styleable.TokTvChatSound_toktvForegroundColor, Color.BLACK);
            }
            attr.recycle();
        }

        setForegroundColor(def_color);

        reset();
    }

    /**
     * Colors the ring directly. The button images get a MULTIPLY filter, so white pixels take the
     * color and black pixels stay black. The icon image is not tinted.
     */
    public void setForegroundColor(int color) {
        progressBar.setBorderColor(color);
        progressBar.setProgressColor(color);

        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        downloadView.setColorFilter(filter);
        playView.setColorFilter(filter);
        stopView.setColorFilter(filter);
    }

    /**
     * Binding the same URL pair again returns at once and keeps the download progress or playback
     * state, for example when a list row is rebound to the same message. A different pair first
     * resets the view, which makes callbacks for the earlier key no-ops.
     */
    public void loadSound(final String iconUrl, final String soundUrl) {
        synchronized (lock) {
            final String key = Md5Utils.md5String(iconUrl + "-" + soundUrl);
            if (currentKey != null) {
                if (key.equals(currentKey)) {
                    return;
                }
                reset();
            }

            currentKey = key;

            startDownload(key, iconUrl, soundUrl);
        }
    }

    /**
     * Unregisters the playback listener only when both the path and the listener exist. It then
     * clears the key so pending callbacks for the old sound are ignored. It does not stop
     * playback.
     */
    public void reset() {
        synchronized (lock) {
            if (cachedPath != null && playbackListener != null) {
                SoundPlayer.removeListener(AudioManager.STREAM_ALARM, cachedPath, playbackListener);
                cachedPath = null;
                playbackListener = null;
            }

            currentKey = null;
            progressBar.setProgress(0);
            iconView.setImageBitmap(null);
            downloadView.setVisibility(INVISIBLE);
            playView.setVisibility(INVISIBLE);
            stopView.setVisibility(INVISIBLE);
            downloadView.setOnClickListener(null);
            playView.setOnClickListener(null);
            stopView.setOnClickListener(null);
        }
    }

    /**
     * The sound load starts only inside the icon's onLoaded, and only if the key is still current.
     * One progress listener serves both phases through scaleRange, covering 0–33 for the icon and
     * 33–100 for the sound.
     */
    private void startDownload(final String key, final String iconUrl, final String soundUrl) {
        synchronized (lock) {
            final ProgressListener progressListener = new ProgressListener() {
                @Override
                protected void onProgress(final int progress) {
                    // Progress is posted to the view's UI queue, and the key is checked again
                    // inside the runnable because the view may be rebound before the runnable
                    // runs.
                    ChatSoundView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                if (key.equals(currentKey)) {
                                    progressBar.setProgress(progress);
                                }
                            }
                        }
                    });
                }
            };

            SoundCache.loadSoundWithProgress(getContext(), iconUrl, new SoundCache.Callback2() {

                @Override
                public void onLoaded(final File iconFile) {
                    synchronized (lock) {
                        if (key.equals(currentKey)) {
                            // BitmapFactory.decodeFile returns null for a file it cannot decode,
                            // which leaves the icon empty, and the sound load still proceeds.
                            iconView.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));

                            SoundCache.loadSoundWithProgress(ChatSoundView.this.getContext(), soundUrl, new SoundCache.Callback2() {
                                @Override
                                public void onLoaded(final File soundFile) {
                                    synchronized (lock) {
                                        if (key.equals(currentKey)) {
                                            showCachedFile(key, soundFile);
                                        }
                                    }
                                }

                                @Override
                                public void onError() {
                                    // A failure in either phase shows the download button, and
                                    // clicking it restarts the whole chain from the icon.
                                    showDownloadButton(key, iconUrl, soundUrl);
                                }
                            }, progressListener.scaleRange(33, 100));
                        }
                    }
                }

                @Override
                public void onError() {
                    showDownloadButton(key, iconUrl, soundUrl);
                }
            }, progressListener.scaleRange(0, 33));
        }
    }

    /**
     * Nothing here makes the play button visible. Only onPlaybackChanged from SoundPlayer sets the
     * play and stop visibility once the listener is registered for this stream and path.
     */
    private void showCachedFile(final String key, final File soundFile) {
        synchronized (lock) {
            if (key.equals(currentKey)) {
                // download complete
                cachedPath = soundFile.getAbsolutePath();

                playbackListener = new SoundPlayer.PlaybackListener() {
                    @Override
                    public void onPlaybackChanged(final boolean active) {
                        synchronized (lock) {
                            if (key.equals(currentKey)) {
                                if (active) {
                                    playView.setVisibility(View.INVISIBLE);
                                    stopView.setVisibility(View.VISIBLE);
                                } else {
                                    playView.setVisibility(View.VISIBLE);
                                    stopView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                };

                // Hides play at once so a second tap cannot land before playback is reported. When
                // the alarm stream volume is zero or less, it shows a toast but still plays.
                playView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        playView.setVisibility(View.INVISIBLE);
                        final Context context = getContext();
                        if (SoundPlayer.getVolume(context, AudioManager.STREAM_ALARM) <= 0)
                            Toast.makeText(context, R.string.toktv_audio_volume, Toast.LENGTH_SHORT).show();
                        SoundPlayer.playFile(context, AudioManager.STREAM_ALARM, cachedPath);
                    }
                });

                // Hides stop at once. The stop call passes only the stream, not cachedPath.
                stopView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        stopView.setVisibility(View.INVISIBLE);
                        SoundPlayer.stop(AudioManager.STREAM_ALARM);
                    }
                });

                SoundPlayer.addListener(AudioManager.STREAM_ALARM, cachedPath, playbackListener);
            }
        }
    }

    /**
     * Clears the icon and progress and shows the retry button. The click handler removes itself
     * before calling startDownload with the same key, so a double tap cannot start two load
     * chains.
     */
    private void showDownloadButton(final String key, final String iconUrl, final String soundUrl) {
        synchronized (lock) {
            if (key.equals(currentKey)) {
                iconView.setImageBitmap(null);
                progressBar.setProgress(0);
                downloadView.setVisibility(VISIBLE);
                downloadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        downloadView.setVisibility(View.INVISIBLE);
                        downloadView.setOnClickListener(null);
                        startDownload(key, iconUrl, soundUrl);
                    }
                });
            }
        }
    }

    /**
     * Adds back the listener removed on detach, so a reattached view, such as a list row scrolled
     * back into view, follows playback again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        synchronized (lock) {
            if (cachedPath != null && playbackListener != null) {
                SoundPlayer.addListener(AudioManager.STREAM_ALARM, cachedPath, playbackListener);
            }
        }
    }

    /**
     * Unregisters the listener but keeps cachedPath and playbackListener, so onAttachedToWindow
     * can register the same listener again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        synchronized (lock) {
            if (cachedPath != null && playbackListener != null) {
                SoundPlayer.removeListener(AudioManager.STREAM_ALARM, cachedPath, playbackListener);
            }
        }
    }

}
