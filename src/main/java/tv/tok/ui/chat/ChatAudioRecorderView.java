/*
 * Implements a push-to-talk audio recorder view that records a clip with MediaRecorder, samples
 * its input level for a bar display and then plays the clip back through SoundPlayer. A status
 * field drives the flow: onLayout moves PREPARING to READY_TO_RECORD; startRecording moves it to
 * RECORDING; stopRecording moves it to READY_TO_PLAY, or back to READY_TO_RECORD for clips under
 * two seconds; taps switch between READY_TO_PLAY and PLAYING. During recording a main-thread
 * handler polls the amplitude every 100 ms into amplitudeSamples, which onDraw turns into bars.
 * The caller must wait for onReadyToRecord, or check isReadyToRecord, before calling
 * startRecording, and learns about state changes through RecorderListener.
 */
package tv.tok.ui.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.MicManager;
import tv.tok.R;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatFiles;
import tv.tok.conference.ConferenceManager;
import tv.tok.sound.SoundPlayer;

/**
 * A view to record short audio clips in push-to-talk (PTT) style. Also allows
 * to play back the recorded sound.
 * 
 * This view provides a rounded background with vertical bars for the recorded
 * samples and, during playback, a slider showing the playback progress.
 * 
 * - While recording, the latest samples are drawn until all of the available
 * view space is filled.<br>
 * - After recording, all samples are compressed into the available bars.<br>
 * - The user can tap on the view to play back or stop the sound.<br>
 * 
 * The samples are the maximum input amplitude polled every 100 milliseconds
 * (~10 samples per second).
 * 
 */
public class ChatAudioRecorderView extends View {
    /**
     * Lifecycle states; onDraw, the public getters and the click and cancel handlers all branch on
     * the current value.
     */
    private static enum Status {
        /** View not yet laid out. */
        PREPARING,
        /** View ready to record. */
        READY_TO_RECORD,
        /** Recording audio data from microphone. */
        RECORDING,
        /** Ready to play recorded audio data. */
        READY_TO_PLAY,
        /** Playing audio sound. */
        PLAYING,
    }

    /**
     * Bound to the main looper, so each poll of the recorder runs on the UI thread, the same
     * thread that draws.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // View appearance and layout.
    private int viewWidth;
    /**
     * Pixel size from the last changed layout; onLayout refuses to mark the view ready unless
     * width is greater than height.
     */
    private int viewHeight;
    private float cornerRadius;
    private RectF bounds;
    private Paint backgroundPaint;
    private float barWidth;
    private float barMargin;
    private float emptyBarHeight;
    private float minBarHeight;
    private float maxBarHeight;
    private float barRadius;
    private RectF barRect;
    private Paint barPaint;
    private float sliderWidth;
    private float sliderHeight;
    private RectF sliderRect;
    private Paint sliderPaint;
    private float sliderPosition;
    private Drawable playIcon;
    private Drawable stopIcon;

    // State and logic.
    private RecorderListener listener;
    private Status status;
    /**
     * One height per bar, sized in onLayout; an entry from 0 to 1 is a scaled amplitude and -1
     * draws an empty placeholder bar.
     */
    private float[] barHeights;
    /**
     * Non-null only from startRecording until stopRecording releases it and sets it to null.
     */
    private MediaRecorder recorder;
    /**
     * Applies to one reset only: reset clears it again after deciding whether to delete the file.
     */
    private boolean preserveAudioFile;
    private File recordingFile;
    /**
     * Wall-clock length in ms measured with elapsedRealtime from before prepare() until
     * stopRecording, not read back from the encoded file.
     */
    private long recordingDuration;
    private long recordingStartTime;
    /**
     * Normalised maximum amplitudes, one per 100 ms poll, so 10 samples cover about one second of
     * audio; null outside a recording cycle.
     */
    private List<Float> amplitudeSamples;

    /**
     * Reposts itself from pollAmplitude, forming a loop that stopRecording breaks by removing it
     * from mainHandler.
     */
    private Runnable pollRunnable = new Runnable() {
        public void run() {
            pollAmplitude();
        }
    };

