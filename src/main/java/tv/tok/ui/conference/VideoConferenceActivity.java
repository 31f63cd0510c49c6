/*
 * Runs a full-screen overlay for a live video conference. It shows the user's own video tile, one
 * tile per remote video and short-lived sound bubbles that send a sound action when tapped.
 * Listener callbacks from ConferenceManager add and remove tiles. layoutTiles and
 * layoutSoundBubbles then compare the tracked lists with the container's children: views no longer
 * tracked fade out while growing, and views with a new Placement animate to it. All timers are
 * posted to one handler: a session timeout, a 50 ms progress ticker for the self tile and an
 * auto-close when no remote video is left. onStart builds this state only when a conference is
 * running, and onStop tears all of it down and closes the screen.
 */
package tv.tok.ui.conference;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.ToolbarActivity;
import tv.tok.conference.ConferenceManager;
import tv.tok.permission.PermissionHelper;
import tv.tok.sound.SoundPlayer;
import tv.tok.sound.SoundPreloader;
import tv.tok.user.User;

public class VideoConferenceActivity extends ToolbarActivity {

    /**
     * Number of instances between a successful onStart and their onStop, shared by all instances.
     * onStart increments it only after confirming a conference, and onStop decrements it only when
     * resumed shows that increment happened, so an early exit never unbalances it.
     */
    private static int activeCount;

    public static int getActiveCount() {
        return activeCount;
    }

    public VideoConferenceActivity() {
        super(R.layout.toktv_activity_videoconference);
        orientationLocked = true;
    }

    /**
     * All four durations are read from integer resources in onCreate. timeoutDurationMs arms the
     * stop after talking starts, publishDurationMs is both the progress bar length and the stop
     * delay while publishing, noVideoDurationMs delays the auto-close, and soundDurationMs is each
     * bubble's lifetime.
     */
    private long timeoutDurationMs;
    private long publishDurationMs;
    private long noVideoDurationMs;
    private long soundDurationMs;

    /**
     * Holds tiles and bubbles as direct children. The layout methods scan these children to find
     * views that have been dropped from tracking but are still on screen.
     */
    private RelativeLayout container;

    /**
     * Replaced by a new VideoOverlay once its fade-out ends, so code must read the field again
     * rather than keep an older reference.
     */
    private VideoOverlay selfTile;
    /**
     * Shown inside the self tile while the user is not publishing; each replacement self tile
     * reuses this same view.
     */
    private View shakeView;

    /**
     * Queue of sounds waiting for a bubble; addSoundBubble takes from the head, and retired sounds
     * are appended to the tail.
     */
    private final List<SoundPreloader.SoundEntry> pendingSounds = new ArrayList<SoundPreloader.SoundEntry>();
    /**
     * This entry goes back to the head of pendingSounds when its bubble retires, so it reappears
     * before the others.
     */
    private SoundPreloader.SoundEntry pinnedSound;

    /**
     * Maps a remote video view to its tile, so a repeated add for the same view only swaps the
     * video, and a removal can find the tile.
     */
    private final Map<View, VideoOverlay> viewTiles = new HashMap<View, VideoOverlay>();

    /**
     * The index in this list picks the slot from computeTileLayout, so inserting at a random index
     * gives new tiles a random slot. tilePlacements holds each tile's target, tileMoved says
     * whether the last computation changed it, and tileAnimators holds the running animation that
     * must be cancelled before a new one starts.
     */
    private final List<VideoOverlay> tiles = new ArrayList<VideoOverlay>();
    private final Map<VideoOverlay, Placement> tilePlacements = new HashMap<VideoOverlay, Placement>();
    private final Map<VideoOverlay, Boolean> tileMoved = new HashMap<VideoOverlay, Boolean>();
    private final Map<VideoOverlay, Animator> tileAnimators = new HashMap<VideoOverlay, Animator>();

    /**
     * Only live bubbles are listed here. A retired bubble stays in the container until its
     * fade-out ends, but it is no longer in this list or in the maps below.
     */
    private final List<SoundOverlay> soundBubbles = new ArrayList<SoundOverlay>();
    private final Map<SoundOverlay, Placement> soundPlacements = new HashMap<SoundOverlay, Placement>();
    private final Map<SoundOverlay, Boolean> soundMoved = new HashMap<SoundOverlay, Boolean>();
    private final Map<SoundOverlay, Animator> soundAnimators = new HashMap<SoundOverlay, Animator>();
    /**
     * Each bubble's expiry runnable, kept so that retiring the bubble or onStop can remove it from
     * the handler.
     */
    private final Map<SoundOverlay, Runnable> soundTimeouts = new HashMap<SoundOverlay, Runnable>();
    private final ConferenceManager.ConferenceListener conferenceListener = new ConferenceCallbacks();
    /**
     * Every delayed task goes through this one handler, which lets onStop and cancelTimers remove
     * them by reference.
     */
    private final android.os.Handler handler = MAIN_HANDLER;

    /**
     * Changed on every video add and remove callback, including the user's own video and repeated
     * views. peakUserCount is the highest value reached and is reported when the screen stops.
     */
    private int userCount;
    private int peakUserCount;

    /**
     * Elapsed-realtime stamp taken in onStart. onStop reports the difference in whole seconds, so
     * 95,400 ms is logged as 95.
     */
    private long startTime;

    /**
     * Posted when a tile's fade-out ends while not talking and no other video is left. A join,
     * scheduleTimeout or onStop removes it.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            finishActivity();
        }
    };

    /**
     * True between a successful onStart and onStop. It gates layout, bubble seeding, the
     * talk-started callback and the teardown in onStop.
     */
    private boolean resumed = false;
    /**
     * Becomes true when camera permission is granted in startConference, or in onStart when
     * ConferenceManager already reports talking.
     */
    private boolean conferenceActive = false;
    /**
     * Makes the Start or Join event go out at most once per instance, even when the conference is
     * started again.
     */
    private boolean startLogged = false;
    /**
     * True while the user's own video is live and the progress bar is running; only then does a
     * tap reset the bar.
     */
    private boolean publishing = false;
    /**
     * Elapsed-realtime start of the current progress run; updateProgress measures from here.
     */
    private long progressStart = 0;
    /**
     * Reposts itself every 50 ms until cancelTimers or onStop removes it.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 50);
        }
    };

    /**
     * Stops the conference only if it is still active, so firing it after a stop does nothing.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (conferenceActive) {
                stopConference();
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isRecreating() reports true, the rest of setup is skipped; onStart, onStop and
        // onNewIntent return early the same way.
        if (isRecreating()) {
            return;
        }

        // The first two sounds keep their order, and each later one goes to a random index from 1
        // to size, so the first sound always stays at the head. Sounds A, B, C give [A, C, B] or
        // [A, B, C]. pinnedSound ends up as the second sound, or the first when there is only one.
        for (final SoundPreloader.SoundEntry sound : SoundPreloader.getSounds()) {
            final int size = pendingSounds.size();
            if (size < 2) {
                pinnedSound = sound;
                pendingSounds.add(sound);
            } else {
                pendingSounds.add((int) Math.floor(size * Math.random()) + 1, sound);
            }
        }

        // Durations are read once here, and the handler delays below rely on them.
        final Resources res = getResources();
        timeoutDurationMs = res.getInteger(R.integer.toktv_videoconference_timeout_duration_ms);
        publishDurationMs = res.getInteger(R.integer.toktv_videoconference_publish_duration_ms);
        noVideoDurationMs = res.getInteger(R.integer.toktv_videoconference_novideo_duration_ms);
        soundDurationMs = res.getInteger(R.integer.toktv_videoconference_sound_duration_ms);

        // The cancel button only closes the screen. The conference itself is stopped by the
        // teardown in onStop.
        findViewById(R.id.toktv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finishActivity();
                TokTvAnalyticsHelper.trackEvent(VideoConferenceActivity.this, "Social", "S2V", "Close");
            }
        });

        container = (RelativeLayout) findViewById(R.id.toktv_container);

        // The self tile is created here, but onStart adds it to tiles. The first layout pass then
        // places it.
        selfTile = new VideoOverlay(this);
        selfTile.setProgress(100);
        selfTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onSelfTapped(false);
            }
        });

        // Inflated with no parent because selfTile.setVideoView attaches it later, which is also
        // why InflateParams is suppressed.
        shakeView = getLayoutInflater().inflate(R.layout.toktv_activity_videoconference_shake2video, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isRecreating()) {
            return;
        }

        // Exits before activeCount and resumed change, so onStop finds resumed false and skips its
        // teardown.
        if (!ConferenceManager.isInConference()) {
            finishActivity();
            return;
        }

        ConferenceManager.resumeMedia();

        // The listener runs the first layout once the container has a non-zero size; until then
        // layoutTiles and layoutSoundBubbles return at once.
        container.addOnLayoutChangeListener(layoutListener);
        tiles.add(selfTile);

        ConferenceManager.addListener(conferenceListener, true);
        // Already talking means no permission request: the self tile slides aside and the timeout
        // is armed right away.
        conferenceActive = ConferenceManager.isTalking();
        if (!conferenceActive) {
            final Intent intent = getIntent();
            // A publish request from the intent starts with shake set to true, so the analytics
            // event is Start rather than Join.
            if (isPublishRequested(intent)) {
                startConference(true, isShakeOrTapRequested(intent));
            } else {
                selfTile.setProgress(100);
                selfTile.setVideoView(shakeView);
            }
        } else {
            selfTile.setProgress(100);
            selfTile.animateHorizontal(true);
            scheduleTimeout();
        }

        ++activeCount;

        startTime = SystemClock.elapsedRealtime();
        userCount = 0;
        peakUserCount = 0;

        resumed = true;

        // Seeds the first bubbles: one after 250 ms, then one more every 250 to 499 ms while fewer
        // than three are tracked. The chain ends once three bubbles exist or the screen stops, and
        // it keeps retrying while the queue is empty.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    addSoundBubble();
                    if (soundBubbles.size() < 3) {
                        handler.postDelayed(this, (long) Math.floor(250 + 250 * Math.random()));
                    }
                }
            }
        }, 250);

        TokTvAnalyticsHelper.trackScreenView(this, "S2V Overlay");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isRecreating()) {
            return;
        }

        // Leaving the screen always closes it, so a stopped instance is not brought back.
        if (!isFinishing()) {
            finishActivity();
        }

        // Runs only if onStart got past its conference check. This keeps the counter balanced and
        // avoids removing listeners that were never added.
        if (resumed) {
            --activeCount;
            resumed = false;

            if (conferenceActive) {
                stopConference();
            }

            container.removeOnLayoutChangeListener(layoutListener);
            ConferenceManager.removeListener(conferenceListener);

            handler.removeCallbacks(hideRunnable);
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(progressTicker);

            for (final Runnable callback : soundTimeouts.values()) {
                handler.removeCallbacks(callback);
            }

            // Cancelling an animator calls its listener's onAnimationCancel first, which sets
            // cancelled, so the end handlers skip their removal and self-tile rebuild during
            // teardown.
            for (final Animator animator : tileAnimators.values()) {
                animator.cancel();
            }

            for (final Animator animator : soundAnimators.values()) {
                animator.cancel();
            }

            // Copies are taken because the tracking lists are cleared before the views are
            // detached.
            final List<VideoOverlay> allTiles = new ArrayList<VideoOverlay>();
            for (final VideoOverlay view : tiles) {
                allTiles.add(view);
            }
            final List<SoundOverlay> allSounds = new ArrayList<SoundOverlay>();
            for (final SoundOverlay bubble : soundBubbles) {
                allSounds.add(bubble);
            }

            // Every tracking map is emptied, so layout code that runs later starts from nothing.
            viewTiles.clear();
            tiles.clear();
            tilePlacements.clear();
            tileMoved.clear();
            tileAnimators.clear();

            soundBubbles.clear();
            soundPlacements.clear();
            soundMoved.clear();
            soundAnimators.clear();
            soundTimeouts.clear();

            while (allTiles.size() > 0) {
                final VideoOverlay tile = allTiles.remove(0);
                tile.setVideoView(null);
                tile.stopAnimations();
                container.removeView(tile);
            }

            while (allSounds.size() > 0) {
                final SoundOverlay sound = allSounds.remove(0);
                sound.stopAnimations();
                container.removeView(sound);
                // Each live bubble's sound goes back to the tail of the queue; unlike
                // retireSoundBubble, the pinned sound is not moved to the head here.
                pendingSounds.add(sound.getItem());
            }

            ConferenceManager.pauseMedia();

            // End reports the peak number of videos seen, and Duration reports whole seconds since
            // onStart.
            TokTvAnalyticsHelper.trackEvent(this, "Social", "S2V", "End", Long.valueOf(peakUserCount));
            TokTvAnalyticsHelper.trackEvent(this, "Social", "S2V", "Duration", Long.valueOf((SystemClock.elapsedRealtime() - startTime) / 1000L));
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (isRecreating()) {
            return;
        }

        // A new intent asking to publish acts like a tap on the self tile, passing the intent's
        // shakeOrTap flag as the tapped value.
        if (isPublishRequested(intent)) {
            onSelfTapped(isShakeOrTapRequested(intent));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on this screen.
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(0, R.anim.toktv_view_fade_out); // Disable fade in.
    }

    private boolean isPublishRequested(final Intent intent) {
        return intent.getBooleanExtra("publishVideo", false);
    }

    private boolean isShakeOrTapRequested(final Intent intent) {
        return intent.getBooleanExtra("shakeOrTap", false);
    }

    /**
     * Asks for camera permission first; the conference starts only from onGranted. shake picks the
     * Start or Join event, and shakeOrTap picks its value, 1 when set and 2 otherwise.
     */
    private void startConference(final boolean shake, final boolean shakeOrTap) {
        PermissionHelper.requestCameraPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // The guard makes repeated grants or calls harmless once a session is active.
                if (!conferenceActive) {
                    conferenceActive = true;
                    // publishing stays false until the own video arrives as ready or onTalkStarted
                    // fires.
                    publishing = false;

                    if (!startLogged) {
                        startLogged = true;
                        TokTvAnalyticsHelper.trackEvent(
                                VideoConferenceActivity.this,
                                "Social",
                                "S2V",
                                shake ? "Start" : "Join",
                                Long.valueOf(shakeOrTap ? 1L : 2L)
                        );
                    }

                    // The timeout is armed before talking starts, so a session ends after
                    // timeoutDurationMs even if publishing never begins.
                    scheduleTimeout();
                    ConferenceManager.startTalking();
                }
            }