    /**
     * Forwards SoundPlayer callbacks to the view; stopRecording registers it for the recording
     * file and reset removes it.
     */
    private SoundPlayer.PlaybackListener playbackListener = new SoundPlayer.PlaybackListener() {
        @Override
        public void onPlaybackChanged(boolean playing) {
            ChatAudioRecorderView.this.onPlaybackChanged(playing);
        }

        @Override
        public void onProgress(float position, float duration) {
            ChatAudioRecorderView.this.onPlaybackProgress(position, duration);
        }
    };

    public ChatAudioRecorderView(Context context) {
        super(context);
        init(context);
    }

    public ChatAudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatAudioRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all constructors; only resource-based measures are read here, while values that
     * depend on view size wait for onLayout.
     */
    private void init(Context context) {
        status = Status.PREPARING;
        Resources resources = context.getResources();
        bounds = new RectF();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getColorCompat(R.color.toktv_chat_audiorecorder_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);

        barWidth = resources.getDimension(R.dimen.toktv_chat_audiorecorder_bar_width);
        barMargin = resources.getDimension(R.dimen.toktv_chat_audiorecorder_bar_margin);

        emptyBarHeight = resources.getDimension(R.dimen.toktv_chat_audiorecorder_bar_empty_height);
        minBarHeight = resources.getDimension(R.dimen.toktv_chat_audiorecorder_bar_sound_min_height);

        barRect = new RectF();
        barRadius = barWidth / 2;
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(getColorCompat(R.color.toktv_chat_audiorecorder_bars));
        barPaint.setStyle(Paint.Style.FILL);

        sliderWidth = resources.getDimension(R.dimen.toktv_chat_audiorecorder_slider_width);
        sliderRect = new RectF();
        sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sliderPaint.setColor(getColorCompat(R.color.toktv_chat_audiorecorder_slider));
        sliderPaint.setStyle(Paint.Style.FILL);
        sliderPosition = 0;

        preserveAudioFile = false;
        setClickable(true);
    }