            @Override
            public void onDenied() {
                // Without the camera the screen closes and a long toast explains why.
                finishActivity();
                Toast.makeText(VideoConferenceActivity.this, R.string.toktv_permission_camera_missing, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Does nothing when already stopped, so both timeoutRunnable and onStop can call it.
     */
    private void stopConference() {
        if (conferenceActive) {
            conferenceActive = false;
            publishing = false;

            cancelTimers();

            ConferenceManager.stopTalking();
        }
    }

    /**
     * Not active starts a Join session, publishing restarts the bar, and active but not yet
     * publishing ignores the tap.
     */
    private void onSelfTapped(final boolean tapped) {
        if (!conferenceActive) {
            startConference(false, tapped);
        } else if (publishing) {
            resetProgress(tapped);
        }
    }

    private void updateProgress() {
        // Percentage of publishDurationMs elapsed, clamped to 0..100. With a duration of 10,000 ms
        // and 2,500 ms elapsed the bar shows 25.
        float progress = (100f * (SystemClock.elapsedRealtime() - progressStart)) / publishDurationMs;

        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        selfTile.setProgress(progress);
    }

    /**
     * Cancels a pending auto-close and arms the stop after timeoutDurationMs.
     */
    private void scheduleTimeout() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(timeoutRunnable, timeoutDurationMs);
    }

    /**
     * Replaces the timeout with one of publishDurationMs from now, so the bar reaches 100 just as
     * the conference stops.
     */
    private void startProgress() {
        progressStart = SystemClock.elapsedRealtime();
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, publishDurationMs);
        handler.postDelayed(progressTicker, 50);
    }