    /** Sets listener for state changes. */
    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Unchanged layouts return early, so size-derived fields are only recomputed when the bounds
     * move or resize.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!changed) {
            return;
        }
        viewWidth = right - left;
        viewHeight = bottom - top;
        // A zero-sized or not-wider-than-tall view cannot hold the pill shape; a view that was
        // ready goes back to PREPARING, which blocks startRecording until a usable layout arrives.
        if (viewWidth <= 0 || viewHeight <= 0 || viewWidth <= viewHeight) {
            if (status == Status.READY_TO_RECORD) {
                status = Status.PREPARING;
            }
            return;
        }

        cornerRadius = (float)(viewHeight) / 2;
        bounds.set(0, 0, viewWidth, viewHeight);
        // Bars reach at most 75% of the height, leaving a margin inside the rounded background.
        maxBarHeight = (float)(viewHeight) * 0.75f;

        float sliderPadding = (float)(viewHeight) / 2;
        // Half the height is reserved on each side and every bar takes its width plus two margins,
        // so with height 40, width 300, bar width 4 and margin 2 this gives floor(260 / 8) = 32
        // bars.
        int numberOfBars = (int) Math.floor((viewWidth - (sliderPadding * 2)) / (barWidth + barMargin * 2));
        // The array is reused when the bar count stays the same; a new one starts zeroed.
        if (barHeights == null || barHeights.length != numberOfBars) {
            barHeights = new float[numberOfBars];
        }

        sliderHeight = (float)(viewHeight) * 0.8f;

        // The ready callback fires only on the move out of PREPARING, not on every later relayout.
        if (status == Status.PREPARING) {
            status = Status.READY_TO_RECORD;
            if (listener != null) {
                listener.onReadyToRecord();
            }
        }
    }

    /** Returns true if the view can be used to record. */
    public boolean isReadyToRecord() {
        return status == Status.READY_TO_RECORD;
    }

    /** Stops the ongoing recording or playback operation. */
    public void toggleAction() {
        switch (status) {
            case RECORDING:
                stopRecording();
                break;
            case PLAYING:
                stopPlayback();
                break;
            default:
                break;
        }
    }

    /** Starts recording audio into a temporary file. */
    public void startRecording(Chat chat) throws Exception {
        // Returns silently when the view is not ready or a conference is active, so callers cannot
        // tell a skipped start from a successful one except through onRecordingStarted.
        if (status != Status.READY_TO_RECORD || ConferenceManager.isInConference()) {
            return;
        }
        // Fresh sample list and output file for each recording; reset discards both.
        amplitudeSamples = new ArrayList<>();
        recordingFile = ChatFiles.createRecordingFile(getContext(), chat);
        recorder = new MediaRecorder();
        recorder.setOutputFile(recordingFile.getAbsolutePath());
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioChannels(1);
        recorder.setAudioEncodingBitRate(20000);
        recorder.setAudioSamplingRate(11025);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // When the 30 s limit is hit, the info listener stops the recording the same way a user
        // release would.
        recorder.setMaxDuration(30000); // 30 seconds
        // Both listeners end in stopRecording, which keeps the clip only if at least two seconds
        // have passed.
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            }
        });
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                stopRecording();
            }
        });

        // Get hold of the mic.
        MicManager.getInstance().suspend();
        // Start media recorder and read first sample.
        recordingStartTime = SystemClock.elapsedRealtime();
        // MicManager is suspended before prepare, and the start time is taken before it, so setup
        // time is included in recordingDuration.
        try {
            recorder.prepare();
            // MediaRecorder returns the highest amplitude since the previous call, so this call
            // before start leaves the first poll covering only recorded audio.
            recorder.getMaxAmplitude();
            recorder.start();
        } catch (Exception ex) {
            Log.e(AppGlobals.chatLogTag, "unable to start PTT media recorder", ex);
            // On failure the mic is handed back and the view returns to READY_TO_RECORD before the
            // exception is rethrown to the caller.
            MicManager.getInstance().resume();
            reset();
            invalidate();
            throw ex;
        }
        // The first poll runs 100 ms after start, and the status is only set to RECORDING once the
        // recorder is running.
        mainHandler.postDelayed(pollRunnable, 100);
        status = Status.RECORDING;
        if (listener != null) {
            listener.onRecordingStarted();
        }
        invalidate();
    }

    /** Stops recording after a short delay. */
    public void stopRecordingDelayed() {
        // Calls outside RECORDING are ignored.
        if (status != Status.RECORDING) {
            return;
        }
        // Uses the view's own post queue to wait 500 ms, so the final half second of a
        // push-to-talk press is still captured.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the recording may have ended within the delay, through the
                // time limit, an error or cancel.
                if (status == Status.RECORDING) {
                    stopRecording();
                }
            }
        }, 500);
    }

    /** Stops the ongoing recording. */
    private void stopRecording() {
        // Polling is removed first so no queued poll reads the recorder after it is released
        // below.
        mainHandler.removeCallbacks(pollRunnable);
        try {
            // stop() can throw, for example when almost no data was recorded; the recorder is
            // released and the mic resumed either way.
            recorder.stop();
        } catch (Throwable ignore) {
            // Discard stop exception.
        }
        try {
            recorder.release();
        } catch (Throwable ignore) {
            // Discard release exception.
        }
        MicManager.getInstance().resume();
        // Duration is computed before recordingStartTime is cleared, since it is derived from it.
        recordingDuration = SystemClock.elapsedRealtime() - recordingStartTime;
        recordingStartTime = 0;
        recorder = null;

        // Only a recording of at least 2000 ms that was still active is kept; a 1500 ms press
        // takes the else branch and is deleted by reset.
        if (status == Status.RECORDING && recordingDuration >= 2000) {
            PorterDuffColorFilter symbolColorFilter = new PorterDuffColorFilter(getColorCompat(R.color.toktv_chat_audiorecorder_actions), PorterDuff.Mode.MULTIPLY);
            playIcon = getDrawableCompat(R.drawable.toktv_chat_play);
            stopIcon = getDrawableCompat(R.drawable.toktv_chat_stop);
            playIcon.setColorFilter(symbolColorFilter);
            stopIcon.setColorFilter(symbolColorFilter);
            // Registration by file path lets SoundPlayer report playback of this clip to the view,
            // and reset removes the same registration.
            SoundPlayer.addListener(4, recordingFile.getAbsolutePath(), playbackListener);
            status = Status.READY_TO_PLAY;
            if (listener != null) {
                listener.onRecordingFinished();
            }
        } else {
            // Short PTT presses must be canceled.
            reset();
            if (listener != null) {
                listener.onRecordingDiscarded();
            }
        }
        invalidate();
    }

    /**
     * Returns the file with the recorded audio.
     * 
     * @return the file with the recording or null if no recording is available.
     */
    public File getRecordingFile() {
        // The file is only exposed in the two states where a kept recording exists.
        if (status != Status.READY_TO_PLAY && status != Status.PLAYING) {
            return null;
        }
        return recordingFile;
    }

    /**
     * Returns the duration of the current recording.
     * 
     * @return the recording duration in milliseconds or -1 if no recording is
     *         available.
     */
    public long getRecordingDuration() {
        if (status != Status.READY_TO_PLAY && status != Status.PLAYING) {
            return -1;
        }
        return recordingDuration;
    }

    /** Sets if the recorded file must be preserved on reset/cancel. */
    public void setPreserveAudioFileOnClear(boolean preserve) {
        preserveAudioFile = preserve;
    }

    /** Starts playing the recorded sound. */
    private void startPlayback() {
        // Playback can only start from READY_TO_PLAY, and the status is set to PLAYING before
        // playFile runs.
        if (status != Status.READY_TO_PLAY) {
            return;
        }
        status = Status.PLAYING;
        sliderPosition = 0;
        Context context = getContext();
        // A zero or negative volume for this stream only shows a toast; playback still starts.
        if (SoundPlayer.getVolume(context, 4) <= 0) {
            Toast.makeText(context, R.string.toktv_audio_volume, Toast.LENGTH_SHORT).show();
        }
        SoundPlayer.playFile(context, 4, recordingFile.getAbsolutePath());
        invalidate();
    }

    /** Stops playing the recorded sound. */
    private void stopPlayback() {
        // Does nothing unless playing; it stops whatever SoundPlayer is playing under the same
        // first argument 4.
        if (status != Status.PLAYING) {
            return;
        }
        status = Status.READY_TO_PLAY;
        sliderPosition = 0;
        SoundPlayer.stop(4);
        invalidate();
    }

    /** Cancels current recording or playback operation, discards recorded audio. */
    public void cancel() {
        // RECORDING has no break, so after stopRecording execution falls into stopPlayback, which
        // returns at once because the status is no longer PLAYING; every case except PREPARING and
        // READY_TO_RECORD ends in reset.
        switch (status) {
            case RECORDING:
                stopRecording();
            case PLAYING:
                stopPlayback();
                break;
            case PREPARING:
            case READY_TO_RECORD:
                return;
            default:
                break;
        }
        reset();
        invalidate();
    }

    /** Resets state to ready to record. */
    private void reset() {
        // The playback listener is only registered once a kept recording reaches READY_TO_PLAY, so
        // it is only removed from that state.
        if (status == Status.READY_TO_PLAY) {
            SoundPlayer.removeListener(4, recordingFile.getAbsolutePath(), playbackListener);
        }
        amplitudeSamples = null;
        recordingStartTime = 0;
        recordingDuration = 0;
        playIcon = null;
        stopIcon = null;
        // The file is deleted unless setPreserveAudioFileOnClear(true) was called since the last
        // reset, which lets a caller keep the file after clearing the view.
        if (recordingFile != null && recordingFile.exists() && !preserveAudioFile) {
            recordingFile.delete();
        }
        recordingFile = null;
        preserveAudioFile = false;
        // Every reset ends in READY_TO_RECORD, even when the view had not been laid out.
        status = Status.READY_TO_RECORD;
    }

    /** Polls the recorder for the maximum input amplitude every 100ms. */
    private void pollAmplitude() {
        // Stops the loop once recording has ended, covering a poll that was already running when
        // stopRecording was called.
        if (status != Status.RECORDING) {
            return;
        }
        // We assume the maximum amplitude value is 32767.
        amplitudeSamples.add(recorder.getMaxAmplitude() / 32767f);
        // Each new sample triggers a redraw, so the bars scroll about 10 times per second; a
        // maximum reading of 16383 is stored as about 0.5.
        invalidate();
        mainHandler.postDelayed(pollRunnable, 100);
    }

    /**
     * Tapping toggles playback of a kept recording; in any other state a tap does nothing here.
     */
    @Override
    public boolean performClick() {
        if (status == Status.READY_TO_PLAY) {
            startPlayback();
        } else if (status == Status.PLAYING) {
            stopPlayback();
        }
        return false;
    }

    /** Reacts to playback status changes. */
    private void onPlaybackChanged(boolean playing) {
        // Repeated reports of the state the view is already in return early, without calling the
        // listener or redrawing.
        if (playing) {
            if (status == Status.PLAYING) {
                return;
            }
            status = Status.PLAYING;
            if (listener != null) {
                listener.onPlaybackStarted();
            }
        } else {
            // When playback ends, whether by stopPlayback, the end of the file or another caller,
            // the view goes back to READY_TO_PLAY and the slider resets to zero.
            if (status == Status.READY_TO_PLAY) {
                return;
            }
            status = Status.READY_TO_PLAY;
            sliderPosition = 0;
            if (listener != null) {
                listener.onPlaybackStopped();
            }
        }
        invalidate();
    }

    /** Reacts to playback progress changes. */
    private void onPlaybackProgress(float position, float total) {
        // Negative values hide the slider, because drawSlider skips values below zero; a position
        // at or past the total, including 0 of 0, pins it at 1.
        if (position < 0 || total < 0) {
            sliderPosition = -1f;
        } else if (position >= total) {
            sliderPosition = 1f;
        } else if (total > 0) {
            // With position 3 s of 12 s the slider sits at 0.25 of the bar span.
            sliderPosition = position / total;
        }
        invalidate();
    }

    /**
     * The background is drawn in every state, but bars only appear while recording or once a clip
     * is kept, so PREPARING and READY_TO_RECORD show the empty pill.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw rounded rectangle as the view background.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);

        // While playing, the slider is drawn after the bars and the icon last, so the icon stays
        // on top.
        switch (status) {
            case RECORDING:
                drawLatestBars(canvas);
                break;
            case PLAYING:
                drawCompressedBars(canvas);
                drawSlider(canvas);
                drawIcon(canvas, stopIcon);
                break;
            case READY_TO_PLAY:
                drawCompressedBars(canvas);
                drawIcon(canvas, playIcon);
                break;
            default:
                break;
        }
    }

    /** Draws the bars (recording) using the latest samples. */
    private void drawLatestBars(Canvas canvas) {
        // Pick the latest amplitude samples.
        int index = amplitudeSamples.size() - barHeights.length;
        // The index starts at samples minus bars, so with 32 bars and 5 samples the first 27 bars
        // are empty (-1) and the last 5 hold the samples; with 50 samples bars show samples 18 to
        // 49.
        for (int position = 0; position < barHeights.length; position++, index++) {
            if (index >= 0) {
                barHeights[position] = amplitudeSamples.get(index);
            } else {
                barHeights[position] = -1;
            }
        }
        drawBars(canvas);
    }

    /** Draws the compressed recorded samples (stopped or playing). */
    private void drawCompressedBars(Canvas canvas) {
        // Called in READY_TO_PLAY and PLAYING, where amplitudeSamples holds the whole kept
        // recording.
        int numberOfSamples = amplitudeSamples.size();
        // With no samples nothing is drawn, and barHeights keeps the values from the last
        // recording frame.
        if (numberOfSamples == 0) {
            return;
        }
        int numberOfBars = barHeights.length;
        // Spreads every sample over the bar count: with 25 samples and 10 bars each bar covers 2.5
        // samples.
        float samplesPerBar = (float)(numberOfSamples) / numberOfBars;
        for (int bar = 0; bar < numberOfBars; bar++) {
            float start = bar * samplesPerBar;
            int offset = (int) Math.floor(start);
            int index_start = offset;
            // The range for a bar starts at floor(start) and ends before floor(start +
            // samplesPerBar); bar 1 in the 25-in-10 example covers samples 2 to 4 and bar 0 covers
            // samples 0 and 1.
            int index_last = (int) Math.floor(start + samplesPerBar);
            // Clamped so the end of the last bar's range stays inside the list.
            if (index_last >= numberOfSamples) {
                index_last = numberOfSamples - 1;
            }
            // Each bar shows the highest sample in its range.
            barHeights[bar] = amplitudeSamples.get(offset);
            // Starts from the first sample of the range and keeps the largest value among the
            // following samples up to the range end.
            for (; index_start + 1 < index_last; index_start++) {
                float value = amplitudeSamples.get(index_start + 1);
                if (value > barHeights[bar]) {
                    barHeights[bar] = value;
                }
            }
        }
        drawBars(canvas);
    }

    /** Draws the recorded sound bars. */
    private void drawBars(Canvas canvas) {
        // Center the horizontal chunk.
        float offsetX = (viewWidth - (barHeights.length * (barWidth + barMargin * 2))) / 2;
        // Bars are laid out left to right, each taking margin, width and margin, which matches the
        // span onLayout used to count them.
        for (float height : barHeights) {
            if (height >= 0) {
                // A sample from 0 to 1 is mapped linearly between minBarHeight and maxBarHeight,
                // so even silence gives a visible bar taller than the empty placeholder.
                height = minBarHeight + ((maxBarHeight - minBarHeight) * height);
            } else {
                height = emptyBarHeight;
            }
            offsetX += barMargin; // Left margin.
            // Each bar is centred vertically, so it grows up and down from the middle of the view.
            float offsetY = (viewHeight - height) / 2;
            float barStart = offsetX;
            float barTop = offsetY;
            float barEnd = offsetX + barWidth;
            float barBottom = offsetY + height;
            barRect.set(barStart, barTop, barEnd, barBottom);
            canvas.drawRoundRect(barRect, barRadius, barRadius, barPaint);
            offsetX += barWidth + barMargin; // Right margin.
        }
    }

    /** Draws the slider for the playback progress. */
    private void drawSlider(Canvas canvas) {
        // A negative position, set when progress is unknown, hides the slider.
        if (sliderPosition < 0) {
            return;
        }
        // Uses the same centred span as drawBars, so a position of 0 lines up with the left edge
        // of the first bar and 1 with the right edge of the last.
        float totalBarWidth = (barHeights.length * (barWidth + barMargin * 2));
        float x = (viewWidth - totalBarWidth) / 2;
        x += (totalBarWidth * sliderPosition);
        // Moves left by half the slider width so the slider is centred on the progress point.
        x -= sliderWidth / 2;
        float y = (viewHeight - sliderHeight) / 2;
        sliderRect.set(x, y, x + sliderWidth, y + sliderHeight);
        canvas.drawRect(sliderRect, sliderPaint);
    }

    /** Draws the given icon centered in the view. */
    private void drawIcon(Canvas canvas, Drawable icon) {
        // The icon is drawn at its own size, centred; it is non-null in the states that draw it
        // because stopRecording loads both icons before setting READY_TO_PLAY.
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        int x = (viewWidth - width) / 2;
        int y = (viewHeight - height) / 2;
        icon.setBounds(x, y, x + width, y + height);
        icon.draw(canvas);
    }

    /** Returns the color value associated with the given resourceId. */
    @SuppressWarnings("deprecation")
    private int getColorCompat(int resourceId) {
        // From API 23 the theme-aware overload is used with no theme; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(resourceId, null);
        }
        return getResources().getColor(resourceId);
    }

    /** Returns the drawable associated with the given resourceId. */
    @SuppressWarnings("deprecation")
    private Drawable getDrawableCompat(int resourceId) {
        // The two-argument overload is used from API 22; the one-argument form is used below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getResources().getDrawable(resourceId, null);
        }
        return getResources().getDrawable(resourceId);
    }

    /**
     * MIME type matching the MPEG_4 output format set in startRecording.
     */
    public String getRecordingType() {
        return "audio/mp4";
    }

    /**
     * Callbacks for the view's state changes, called on the thread that made the change;
     * onPlaybackStarted and onPlaybackStopped come from SoundPlayer reports, not from taps
     * directly.
     */
    public interface RecorderListener {
        void onReadyToRecord();

        void onRecordingStarted();

        void onRecordingFinished();

        void onRecordingDiscarded();

        void onPlaybackStarted();

        void onPlaybackStopped();
    }

}