    /**
     * Moves the bar's start to now and pushes the stop back by a full publishDurationMs, so the
     * next tick shows about 0.
     */
    private void resetProgress(final boolean tapped) {
        progressStart = SystemClock.elapsedRealtime();
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, publishDurationMs);
        TokTvAnalyticsHelper.trackEvent(
                VideoConferenceActivity.this,
                "Social",
                "S2V",
                "Reset",
                Long.valueOf(tapped ? 1L : 2L)
        );
    }

    /**
     * hideRunnable stays pending, so an auto-close already scheduled still happens.
     */
    private void cancelTimers() {
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(progressTicker);
    }

    /**
     * Any new video cancels a pending auto-close.
     */
    private void onUserJoined(final User user, final View view) {
        handler.removeCallbacks(hideRunnable);

        // The counters change on the calling thread, before the tile work that runOnUiThread
        // queues for the main thread.
        ++userCount;
        if (userCount > peakUserCount) {
            peakUserCount = userCount;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null user means the video is the user's own, which goes into the self tile
                // instead of a new one.
                if (user != null) {
                    VideoOverlay tile = viewTiles.get(view);
                    if (tile == null) {
                        // A new remote tile takes a random index from 0 to size, and both layouts
                        // rerun so bubbles can move off its slot.
                        tile = new VideoOverlay(getBaseContext());
                        tile.setProgress(100);
                        tile.setVideoView(view);
                        viewTiles.put(view, tile);
                        tiles.add((int) Math.floor(Math.random() * (tiles.size() + 1)), tile);
                        layoutTiles();
                        layoutSoundBubbles();
                    } else {
                        // Same view seen again: the tile is reused and only its video is reset.
                        tile.setVideoView(view);
                    }
                } else {
                    // Own video: if talking is ready, the bar starts from 0 and the tile slides.
                    // Otherwise the bar stays full.
                    publishing = ConferenceManager.isTalkReady();
                    selfTile.setVideoView(view);
                    if (publishing) {
                        selfTile.setProgress(0);
                        selfTile.animateHorizontal(false);
                        startProgress();
                    } else {
                        selfTile.setProgress(100);
                        selfTile.animateHorizontal(true);
                    }
                }
            }
        });
    }

    private void onUserLeft(final User user, final View view) {
        --userCount;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    // The tile leaves tracking but stays in the container, so layoutTiles fades it
                    // out and removes it at the end.
                    final VideoOverlay tile = viewTiles.remove(view);
                    if (tile != null) {
                        tiles.remove(tile);
                        tilePlacements.remove(tile);
                        tileMoved.remove(tile);
                        layoutTiles();
                        layoutSoundBubbles();
                    }
                } else {
                    // Removing the self tile starts its fade-out, and that fade's end handler
                    // creates a fresh self tile showing shakeView.
                    tiles.remove(selfTile);
                    tilePlacements.remove(selfTile);
                    tileMoved.remove(selfTile);
                    layoutTiles();
                    layoutSoundBubbles();
                }
            }
        });
    }

    /**
     * Does nothing when the queue is empty. Otherwise the head sound gets a bubble that ends by a
     * tap or by expiry; either way a new bubble follows after 250 to 999 ms.
     */
    private void addSoundBubble() {
        if (pendingSounds.size() > 0) {
            final SoundOverlay bubble = new SoundOverlay(this, pendingSounds.remove(0));
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final SoundPreloader.SoundEntry entry = bubble.getItem();
                    ConferenceManager.sendConferenceAction(entry.id, null);
                    // The second argument is 3 while in a conference and 2 otherwise.
                    SoundPlayer.playCached(VideoConferenceActivity.this, ConferenceManager.isInConference() ? 3 : 2, entry.id);
                    TokTvAnalyticsHelper.trackEvent(VideoConferenceActivity.this, "Social", "S2V", "Sound");
                    TokTvAnalyticsHelper.trackEvent(VideoConferenceActivity.this, "Social", "Play", entry.id);
                    retireSoundBubble(bubble);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addSoundBubble();
                        }
                    }, (long) Math.floor(250 + 750 * Math.random()));
                }
            });

            // Expiry retires the bubble and, like a tap, schedules a replacement.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    retireSoundBubble(bubble);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addSoundBubble();
                        }
                    }, (long) Math.floor(250 + 750 * Math.random()));
                }
            };

            // Tracked and timed before layout, so a bubble that computeSoundLayout cannot place
            // has its expiry cancelled there.
            soundBubbles.add(bubble);
            soundTimeouts.put(bubble, runnable);
            handler.postDelayed(runnable, soundDurationMs);
            layoutSoundBubbles();

        }
    }

    /**
     * Retires a bubble by dropping its bookkeeping, cancelling its expiry and requeuing its sound,
     * with pinnedSound at the head and others at the tail. Nothing happens for a bubble already
     * retired, so a tap and an expiry cannot both requeue it.
     */
    private void retireSoundBubble(final SoundOverlay bubble) {
        if (soundBubbles.contains(bubble)) {
            soundBubbles.remove(bubble);
            soundPlacements.remove(bubble);
            soundMoved.remove(bubble);
            final Runnable runnable = soundTimeouts.remove(bubble);
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }

            final SoundPreloader.SoundEntry entry = bubble.getItem();
            if (entry == pinnedSound) {
                pendingSounds.add(0, entry);
            } else {
                pendingSounds.add(entry);
            }

            // The retired bubble is still a container child, so this pass fades it out and removes
            // it.
            layoutSoundBubbles();
        }
    }

    /**
     * Does nothing until the screen is resumed and the container has a size. First it fades out
     * any VideoOverlay child no longer in tiles, then it moves every tile whose placement changed.
     */
    private void layoutTiles() {
        if (!resumed || !layoutReady) {
            return;
        }

        for (int n = 0; n < container.getChildCount(); ++n) {
            final View view = container.getChildAt(n);
            if (view instanceof VideoOverlay && !tiles.contains(view)) {
                final VideoOverlay tile = (VideoOverlay) view;
                tile.stopAnimations();
                final Animator old = tileAnimators.remove(tile);
                if (old != null) {
                    old.cancel();
                }
                final List<Animator> animators = new ArrayList<Animator>();
                animators.add(ObjectAnimator.ofFloat(tile, "alpha", tile.getAlpha(), 0));
                // The fade doubles the size around the current centre. A 200 px wide tile at
                // leftMargin 100 ends 400 wide at leftMargin 0, with its centre still at 200.
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
                final int size = layoutParams.width;
                final int maxSize = size * 2;
                final int oldSize = layoutParams.height;
                final int maxSize2 = oldSize * 2;
                final int oldX = layoutParams.leftMargin;
                final int oldY = layoutParams.topMargin;

                final ValueAnimator widthAnimator = ValueAnimator.ofInt(size, maxSize);
                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int width = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.leftMargin = oldX - Math.round((width - size) / 2f);
                            tile.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(widthAnimator);

                final ValueAnimator heightAnimator = ValueAnimator.ofInt(oldSize, maxSize2);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int height = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
                            layoutParams.height = height;
                            layoutParams.topMargin = oldY - Math.round((height - oldSize) / 2f);
                            tile.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(heightAnimator);

                final AnimatorSet rootAnimator = new AnimatorSet();
                rootAnimator.playTogether(animators);
                rootAnimator.setDuration(250);
                rootAnimator.setInterpolator(new DecelerateInterpolator());
                rootAnimator.addListener(new Animator.AnimatorListener() {
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationStart(final Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        if (!cancelled) {
                            tileAnimators.remove(tile);
                            tile.setVideoView(null);
                            container.removeView(tile);
                            // hasTiles starts true, so while talking no auto-close is ever
                            // scheduled here.
                            boolean hasTiles = true;
                            // The self tile is rebuilt at a random slot and laid out again, which
                            // places the new tile and rearranges the rest.
                            if (tile == selfTile) {
                                selfTile = new VideoOverlay(VideoConferenceActivity.this);
                                selfTile.setProgress(100);
                                selfTile.setVideoView(shakeView);
                                selfTile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        onSelfTapped(false);
                                    }
                                });
                                tiles.add((int) Math.floor(Math.random() * (tiles.size() + 1)), selfTile);
                                layoutTiles();
                                layoutSoundBubbles();
                            }
                            // When not talking, close the screen after a while if no other video is left.
                            if (!conferenceActive) {
                                hasTiles = false;
                                for (int n = 0; n < container.getChildCount(); ++n) {
                                    final View view = container.getChildAt(n);
                                    if (view instanceof VideoOverlay) {
                                        if (view != selfTile) {
                                            hasTiles = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Not talking, with no VideoOverlay child other than the self tile, so
                            // the screen closes after noVideoDurationMs unless a join cancels it.
                            if (!hasTiles) {
                                handler.postDelayed(hideRunnable, noVideoDurationMs);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animator) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animator) {

                    }
                });
                // Stored so a later pass or onStop can cancel this fade.
                tileAnimators.put(tile, rootAnimator);
                rootAnimator.start();
            }
        }

        // Sets tileMoved for tiles that received a placement; only those marked true are animated
        // below.
        computeTileLayout();

        // Boolean.TRUE.equals treats a missing entry as not moved, which covers tiles that
        // computeTileLayout gave no slot.
        for (final VideoOverlay tile : tiles) {
            if (Boolean.TRUE.equals(tileMoved.get(tile))) {
                tile.stopAnimations();
                final Animator old = tileAnimators.remove(tile);
                if (old != null) {
                    old.cancel();
                }
                final Placement placement = tilePlacements.get(tile);
                final List<Animator> animators = new ArrayList<Animator>();
                // A tile not yet attached starts invisible at zero size at its target corner, then
                // fades in and grows.
                if (tile.getParent() == null) {
                    tile.setAlpha(0);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.leftMargin = placement.x;
                    layoutParams.topMargin = placement.y;
                    // Index 0 keeps tiles under the bubbles, which are appended at the end.
                    container.addView(tile, 0, layoutParams);
                }
                final float alpha = tile.getAlpha();
                if (alpha < 1) {
                    animators.add(ObjectAnimator.ofFloat(tile, "alpha", alpha, 1));
                }
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();

                final ValueAnimator xAnimator = ValueAnimator.ofInt(layoutParams.leftMargin, placement.x);
                xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int x = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
                            // The offset keeps the tile centred while its size animates. A new
                            // tile with placement size 300 at x 50 and width 0 starts at
                            // leftMargin 200, and ends at 50 once its width reaches 300.
                            layoutParams.leftMargin = x + Math.round((placement.size - layoutParams.width) / 2f);
                            tile.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(xAnimator);

                final ValueAnimator yAnimator = ValueAnimator.ofInt(layoutParams.topMargin, placement.y);
                yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int y = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
                            layoutParams.topMargin = y + Math.round((placement.size - layoutParams.height) / 2f);
                            tile.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(yAnimator);

                final ValueAnimator widthAnimator = ValueAnimator.ofInt(layoutParams.width, placement.size);
                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int width = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
                            layoutParams.width = width;
                            tile.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(widthAnimator);

                final ValueAnimator heightAnimator = ValueAnimator.ofInt(layoutParams.height, placement.size);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int height = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
                            layoutParams.height = height;
                            tile.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(heightAnimator);

                final AnimatorSet rootAnimator = new AnimatorSet();
                rootAnimator.playTogether(animators);
                rootAnimator.setDuration(250);
                rootAnimator.setInterpolator(new DecelerateInterpolator());
                rootAnimator.addListener(new Animator.AnimatorListener() {
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationStart(final Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        if (!cancelled) {
                            tileAnimators.remove(tile);
                            // The tile's own animations restart only after it settles; they were
                            // stopped before the move.
                            tile.startAnimations();
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animator) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animator) {

                    }
                });
                tileAnimators.put(tile, rootAnimator);
                rootAnimator.start();
            }
        }
    }

    /**
     * Same two phases as layoutTiles for bubbles: untracked bubble children fade out while
     * doubling and are removed, and bubbles marked moved animate to their placement.
     */
    private void layoutSoundBubbles() {
        if (!resumed || !layoutReady) {
            return;
        }

        for (int n = 0; n < container.getChildCount(); ++n) {
            final View view = container.getChildAt(n);
            if (view instanceof SoundOverlay && !soundBubbles.contains(view)) {
                final SoundOverlay bubble = (SoundOverlay) view;
                bubble.stopAnimations();
                final Animator old = soundAnimators.remove(bubble);
                if (old != null) {
                    old.cancel();
                }
                final List<Animator> animators = new ArrayList<Animator>();
                animators.add(ObjectAnimator.ofFloat(bubble, "alpha", bubble.getAlpha(), 0));
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
                final int size = layoutParams.width;
                final int maxSize = size * 2;
                final int oldSize = layoutParams.height;
                final int maxSize2 = oldSize * 2;
                final int oldX = layoutParams.leftMargin;
                final int oldY = layoutParams.topMargin;

                final ValueAnimator widthAnimator = ValueAnimator.ofInt(size, maxSize);
                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int width = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.leftMargin = oldX - Math.round((width - size) / 2f);
                            bubble.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(widthAnimator);

                final ValueAnimator heightAnimator = ValueAnimator.ofInt(oldSize, maxSize2);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int height = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
                            layoutParams.height = height;
                            layoutParams.topMargin = oldY - Math.round((height - oldSize) / 2f);
                            bubble.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(heightAnimator);

                final AnimatorSet rootAnimator = new AnimatorSet();
                rootAnimator.playTogether(animators);
                rootAnimator.setDuration(250);
                rootAnimator.setInterpolator(new DecelerateInterpolator());
                rootAnimator.addListener(new Animator.AnimatorListener() {
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationStart(final Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        if (!cancelled) {
                            soundAnimators.remove(bubble);
                            // Removal happens only after a fade that was not cancelled.
                            container.removeView(bubble);
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animator) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animator) {

                    }
                });
                soundAnimators.put(bubble, rootAnimator);
                rootAnimator.start();
            }
        }

        // This may drop bubbles that cannot be placed, so the loop below sees only those still
        // tracked.
        computeSoundLayout();

        for (final SoundOverlay bubble : soundBubbles) {
            // computeSoundLayout writes a soundMoved entry for every bubble it keeps, so this
            // unboxing never meets null.
            if (soundMoved.get(bubble)) {
                bubble.stopAnimations();
                final Animator old = soundAnimators.remove(bubble);
                if (old != null) {
                    old.cancel();
                }
                final Placement placement = soundPlacements.get(bubble);
                final List<Animator> animators = new ArrayList<Animator>();
                if (bubble.getParent() == null) {
                    bubble.setAlpha(0);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.leftMargin = placement.x;
                    layoutParams.topMargin = placement.y;
                    // Appended last, so a new bubble draws above every tile.
                    container.addView(bubble, layoutParams);
                }
                final float alpha = bubble.getAlpha();
                if (alpha < 1) {
                    animators.add(ObjectAnimator.ofFloat(bubble, "alpha", alpha, 1));
                }
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();

                final ValueAnimator xAnimator = ValueAnimator.ofInt(layoutParams.leftMargin, placement.x);
                xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int x = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
                            layoutParams.leftMargin = x + Math.round((placement.size - layoutParams.width) / 2f);
                            bubble.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(xAnimator);

                final ValueAnimator yAnimator = ValueAnimator.ofInt(layoutParams.topMargin, placement.y);
                yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int y = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
                            layoutParams.topMargin = y + Math.round((placement.size - layoutParams.height) / 2f);
                            bubble.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(yAnimator);

                final ValueAnimator widthAnimator = ValueAnimator.ofInt(layoutParams.width, placement.size);
                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int width = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
                            layoutParams.width = width;
                            bubble.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(widthAnimator);

                final ValueAnimator heightAnimator = ValueAnimator.ofInt(layoutParams.height, placement.size);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        if (valueAnimator.isRunning()) {
                            final int height = (Integer) valueAnimator.getAnimatedValue();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
                            layoutParams.height = height;
                            bubble.setLayoutParams(layoutParams);
                        }
                    }
                });
                animators.add(heightAnimator);

                final AnimatorSet rootAnimator = new AnimatorSet();
                rootAnimator.playTogether(animators);
                rootAnimator.setDuration(250);
                rootAnimator.setInterpolator(new DecelerateInterpolator());
                rootAnimator.addListener(new Animator.AnimatorListener() {
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationStart(final Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        if (!cancelled) {
                            soundAnimators.remove(bubble);
                            bubble.startAnimations();
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animator) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animator) {

                    }
                });
                soundAnimators.put(bubble, rootAnimator);
                rootAnimator.start();
            }
        }
    }

    /**
     * Computes square slots in a portrait frame and swaps x and y back for landscape. Each tile is
     * at most half the width and fits the frame's height. Only the first four tiles get a slot.
     */
    private void computeTileLayout() {
        final Resources res = getResources();
        final boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Positions are computed for a portrait area; in landscape the axes are swapped.
        float fullWidth;
        float fullHeight;
        if (landscape) {
            fullWidth = container.getHeight();
            fullHeight = container.getWidth();
        } else {
            fullWidth = container.getWidth();
            fullHeight = container.getHeight();
        }

        Placement[] placements;
        final int count = tiles.size();
        if (count != 0 && fullWidth > 0 && fullHeight > 0) {
            float tileSize;
            float placeStartX;
            float placeStartY;
            float placeActualX;
            float placeActualY;
            int tileSizeInt;
            int placeActualXInt;
            int placeActualYInt;
            float gapX;
            float gapY;
            float placeOffsetX;
            float placeOffsetY;

            // One tile, centred. For a 1080x1920 frame the size is min(960, 540) = 540, at x 270
            // and y 690.
            if (count == 1) {
                tileSize = fullWidth;
                tileSize = Math.min(tileSize, fullHeight / 2);
                tileSize = Math.min(tileSize, fullWidth * 0.5f);

                tileSizeInt = Math.round(tileSize);

                placeActualXInt = Math.round((fullWidth - tileSize) / 2);
                placeActualYInt = Math.round((fullHeight - tileSize) / 2);

                placements = new Placement[]{new Placement()};
                placements[0].size = tileSizeInt;
                if (landscape) {
                    placements[0].x = placeActualYInt;
                    placements[0].y = placeActualXInt;
                } else {
                    placements[0].x = placeActualXInt;
                    placements[0].y = placeActualYInt;
                }
            } else if (count == 2) {
                // Two tiles, each centred in one half of the height. For 1080x1920 the gap is 960
                // and the size 540, giving x 270 and y values 210 and 1170.
                tileSize = fullWidth;
                gapY = fullHeight / 2;
                gapX = gapY;
                tileSize = Math.min(tileSize, gapX);
                tileSize = Math.min(tileSize, fullWidth * 0.5f);

                tileSizeInt = Math.round(tileSize);

                placeActualXInt = Math.round((fullWidth - tileSize) / 2);

                placeOffsetX = (gapX - tileSize) / 2;

                placeActualYInt = Math.round(placeOffsetX);

                placements = new Placement[2];

                placements[0] = new Placement();
                placements[0].size = tileSizeInt;
                if (landscape) {
                    placements[0].x = placeActualYInt;
                    placements[0].y = placeActualXInt;
                } else {
                    placements[0].x = placeActualXInt;
                    placements[0].y = placeActualYInt;
                }
                placeActualYInt = Math.round(gapX + placeOffsetX);

                placements[1] = new Placement();
                placements[1].size = tileSizeInt;
                if (landscape) {
                    placements[1].x = placeActualYInt;
                    placements[1].y = placeActualXInt;
                } else {
                    placements[1].x = placeActualXInt;
                    placements[1].y = placeActualYInt;
                }
            } else if (count == 3) {
                // Three tiles in a zigzag column: the rows overlap by 5% and three of them span
                // 2.9 sizes. For 1080x1920 the size is 540 and both steps are 513; tiles 0 and 2
                // go at x 527 and tile 1 at x 14, with y values 177, 690 and 1203.
                tileSize = fullWidth / 1.95f;
                gapY = fullHeight / 2.9f;
                tileSize = Math.min(tileSize, gapY);
                tileSize = Math.min(tileSize, fullWidth * 0.5f);

                tileSizeInt = Math.round(tileSize);

                placeStartX = (fullWidth - tileSize * 1.95f) / 2;
                placeStartY = (fullHeight - tileSize * 2.9f) / 2;
                placeOffsetX = (tileSize * 1.95f) - tileSize;
                placeOffsetY = tileSize * 0.95f;

                placements = new Placement[3];
                for (int i = 0; i < 3; ++i) {
                    placeActualX = i % 2 == 0 ? placeStartX + placeOffsetX : placeStartX;
                    placeActualY = placeStartY + i * placeOffsetY;

                    placeActualXInt = Math.round(placeActualX);
                    placeActualYInt = Math.round(placeActualY);

                    placements[i] = new Placement();
                    placements[i].size = tileSizeInt;
                    if (landscape) {
                        placements[i].x = placeActualYInt;
                        placements[i].y = placeActualXInt;
                    } else {
                        placements[i].x = placeActualXInt;
                        placements[i].y = placeActualYInt;
                    }
                }
            } else {
                // Four or more tiles use four zigzag rows spanning 3.85 sizes, with even indexes
                // on the left. For 1080x1920 the size is 499, x is 54 or 528, and y values are 0,
                // 474, 948 and 1421.
                tileSize = fullWidth / 1.95f;
                gapY = fullHeight / 3.85f;
                tileSize = Math.min(tileSize, gapY);
                tileSize = Math.min(tileSize, fullWidth * 0.5f);

                tileSizeInt = Math.round(tileSize);

                placeStartX = (fullWidth - tileSize * 1.95f) / 2;
                placeStartY = (fullHeight - tileSize * 3.85f) / 2;
                placeOffsetX = (tileSize * 1.95f) - tileSize;
                placeOffsetY = tileSize * 0.95f;

                placements = new Placement[4];
                for (int i = 0; i < 4; ++i) {
                    placeActualX = i % 2 == 0 ? placeStartX : placeStartX + placeOffsetX;
                    placeActualY = placeStartY + i * placeOffsetY;

                    placeActualXInt = Math.round(placeActualX);
                    placeActualYInt = Math.round(placeActualY);

                    placements[i] = new Placement();
                    placements[i].size = tileSizeInt;
                    if (landscape) {
                        placements[i].x = placeActualYInt;
                        placements[i].y = placeActualXInt;
                    } else {
                        placements[i].x = placeActualXInt;
                        placements[i].y = placeActualYInt;
                    }
                }
            }
        } else {
            // No tiles or no area yields no slots, so every tileMoved entry stays as it was.
            placements = new Placement[0];
        }

        // Equal placements keep moved false, so unchanged tiles are not animated again. Tiles past
        // the fourth get no entry and their flags are left unchanged.
        for (int n = 0; n < placements.length; ++n) {
            final VideoOverlay tile = tiles.get(n);
            final Placement existing = tilePlacements.get(tile);
            if (existing != null && existing.equals(placements[n])) {
                tileMoved.put(tile, false);
            } else {
                tilePlacements.put(tile, placements[n]);
                tileMoved.put(tile, true);
            }
        }
    }

    /**
     * Keeps each bubble whose placement still fits the area and stays clear of every tile. The
     * others get random positions that are at least one margin from tiles and two margins from
     * other bubbles. A bubble with no free spot is dropped and its sound requeued.
     */
    private void computeSoundLayout() {
        final Resources res = getResources();
        final float margins = res.getDimension(R.dimen.toktv_videoconference_sound_margin);
        // Unlike tiles, bubble positions use the container's own axes and leave one margin on each
        // side.
        final float areaWidth = container.getWidth() - margins * 2;
        final float areaHeight = container.getHeight() - margins * 2;
        final float size = res.getDimension(R.dimen.toktv_videoconference_sound_side);

        final List<SoundOverlay> move = new ArrayList<SoundOverlay>();

        for (final SoundOverlay bubble : soundBubbles) {
            final Placement placement = soundPlacements.get(bubble);

            boolean moveBubble = false;
            check:
            {
                if (placement != null) {
                    // The right edge passes the container width minus one margin.
                    if (placement.x - margins + placement.size > areaWidth) {
                        moveBubble = true;
                        break check;
                    }

                    if (placement.y - margins + placement.size > areaHeight) {
                        moveBubble = true;
                        break check;
                    }

                    // Tile placements are already in screen axes, so they compare directly against
                    // bubble placements.
                    for (final Placement existing : tilePlacements.values()) {
                        final int dist = distance(placement, existing);
                        if (dist < margins) {
                            moveBubble = true;
                            break check;
                        }
                    }
                } else {
                    // A bubble that has never been placed always needs a position.
                    moveBubble = true;
                }
            }

            if (moveBubble) {
                // The old position is dropped so a bubble being moved does not collide with its
                // own former spot.
                soundPlacements.remove(bubble);
                soundMoved.put(bubble, true);
                move.add(bubble);
            } else {
                soundMoved.put(bubble, false);
            }
        }

        // Random positions are tried until one is clear; the attempt budget is shared by all bubbles.
        int attempts = 0;
        for (final SoundOverlay bubble : move) {
            Placement placement = new Placement();
            placement.size = Math.round(size);

            while (true) {
                // Each coordinate lies between margins and margins plus the area size minus the
                // bubble side, which keeps the whole bubble inside the area.
                placement.x = (int) (margins + Math.round((areaWidth - size) * Math.random()));
                placement.y = (int) (margins + Math.round((areaHeight - size) * Math.random()));

                boolean clear = true;
                check:
                {
                    for (final Placement existing : tilePlacements.values()) {
                        final int dist = distance(placement, existing);
                        if (dist < margins) {
                            clear = false;
                            break check;
                        }
                    }
                    for (final Placement existing : soundPlacements.values()) {
                        final int dist = distance(placement, existing);
                        // Bubbles placed earlier in this loop count too, so new bubbles also avoid
                        // each other.
                        if (dist < margins * 2) {
                            clear = false;
                            break check;
                        }
                    }
                }
                if (clear) {
                    break;
                }

                // The 200 attempts are shared by all bubbles in one call. Once they are used up,
                // each later bubble gets a single random try before it is dropped.
                if (++attempts >= 200) {
                    placement = null;
                    break;
                }
            }
            // When no free spot is found, the bubble loses its tracking, its expiry is cancelled
            // and its sound is requeued, the same as in retireSoundBubble.
            if (placement != null) {
                soundPlacements.put(bubble, placement);
            } else {
                soundBubbles.remove(bubble);
                soundPlacements.remove(bubble);
                soundMoved.remove(bubble);
                final Runnable runnable = soundTimeouts.remove(bubble);
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }

                final SoundPreloader.SoundEntry entry = bubble.getItem();
                if (entry == pinnedSound) {
                    pendingSounds.add(0, entry);
                } else {
                    pendingSounds.add(entry);
                }
            }
        }
    }

    /**
     * Gap between the circles inscribed in two squares: the distance between centres minus both
     * radii, negative when they overlap. Two 100 px squares at x 0 and x 150 on one row are 50
     * apart.
     */
    private int distance(final Placement a, final Placement b) {
        final float rA = a.size / 2f;
        final float rB = b.size / 2f;
        final float aX = a.x + rA;
        final float bX = b.x + rB;
        final float aY = a.y + rA;
        final float bY = b.y + rB;
        return (int) Math.round(Math.sqrt(Math.pow(bX - aX, 2) + Math.pow(bY - aY, 2)) - rA - rB);
    }

    /**
     * Set on the first non-zero size and never cleared afterwards.
     */
    private boolean layoutReady = false;
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            final int width = right - left;
            final int height = bottom - top;
            final int oldWidth = oldRight - oldLeft;
            final int oldHeight = oldBottom - oldTop;
            // A zero-sized pass is ignored, so the layouts never run on an empty area.
            if (width > 0 && height > 0) {
                layoutReady = true;
                if (width != oldWidth || height != oldHeight) {
                    if (resumed) {
                        // Posting defers the relayout until after the current layout pass, and it
                        // happens only when the size changed.
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                layoutTiles();
                                layoutSoundBubbles();
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Square slot given by side length and top-left corner in container pixels. Value equality
     * lets computeTileLayout tell whether a tile's slot changed.
     */
    private static class Placement {

        private int size;
        private int x;
        private int y;

        /**
         * Two placements are equal only when size, x and y all match; hashCode uses the same three
         * fields.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final Placement placement = (Placement) obj;

            if (size != placement.size) {
                return false;
            }
            if (x != placement.x) {
                return false;
            }
            if (y != placement.y) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = size;
            result = 31 * result + x;
            result = 31 * result + y;
            return result;
        }
    }

    /**
     * Routes conference events to the activity: video add and remove go through the join and leave
     * handlers, and a conference end closes the screen.
     */
    private class ConferenceCallbacks extends ConferenceManager.ConferenceListenerAdapter {

        @Override
        public void onVideoAdded(final User user, final View view) {
            VideoConferenceActivity.this.onUserJoined(user, view);
        }

        @Override
        public void onVideoRemoved(final User user, final View view) {
            VideoConferenceActivity.this.onUserLeft(user, view);
        }

        @Override
        public void onTalkStarted() {
            // Starts the bar only once per session and only while resumed and active. The null
            // check covers a self tile that has not been created.
            if (resumed && conferenceActive && !publishing) {
                publishing = true;
                if (selfTile != null) {
                    selfTile.animateHorizontal(false);
                }
                startProgress();
            }
        }

        @Override
        public void onConferenceEnded() {
            // A conference that ends also closes this screen, and its onStop then tears down the
            // remaining state.
            finishActivity();
        }
    }
}
