/*
 * Lays a full-screen layer over an activity's content: a floating button that slides up a panel
 * (social carousel, recent-contacts bar, call controls), with an overpanel above it for banner
 * ads, video ads and group-photo previews. The constructor inflates and attaches the views.
 * start() registers listeners with the session, chat, conference, ads and photo managers and posts
 * a first refresh; stop() removes them. Every move is serialised by runExclusive and releaseLock
 * on the animating flag. Targets are computed into Bounds before being applied or animated to, and
 * the adBusy flag lets only one ad or photo occupy the overpanel at a time.
 */
package tv.tok;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tv.tok.ads.AdDetails;
import tv.tok.ads.AdsManager;
import tv.tok.ads.PendingAd;
import tv.tok.ads.AdDetails.BannerAdDetails;
import tv.tok.ads.AdDetails.VideoAdDetails;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.conference.ConferenceManager;
import tv.tok.image.GroupPhotoManager;
import tv.tok.net.HttpBitmapLoader;
import tv.tok.onboarding.ActionHighlighter;
import tv.tok.onboarding.OnboardingState;
import tv.tok.permission.PermissionHelper;
import tv.tok.recent.RecentList;
import tv.tok.session.UserSession;
import tv.tok.sound.SoundPlayer;
import tv.tok.ui.chat.ChatActivity;
import tv.tok.ui.main.MainActivity;
import tv.tok.ui.web.WebActivity;
import tv.tok.user.InvalidJidException;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.ColorResolver;
import tv.tok.util.OrientationIntents;
import tv.tok.util.StringUtils2;
import tv.tok.util.Vibration;
import tv.tok.view.Carousel;
import tv.tok.view.ImageView;
import tv.tok.view.PictureButtonView;
import tv.tok.view.RecentListBar;
import tv.tok.view.ScrollView;
import tv.tok.view.VideoAdView;
import tv.tok.view.anim.AnimationGroup;
import tv.tok.view.anim.FadeIn;
import tv.tok.view.anim.FadeOut;
import tv.tok.view.anim.Move;
import tv.tok.view.anim.PopIn;
import tv.tok.view.anim.PopOut;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.logadvertising.LogAdvertisingRequest;

/**
 * Views are created, attached and changed from the main thread; work from other threads reaches it
 * through post, postDelayed or mainHandler.
 */
@SuppressLint("ViewConstructor")
class OverlayView extends FrameLayout
{
    /**
     * Used only for the error logs written while handling the launch intent and while ending a
     * call before logout.
     */
    private static final String TAG = AppGlobals.logTag + ".TokTvOverlay";

    private Activity activity;
    private boolean landscape;
    /**
     * Covers every size class at or above LARGE, so XLARGE screens count too; together with
     * landscape it picks the fixed ad width and keeps the panel still when call controls appear.
     */
    private boolean largeScreen;
    /**
     * When true, any unread message keeps the button visible for as long as the count stays above
     * zero.
     */
    private boolean forceBadgeVisible;
    /**
     * Number of seconds the button stays visible after the unread count rises; zero or less
     * disables the timer.
     */
    private int badgeTimeout;
    /**
     * True from a rise in the unread count until badgeTimeoutRunnable fires; read by
     * shouldShowButton.
     */
    private boolean badgeTimerActive;
    /**
     * Set by start() and cleared by stop(); when false, visibility changes are applied without
     * fades, and sounds and follow-up ads are skipped.
     */
    private boolean attached;
    /**
     * Hides the button through shouldShowButton until start() clears it.
     */
    private boolean suspended;

    /**
     * Lock flag for animations; reads and writes happen inside synchronized(pendingTasks), with
     * pendingTasks serving as the monitor.
     */
    private boolean animating;
    /**
     * First-in first-out queue of animation tasks that arrived while the lock was held;
     * releaseLock posts them one at a time.
     */
    private final List<Runnable> pendingTasks;

    /**
     * True while an ad or group photo is being shown, so shouldShowButton keeps the button on
     * screen above it.
     */
    private boolean highlighted;
    /**
     * True from an open or close request until its animation ends, so the button stays visible
     * while it moves.
     */
    private boolean panelToggling;
    private boolean panelOpen;
    /**
     * True while a friend's picture replaces the button icon; a second notification is dropped
     * until the first one ends.
     */
    private boolean notifying;
    /**
     * Call state last seen by updateCallState, so call controls are shown or hidden only when that
     * state changes.
     */
    private boolean callActive;
    private boolean overpanelShown;
    /**
     * Shared by banner ads, video ads and group photos; whichever finds it set retries after one
     * second.
     */
    private boolean adBusy;
    /**
     * When non-null, a tap on the button runs this action, which closes the current ad, instead of
     * toggling the panel.
     */
    private Runnable adTapAction;

    /**
     * Vertical gap kept between the raised button and the panel or overpanel beneath it.
     */
    private float buttonMargin;

    /**
     * Non-null only while a dialog is up, so repeated showProgress calls create a single dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Each listener is kept in a field so that stop() can remove the same instance that start()
     * registered.
     */
    private final ActivityTracker.Listener registrationListener = new RegistrationListener();
    private AdsManager.Listener adQueueListener;
    private UserSession.StateListener userListener;
    private ChatChangeListener chatListener;
    private ConferenceManager.ConferenceListener conferenceListener;
    private GroupPhotoManager.PhotoListener groupPhotoListener;

    private ActivityTracker registrationManager;
    /**
     * Ads announced by AdsManager and not yet shown; guarded by its own monitor because showNextAd
     * removes from it.
     */
    private final List<PendingAd> adQueue;
    /**
     * Size of the scroller area taken from its layout callback; every other Bounds is derived from
     * it.
     */
    private Bounds overlayBounds;
    /**
     * Target positions written by updateBounds and read by applyBounds and the animate* methods.
     */
    private Bounds buttonBounds;
    private Bounds panelBounds;
    private Bounds overpanelBounds;
    /**
     * Total unread messages from the latest updateBadge call; compared with the new total to
     * detect a rise.
     */
    private int unreadCount;

    /**
     * Created on the first rise and reused afterwards, so a later rise can cancel the pending
     * timeout and restart it.
     */
    private Runnable badgeTimeoutRunnable;
    /**
     * The video ad currently loaded or playing; set to null once its hide action has removed it
     * from the overpanel.
     */
    private VideoAdView adView;

    // Views
    private View placeholder;
    private RelativeLayout button;
    private ActionHighlighter highlighter;
    private View background;
    /**
     * Its children are dropped and re-inflated on rotation, so carousel, recentListBar,
     * callControls, muteMicButton and videoButton are replaced each time.
     */
    private FrameLayout panel;
    private RelativeLayout overpanel;
    private RelativeLayout scrollable;
    private ScrollView scroller;
    private RecentListBar recentListBar;
    private Carousel carousel;
    private ImageView muteMicButton;
    private ImageView videoButton;
    private View callControls;

    /**
     * Shared by all instances; carries the badge timeout and progress-dialog calls made off the
     * main thread.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // throttles friend notifications across overlay instances
    private static long lastPopupTime;

    public OverlayView(Activity activity)
    {
        // The activity supplies the context and is the window the overlay is later added to.
        super(activity);
        this.activity = activity;

        final Resources res = getResources();
        final Configuration config = res.getConfiguration();
        // Kept so that the scroller's layout callback can detect a rotation by comparing it with
        // the current configuration.
        landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Masking isolates the size class bits; e.g. an XLARGE layout compares as greater than
        // LARGE, so largeScreen becomes true.
        largeScreen = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        forceBadgeVisible = res.getBoolean(R.bool.toktv_force_button_visibility_when_unread_messages);
        badgeTimeout = res.getInteger(R.integer.toktv_button_visibility_when_unread_messages_timeout);
        badgeTimerActive = false;
        attached = false;
        suspended = false;
        animating = false;
        pendingTasks = new ArrayList<Runnable>();
        highlighted = false;
        panelToggling = false;
        panelOpen = false;
        notifying = false;
        callActive = false;
        overpanelShown = false;
        adBusy = false;
        adTapAction = null;
        adQueue = new ArrayList<PendingAd>();
        // Listeners are created here but registered only in start(), so a constructed but
        // unstarted overlay receives no events.
        userListener = new UserListener();
        unreadCount = 0;
        chatListener = new ChatChangeListener();
        conferenceListener = new ConferenceListener();
        groupPhotoListener = new GroupPhotoListener();
        registrationManager = ActivityTracker.getInstance();
        adQueueListener = new AdQueueListener();

        // inflate view
        LayoutInflater.from(this.activity).inflate(R.layout.toktv_overlay, this, true);
        applyOverlayPadding();

        // closed-button placeholder
        placeholder = findViewById(R.id.toktv_button_closed_placeholder);
        // The invisible placeholder marks where the closed button sits; layoutButton gives it
        // alignment rules and padding, and updateButtonBounds reads them.
        layoutButton(placeholder);

        // button
        button = (RelativeLayout) findViewById(R.id.toktv_button);
        styleButton(button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While an ad is showing, the tap closes the ad instead of toggling the panel; the
                // action is posted to run after the click returns.
                if (adTapAction != null)
                {
                    post(adTapAction);
                }
                else
                {
                    // The event value is 1 when a friend notification is on the button and 0
                    // otherwise.
                    TokTvAnalyticsHelper.trackEvent(OverlayView.this.activity, "User", "Social Button", "Tap",
                            notifying ? 1L : 0L);

                    togglePanel();
                }
            }
        });
        // Kept hidden until refresh() decides from shouldShowButton whether it may appear.
        button.setVisibility(INVISIBLE);
        buttonMargin = res.getDimension(R.dimen.toktv_button_def_margin);

        // button highlighter
        highlighter = (ActionHighlighter) button.findViewById(R.id.toktv_button_highlighter);

        // background
        background = findViewById(R.id.toktv_background);
        background.setVisibility(INVISIBLE);

        // panel
        panel = (FrameLayout) findViewById(R.id.toktv_panel);
        panel.setVisibility(INVISIBLE);
        // Fills the panel with its content and wires the carousel, recent list and call controls.
        inflatePanel();

        // overpanel (contains the ads and the group photo)
        overpanel = (RelativeLayout) findViewById(R.id.toktv_overpanel_area);
        // Left visible here; refresh() later hides it through setViewVisible while overpanelShown
        // is false.
        overpanel.setVisibility(VISIBLE);

        // bounds for animations
        overlayBounds = new Bounds(0, 0, 0, 0);

        // scroller
        scrollable = (RelativeLayout) findViewById(R.id.toktv_scrollable);
        // Taps on the area around the open panel close it, but not while an animation holds the
        // lock.
        scrollable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (panelOpen && !animating)
                {
                    closePanel();
                }
            }
        });
        // Not clickable while the panel is closed, so taps on that area fall through; animateOpen
        // and animateClose toggle it.
        scrollable.setClickable(false);

        scroller = (ScrollView) findViewById(R.id.toktv_scroller);
        scroller.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                boolean forceUpdate = false;

                // on rotation, inflate the appropriate panel
                final Configuration config = res.getConfiguration();
                // Rotation is detected only while attached; the new orientation is stored first so
                // the check fires once per change.
                if (landscape != (config.orientation == Configuration.ORIENTATION_LANDSCAPE) && attached)
                {
                    landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
                    // The old panel content is dropped and replaced with the layout for the new
                    // orientation.
                    panel.setVisibility(INVISIBLE);
                    panel.removeAllViews();
                    inflatePanel();
                    // A video ad already in the overpanel is resized to the rule used when it was
                    // added: fixed ad width in landscape or on large screens, full width
                    // otherwise.
                    if (adView != null) {
                        RelativeLayout.LayoutParams param;
                        if (landscape || largeScreen) {
                            param = new RelativeLayout.LayoutParams(
                                    Math.round(res.getDimension(R.dimen.toktv_ad_width)),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        param.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adView.setLayoutParams(param);
                    }
                    // Posted so the fresh panel children are filled with the recent list, call
                    // state and visibility only after the current layout pass.
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateRecentList();
                            updateCallState();
                            refresh();

                            if (panelOpen)
                            {
                                showOnboarding();
                            }
                        }
                    });
                    // A rotation forces the bounds update below even if the scroller happened to
                    // keep the same edges.
                    forceUpdate = true;
                }

                // we need to set the overlay bounds, but we need to run them after the onLayout has really completed
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom || forceUpdate)
                {
                    // E.g. a scroller laid out from (0,0) to (1080,1920) gives overlayBounds of
                    // width 1080 and height 1920.
                    overlayBounds = new Bounds(0, 0, right - left, bottom - top);
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Positions are not touched during an animation; releaseLock
                            // recomputes and applies them when the animation ends.
                            synchronized (pendingTasks)
                            {
                                if (!animating)
                                {
                                    updateBounds();
                                    applyBounds();
                                }
                            }
                        }
                    });
                }
            }
        });
        // While the panel is closed the scroller lets touches pass to the content below.
        scroller.setTouchTraversable(true);

        // hide overlay
        setVisibility(INVISIBLE);

        // Added on top of the activity's existing content with full width and height.
        this.activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called from the constructor on an empty panel and from the rotation handler after
     * removeAllViews, so each child exists only once.
     */
    private void inflatePanel()
    {
        activity.getLayoutInflater().inflate(R.layout.toktv_overlay_panel, panel, true);

        // carousel
        carousel = (Carousel) panel.findViewById(R.id.toktv_carousel);
        carousel.setListener(new Carousel.CarouselListener()
        {
            @Override
            public void onItemSelected(String tag)
            {
                // A selected carousel item is sent as a conference action; a tap on the carousel
                // background starts the group photo flow.
                playSocial(tag);
            }

            @Override
            public void onBackgroundTap()
            {
                takePhoto();
            }

            @Override
            public void onTouchIntercepted()
            {
            }
        });

        // recent list
        recentListBar = (RecentListBar) panel.findViewById(R.id.toktv_recentlistbar);
        recentListBar.setListener(new RecentListListener());

        // call controls
        callControls = panel.findViewById(R.id.toktv_call_controls);
        // Restores the call controls' visibility after re-inflation from the recorded call state.
        callControls.setVisibility(callActive ? VISIBLE : GONE);
        callControls.findViewById(R.id.toktv_closecall).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The progress dialog stays up until the end-conference callback answers, either
                // way.
                showProgress();
                ConferenceManager.endConference(activity, ConferenceManager.EndConferenceReason.HANGUP,
                        new ConferenceManager.ConferenceEndCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                hideProgress();
                            }

                            @Override
                            public void onFailure(Exception e)
                            {
                                hideProgress();
                                Toast.makeText(activity, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        muteMicButton = (ImageView) callControls.findViewById(R.id.toktv_mutemic);
        muteMicButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The branch depends on ConferenceManager.isSessionConnected(), not on the
                // button's current look: the connected branch enables audio and shows the plain
                // mic, the other disables audio and shows the muted mic.
                if (ConferenceManager.isSessionConnected())
                {
                    ConferenceManager.setAudioEnabled(true);
                    muteMicButton.setBackgroundResource(R.drawable.toktv_action_mic_bg);
                    muteMicButton.setTokTvColorFilter(ColorResolver.getColor(activity, R.color.toktv_action_mic_fg));
                    muteMicButton.setImageResource(R.drawable.toktv_action_mic);
                }
                else
                {
                    ConferenceManager.setAudioEnabled(false);
                    muteMicButton.setBackgroundResource(R.drawable.toktv_action_mic_muted_bg);
                    muteMicButton.setTokTvColorFilter(ColorResolver.getColor(activity, R.color.toktv_action_mic_muted_fg));
                    muteMicButton.setImageResource(R.drawable.toktv_action_mic_muted);
                }
            }
        });

        videoButton = (ImageView) callControls.findViewById(R.id.toktv_video);
        videoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Vibrator) activity.getSystemService("vibrator")).vibrate(new long[]{0L, 1000L}, -1);
                // After a vibration pattern of no delay and 1000 ms on, with -1 meaning no repeat,
                // video publishing is started with false as its flag.
                ConferenceManager.startVideoPublish(activity, false);
            }
        });
    }

    /* ACTIVITY LIFE CYCLE */

    public void onResumed()
    {
    }

    public void start()
    {
        // The registration listener is added before attach so the tracker's events for this
        // activity are not missed.
        registrationManager.addListener(registrationListener);
        registrationManager.attach(activity, true);
        UserManager.addOnlineListener(new UserManager.OnlineListener()
        {
            @Override
            public void onOnlineChanged(User user, boolean online)
            {
                // Only users whose friend status is BOTH trigger a notification when they come
                // online.
                if (online && User.FriendStatus.BOTH.equals(user.getFriendStatus()))
                {
                    showFriendNotification(user);
                }
            }
        });
        TokTvClient.getInstance().addOverlay(this);
        OnboardingState.getInstance().load(activity);
        UserSession.addListener(userListener, false);
        AdsManager.getInstance().setListener(adQueueListener);
        ChatManager.addGlobalListener(chatListener);
        ConferenceManager.addListener(conferenceListener, false);
        GroupPhotoManager.addListener(groupPhotoListener);
        // Set before the post below so the posted refresh and the listener callbacks already see
        // the overlay as attached.
        attached = true;
        suspended = false;

        // Posted to run on the main thread after start() returns, bringing every view up to date
        // with the managers' current state.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                updateBadge();
                updateRecentList();
                updateCallState();
                refresh();

                if (panelOpen)
                {
                    showOnboarding();
                }

                // Shows ads queued while the overlay was stopped, then resumes any queued
                // animation, then acts on an action passed with the launching intent.
                showNextAd();
                runNextPending();
                handleLaunchIntent();
            }
        });
    }

    public void stop()
    {
        // Cleared first so callbacks still in flight skip sounds, fades and follow-up ads.
        attached = false;

        // release the video advertising view
        if (adView != null)
        {
            // The video view is released but stays in adView; its hide action or the rotation
            // handler may still use it.
            adView.release();
        }

        // Removal mirrors start(), using the same listener instances held in the fields.
        ConferenceManager.removeListener(conferenceListener);
        ChatManager.removeGlobalListener(chatListener);
        GroupPhotoManager.removeListener(groupPhotoListener);
        AdsManager.getInstance().removeListener(adQueueListener);
        UserSession.removeListener(userListener);
        registrationManager.detach(activity);
        registrationManager.removeListener(registrationListener);

        TokTvClient.getInstance().removeOverlay(this);

        OnboardingState.getInstance().touchLoadTime();
    }

    /**
     * Returns true when the back press is consumed; while an animation runs it returns false,
     * leaving the activity to handle back.
     */
    public boolean handleBackPressed()
    {
        if (!animating)
        {
            if (panelOpen)
            {
                // The first press clears a selection in the recent list if there is one; only a
                // press with nothing selected closes the panel.
                if (!recentListBar.dismissSelection())
                {
                    closePanel();
                }

                return true;
            }
            else
            {
                // Return false so Android performs normal back action
                return false;
            }
        }

        return false;
    }

    /**
     * Returns true for the two request codes handled here; other codes are left to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // This code is consumed with no further work.
        if (requestCode == 4201)
        {
            return true;
        }
        else if (requestCode == 4202)
        {
            // This code's result goes to PermissionHelper.
            PermissionHelper.handleActivityResult(resultCode, data);
            return true;
        }

        return false;
    }

    /**
     * Sets suspended only when the overlay is not attached; start() clears it again, and refresh()
     * then hides the button.
     */
    void suspend()
    {
        if (!attached)
        {
            suspended = true;
            refresh();
        }
    }

    /* BUTTON POSITIONING */

    private boolean shouldShowButton()
    {
        // Visible unless suspended, when any holds: the global setting, a panel moving or open,
        // the overpanel up, unread messages with forced visibility or a running timer, a
        // conference, or an ad or photo on show. E.g. setting off, 2 unread, timer running gives
        // true; once the timer runs out, false.
        return !suspended && (TokTv.getButtonVisibility() || panelToggling || panelOpen || overpanelShown || (unreadCount > 0 && (forceBadgeVisible || badgeTimerActive)) || ConferenceManager.isInConference() || highlighted);
    }

    private void setHighlighted(boolean highlighted)
    {
        // Acts only on a real change, and posts refresh so that visibility is recomputed after the
        // caller has finished its own updates.
        if (this.highlighted != highlighted)
        {
            this.highlighted = highlighted;
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    refresh();
                }
            });
        }
    }

    /**
     * Reads the overlay margin attributes from the TokTv_Overlay style and applies them as this
     * view's padding.
     */
    private void applyOverlayPadding()
    {
        final int[] toktvOverlayMargin = {
                R.attr.toktvOverlayMargin,
                R.attr.toktvOverlayMarginLeft,
                R.attr.toktvOverlayMarginTop,
                R.attr.toktvOverlayMarginRight,
                R.attr.toktvOverlayMarginBottom
        };
        TypedArray a = activity.obtainStyledAttributes(R.style.TokTv_Overlay, toktvOverlayMargin);
        // Each side falls back to the general margin; e.g. a general margin of 16 px with no left
        // value gives a left of 16 px.
        float toktvOverlayMarginF = Math.round(a.getDimension(0, 0));
        float toktvOverlayLeftMarginF = Math.round(a.getDimension(1, toktvOverlayMarginF));
        float toktvOverlayTopMarginF = Math.round(a.getDimension(2, toktvOverlayMarginF));
        float toktvOverlayRightMarginF = Math.round(a.getDimension(3, toktvOverlayMarginF));
        float toktvOverlayBottomMarginF = Math.round(a.getDimension(4, toktvOverlayMarginF));
        a.recycle();

        int[] forcedOverlayMargins = TokTv.getOverlayForcedMargins();
        // A forced margin of zero or more from TokTv overrides the style per side; e.g. forced
        // {-1, 40, -1, -1} changes only the top, to 40.
        setPadding(
                forcedOverlayMargins[0] >= 0 ? forcedOverlayMargins[0] : (int) toktvOverlayLeftMarginF,
                forcedOverlayMargins[1] >= 0 ? forcedOverlayMargins[1] : (int) toktvOverlayTopMarginF,
                forcedOverlayMargins[2] >= 0 ? forcedOverlayMargins[2] : (int) toktvOverlayRightMarginF,
                forcedOverlayMargins[3] >= 0 ? forcedOverlayMargins[3] : (int) toktvOverlayBottomMarginF);
    }

    /**
     * Posted so the padding is applied on the main thread in a later pass.
     */
    void resetPadding()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                applyOverlayPadding();
            }
        });
    }

    private void styleButton(View button)
    {
        // get the style
        final int[] toktvButtonStyleable = {
                R.attr.toktvButtonBackground,
                R.attr.toktvButtonIcon,
                R.attr.toktvButtonColorFilter
        };
        TypedArray a = activity.obtainStyledAttributes(R.style.TokTv_Button, toktvButtonStyleable);
        // ORing with 0xff000000 forces full alpha; without a value the background is opaque white.
        int toktvButtonBackground = a.getColor(0, 0xffffff) | 0xff000000;
        // Style 2 picks the second icon; any other value, including the default 1, picks the
        // first.
        int toktvButtonIcon = a.getInteger(1, 1);
        Integer toktvButtonColorFilter;
        // The color filter is optional; null means the icon is drawn without a filter.
        if (a.hasValue(2))
        {
            toktvButtonColorFilter = a.getColor(2, 0xffffff) | 0xff000000;
        }
        else
        {
            toktvButtonColorFilter = null;
        }
        a.recycle();

        // apply style
        GradientDrawable buttonBg = (GradientDrawable) ColorResolver.getDrawable(activity, R.drawable.toktv_button_bg);
        GradientDrawable buttonBorder = (GradientDrawable) ColorResolver.getDrawable(activity, R.drawable.toktv_button_border);
        buttonBg.setColor(toktvButtonBackground);
        // Relative luminance from the weighted red, green and blue channels; e.g. white gives 1.0,
        // so the border is dark translucent, while black gives 0.0 and a light translucent border.
        float y = ((toktvButtonBackground >> 16) & 0xff) / 255.0f * 0.213f +
                ((toktvButtonBackground >> 8) & 0xff) / 255.0f * 0.715f +
                (toktvButtonBackground & 0xff) / 255.0f * 0.072f;
        buttonBorder.setColor(y < 0.5f ? 0x33ffffff : 0x33000000);
        ((android.widget.ImageView) button.findViewById(R.id.toktv_button_border)).setImageDrawable(buttonBorder);
        ((android.widget.ImageView) button.findViewById(R.id.toktv_button_background)).setImageDrawable(buttonBg);

        android.widget.ImageView buttonIcon = (android.widget.ImageView) button.findViewById(R.id.toktv_button_icon);
        if (toktvButtonIcon == 2)
        {
            buttonIcon.setImageResource(R.drawable.toktv_button_style_2);
        }
        else
        {
            buttonIcon.setImageResource(R.drawable.toktv_button_style_1);
        }

        if (toktvButtonColorFilter != null)
        {
            // MULTIPLY tints the icon by the configured color.
            buttonIcon.setColorFilter(new PorterDuffColorFilter(toktvButtonColorFilter, PorterDuff.Mode.MULTIPLY));
        }
    }

    /**
     * Takes alignment and margins from the TokTv_Button style, with TokTv's forced values able to
     * override them.
     */
    private void layoutButton(View buttonClosed)
    {
        // get the positioning
        final int[] toktvButtonPositioning = {
                R.attr.toktvButtonPosition,
                R.attr.toktvButtonMargin,
                R.attr.toktvButtonMarginLeft,
                R.attr.toktvButtonMarginTop,
                R.attr.toktvButtonMarginRight,
                R.attr.toktvButtonMarginBottom
        };
        TypedArray a = activity.obtainStyledAttributes(R.style.TokTv_Button, toktvButtonPositioning);
        // low byte: horizontal position, second byte: vertical position (1 = start, 3 = end, otherwise centered)
        int toktvButtonPosition = a.getInteger(0, 770);
        float toktvButtonMarginF = Math.round(a.getDimension(1, 0));
        float toktvButtonLeftMarginF = Math.round(a.getDimension(2, toktvButtonMarginF));
        float toktvButtonTopMarginF = Math.round(a.getDimension(3, toktvButtonMarginF));
        float toktvButtonRightMarginF = Math.round(a.getDimension(4, toktvButtonMarginF));
        float toktvButtonBottomMarginF = Math.round(a.getDimension(5, toktvButtonMarginF));
        a.recycle();

        // apply positioning
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int hGravity = toktvButtonPosition & 0xff;
        int vGravity = (toktvButtonPosition & 0xff00) >> 8;
        final int[] forcedButtonPosition = TokTv.getButtonForcedPosition();
        // Forced positions override only when greater than zero, so zero or negative keeps the
        // style's value.
        if (forcedButtonPosition[0] > 0)
        {
            hGravity = forcedButtonPosition[0];
        }
        if (forcedButtonPosition[1] > 0)
        {
            vGravity = forcedButtonPosition[1];
        }
        switch (hGravity)
        {
            case 1:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 3:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
        }
        switch (vGravity)
        {
            case 1:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 3:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
        }
        int[] forcedButtonMargins = TokTv.getButtonForcedMargins();
        // Margins are applied as the placeholder's padding, which is why updateButtonBounds adds
        // getPaddingLeft and getPaddingTop to its position.
        buttonClosed.setPadding(
                forcedButtonMargins[0] >= 0 ? forcedButtonMargins[0] : (int) toktvButtonLeftMarginF,
                forcedButtonMargins[1] >= 0 ? forcedButtonMargins[1] : (int) toktvButtonTopMarginF,
                forcedButtonMargins[2] >= 0 ? forcedButtonMargins[2] : (int) toktvButtonRightMarginF,
                forcedButtonMargins[3] >= 0 ? forcedButtonMargins[3] : (int) toktvButtonBottomMarginF);
        buttonClosed.setLayoutParams(layoutParams);
    }

    /**
     * The first post re-lays out the placeholder; the second runs after that layout so
     * updateButtonBounds reads the new placeholder position.
     */
    void relayout()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                layoutButton(placeholder);
                // Skipped until updateBounds has run at least once, since the other Bounds would
                // still be null.
                if (panelBounds != null && overpanelBounds != null && buttonBounds != null)
                {
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateButtonBounds();
                            // Only the closed, idle button is snapped; in other states it will be
                            // placed by the next releaseLock or layout update.
                            if (!panelOpen && !overpanelShown && !animating)
                            {
                                applyBounds();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Order matters: the overpanel is placed above panelBounds.top, and the button above either of
     * them.
     */
    private void updateBounds()
    {
        updatePanelBounds();
        updateOverpanelBounds();
        updateButtonBounds();
    }

    private void updatePanelBounds()
    {
        float panelWidth = panel.getWidth();
        float panelHeight = panel.getHeight();

        // when opening the panel, the background will translate to the bottom
        float top = panelOpen ? overlayBounds.height - panelHeight : overlayBounds.height;
        panelBounds = new Bounds(0, top, panelWidth, panelHeight);
    }

    private void updateOverpanelBounds()
    {
        float overpanelWidth = overpanel.getWidth();
        float overpanelHeight = overpanel.getHeight();
        // The overpanel sits directly on top of the panel; e.g. a panel top of 1320 and an
        // overpanel 400 high give 920.
        float top = panelBounds.top - overpanelHeight;
        overpanelBounds = new Bounds(0, top, overpanelWidth, overpanelHeight);
    }

    private void updateButtonBounds()
    {
        float toktvButtonWidth = button.getWidth();
        float toktvButtonHeight = button.getHeight();
        float x;
        float y;
        // The overpanel case wins over an open panel, so the button stays above the ad even when
        // the panel is open.
        if (overpanelShown)
        {
            // when the overpanel is enabled, the button will be on top of it
            x = (overlayBounds.width - toktvButtonWidth) / 2;
            // Centered across the whole overlay; e.g. width 1080 and a 160 px button give x = 460.
            y = overpanelBounds.top - toktvButtonHeight - buttonMargin;
        }
        else if (panelOpen)
        {
            // when opening the panel, the button will translate on top of the background
            x = (scroller.getWidth() - toktvButtonWidth) / 2;
            y = panelBounds.top - toktvButtonHeight - buttonMargin;
        }
        else
        {
            // when closed the button is right at the place holder
            x = placeholder.getX() + placeholder.getPaddingLeft();
            y = placeholder.getY() + placeholder.getPaddingTop();
        }
        buttonBounds = new Bounds(x, y, toktvButtonWidth, toktvButtonHeight);
    }

    private void applyBounds()
    {
        panel.setX(panelBounds.left);
        panel.setY(panelBounds.top);
        overpanel.setX(overpanelBounds.left);
        overpanel.setY(overpanelBounds.top);
        button.setX(buttonBounds.left);
        button.setY(buttonBounds.top);
        // Also reveals the overlay the first time positions are known.
        setVisibility(VISIBLE);
    }

    /* FRIEND NOTIFICATIONS */

    private void showFriendNotification(User user)
    {
        // Skips when the button is not visible, during a conference, or when the user is not in
        // the recent list.
        if (!shouldShowButton())
        {
            return;
        }

        if (ConferenceManager.isInConference())
        {
            return;
        }

        if (!RecentList.containsUser(user))
        {
            return;
        }
        // E.g. a popup at 10000 ms sets lastPopupTime to 13000, and any call before then returns
        // at once; the stamp is taken even if a later check below bails.
        long now = SystemClock.elapsedRealtime();
        if (OverlayView.lastPopupTime > now)
        {
            return;
        }
        OverlayView.lastPopupTime = now + 3000;

        if (notifying)
        {
            return;
        }
        // Claimed before the picture is read, and released on each early return.
        notifying = true;
        String picturePath = user.getPicturePath();
        if (picturePath == null)
        {
            notifying = false;
            return;
        }

        final Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        if (bitmap == null)
        {
            notifying = false;
            return;
        }

        // The button's normal icon, swapped for the friend's picture and restored by the stop
        // runnable.
        final View handle = button.findViewById(R.id.toktv_button_handle);
        final PictureButtonView picture = new PictureButtonView(activity);
        final Runnable stop = new Runnable()
        {
            @Override
            public void run()
            {
                // Cross-fades back when the button is on screen; otherwise the icon is restored
                // and the picture removed without animation.
                if (button.getVisibility() == VISIBLE)
                {
                    AnimationGroup animations = new AnimationGroup();
                    animations.add(FadeIn.create(handle));
                    animations.add(FadeOut.create(picture));
                    animations.setListener(new AnimationGroup.Listener()
                    {
                        @Override
                        public void onFinished(AnimationGroup completedAnimations)
                        {
                            button.removeView(picture);
                            notifying = false;
                        }
                    });
                    animations.start();
                }
                else
                {
                    handle.setVisibility(VISIBLE);
                    button.removeView(picture);
                    notifying = false;
                }
            }
        };

        picture.setPicture(bitmap);
        picture.setVisibility(INVISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The picture is added inside the button, centered over the icon.
        button.addView(picture, layoutParams);

        // Fades are used only when the button is visible; an invisible button gets the swap
        // without animation.
        if (button.getVisibility() == VISIBLE)
        {
            FadeIn.create(picture).start();
            FadeOut.create(handle).start();
        }
        else
        {
            handle.setVisibility(INVISIBLE);
            picture.setVisibility(VISIBLE);
        }

        // The picture stays for 5000 ms before the stop runnable swaps it back.
        postDelayed(stop, 5000); // Show status for 5 seconds.
        if (attached)
        {
            // The sound plays only while the overlay is attached.
            SoundPlayer.playRaw(AppGlobals.appContext, 1, R.raw.toktv_notify);
        }
    }

    /* ANIMATION LOCK */

    private void runExclusive(Runnable r)
    {
        // If the lock is free the task takes it and runs at once on the caller's thread; otherwise
        // it waits in pendingTasks. Every task given here ends by calling releaseLock from its
        // animation's onFinished.
        boolean runNow = false;
        synchronized (pendingTasks)
        {
            if (!animating)
            {
                runNow = true;
                animating = true;
            }
            else
            {
                pendingTasks.add(r);
            }
        }
        if (runNow)
        {
            r.run();
        }
    }

    private void releaseLock()
    {
        // Clears the flag under the same monitor used by runExclusive.
        synchronized (pendingTasks)
        {
            animating = false;
        }
        // Posted so the views snap to their exact targets after the animation, and so the next
        // queued task starts only after that.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                updateBounds();
                applyBounds();
                runNextPending();
            }
        });
    }

    /**
     * Dequeues at most one task per call, and only while the lock is free; the next one waits for
     * the following releaseLock.
     */
    private void runNextPending()
    {
        synchronized (pendingTasks)
        {
            if (!animating)
            {
                if (pendingTasks.size() > 0)
                {
                    post(pendingTasks.remove(0));
                }
            }
        }
    }

    /* ONBOARDING */

    private void showOnboarding()
    {
        // Onboarding: reset highlights
        carousel.resume();
        // Reactivates the onboarding highlights that pausePanel cleared.
        recentListBar.refreshMeHighlight();

        OnboardingState state = OnboardingState.getInstance();
        // The group photo hint is shown once and then marked as shown in the onboarding state.
        if (state.shouldShowGroupPhotoHint())
        {
            showGroupPhoto(false, null, false);
            state.markGroupPhotoPromptShown();
        }
    }

    /**
     * Stops the carousel and clears the onboarding highlight when the panel closes.
     */
    private void pausePanel()
    {
        // Onboarding: pause actions when the panel closes
        carousel.pause();
        recentListBar.clearMeHighlight();
    }

    /* PANEL TOGGLE */

    void openPanel()
    {
        // Already open: nothing to do. panelToggling and refresh keep the button visible while it
        // travels.
        if (panelOpen)
        {
            return;
        }

        panelToggling = true;
        refresh();
        highlighter.hide();
        runExclusive(new Runnable()
        {
            @Override
            public void run()
            {
                animateOpen();
            }
        });
    }

    /**
     * Runs under the animation lock; panelOpen is set before updateBounds so the targets are the
     * open positions.
     */
    private void animateOpen()
    {
        panelOpen = true;
        updateBadge();
        // While open, the scroller stops passing touches through, and the surrounding area becomes
        // clickable to close the panel.
        scroller.setTouchTraversable(false);
        scrollable.setClickable(true);
        updateBounds();

        final int toggleDuration = getResources().getInteger(R.integer.toktv_overlay_toggle_duration);
        AnimationGroup animations = new AnimationGroup();

        // background alpha: from 0% to 100%
        animations.add(FadeIn.create(background).setDuration(toggleDuration).setInterpolator(new LinearInterpolator()));

        // panel translation from bottom
        float p2pX = panelBounds.left - panel.getX();
        float p2pY = panelBounds.top - panel.getY();
        if (p2pX != 0 || p2pY != 0)
        {
            animations.add(new Move(panel, p2pX, p2pY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new AccelerateDecelerateInterpolator()));
        }

        // overpanel translation from top
        float o2oX = overpanelBounds.left - overpanel.getX();
        float o2oY = overpanelBounds.top - overpanel.getY();
        if (o2oX != 0 || o2oY != 0)
        {
            animations.add(new Move(overpanel, o2oX, o2oY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new AccelerateDecelerateInterpolator()));
        }

        // button translation to top of panel
        float b2pX = buttonBounds.left - button.getX();
        float b2pY = buttonBounds.top - button.getY();
        if (b2pX != 0 || b2pY != 0)
        {
            animations.add(new Move(button, b2pX, b2pY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new DecelerateInterpolator()));
        }

        animations.setListener(new AnimationGroup.Listener()
        {
            @Override
            public void onFinished(AnimationGroup completedAnimations)
            {
                // panelToggling is cleared and visibility refreshed before the lock is released,
                // so the posted update in releaseLock sees the final state.
                panelToggling = false;
                refresh();
                releaseLock();

                // ask for permissions
                PermissionHelper.requestStartupPermissions(activity);

                // Onboarding: show instructions
                showOnboarding();

                // Track screen view in Analytics
                TokTvAnalyticsHelper.trackScreenView(activity, "Social Panel");
            }
        });
        animations.start();
    }

    /**
     * Mirrors openPanel: ignored when already closed, and the button is kept visible while it
     * moves.
     */
    void closePanel()
    {
        if (!panelOpen)
        {
            return;
        }

        panelToggling = true;
        refresh();
        pausePanel();
        runExclusive(new Runnable()
        {
            @Override
            public void run()
            {
                animateClose();
            }
        });
    }

    /**
     * panelOpen is cleared first so updateBounds computes the closed positions, with the panel
     * just below the overlay and the button back at the placeholder.
     */
    private void animateClose()
    {
        panelOpen = false;
        updateBadge();
        // Touches pass through again, and taps around the panel no longer close it.
        scroller.setTouchTraversable(true);
        scrollable.setClickable(false);
        updateBounds();

        final int toggleDuration = getResources().getInteger(R.integer.toktv_overlay_toggle_duration);
        AnimationGroup animations = new AnimationGroup();

        // background alpha: from 100% to 0%
        animations.add(FadeOut.create(background).setDuration(toggleDuration).setInterpolator(new LinearInterpolator()));

        // panel translation to bottom
        float p2pX = panelBounds.left - panel.getX();
        float p2pY = panelBounds.top - panel.getY();
        if (p2pX != 0 || p2pY != 0)
        {
            animations.add(new Move(panel, p2pX, p2pY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new DecelerateInterpolator()));
        }

        // overpanel translation to top
        float o2oX = overpanelBounds.left - overpanel.getX();
        float o2oY = overpanelBounds.top - overpanel.getY();
        if (o2oX != 0 || o2oY != 0)
        {
            animations.add(new Move(overpanel, o2oX, o2oY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new DecelerateInterpolator()));
        }

        // button translation to place holder
        float b2pX = buttonBounds.left - button.getX();
        float b2pY = buttonBounds.top - button.getY();
        if (b2pX != 0 || b2pY != 0)
        {
            animations.add(new Move(button, b2pX, b2pY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new AccelerateDecelerateInterpolator()));
        }

        animations.setListener(new AnimationGroup.Listener()
        {
            @Override
            public void onFinished(AnimationGroup completedAnimations)
            {
                // Same ending as animateOpen, without the permission, onboarding and analytics
                // steps.
                panelToggling = false;
                refresh();
                releaseLock();
            }
        });
        animations.start();
    }

    /**
     * Chooses open or close from panelOpen; both calls return early when already in the target
     * state.
     */
    void togglePanel()
    {
        if (panelOpen)
        {
            closePanel();
        }
        else
        {
            openPanel();
        }
    }

    boolean isPanelOpen()
    {
        return panelOpen;
    }

    /**
     * The controls become visible at once; only an open panel in portrait on a small screen also
     * needs the slide.
     */
    private void showCallControls()
    {
        callControls.setVisibility(VISIBLE);
        if (!panelOpen || landscape || largeScreen)
        {
            // only an open panel in portrait on small screens has to move
            return;
        }

        runExclusive(new Runnable()
        {
            @Override
            public void run()
            {
                animateCallControlsIn();
            }
        });
    }

    /**
     * Bounds are taken with the controls visible, so the panel, overpanel and button slide to
     * their new positions linearly.
     */
    private void animateCallControlsIn()
    {
        updateBounds();

        final int toggleDuration = getResources().getInteger(R.integer.toktv_overlay_toggle_duration);

        AnimationGroup animations = new AnimationGroup();

        float p2pX = panelBounds.left - panel.getX();
        float p2pY = panelBounds.top - panel.getY();
        if (p2pX != 0 || p2pY != 0)
        {
            animations.add(new Move(panel, p2pX, p2pY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new LinearInterpolator()));
        }

        float o2oX = overpanelBounds.left - overpanel.getX();
        float o2oY = overpanelBounds.top - overpanel.getY();
        if (o2oX != 0 || o2oY != 0)
        {
            animations.add(new Move(overpanel, o2oX, o2oY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new LinearInterpolator()));
        }

        float b2pX = buttonBounds.left - button.getX();
        float b2pY = buttonBounds.top - button.getY();
        if (b2pX != 0 || b2pY != 0)
        {
            animations.add(new Move(button, b2pX, b2pY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new LinearInterpolator()));
        }

        animations.setListener(new AnimationGroup.Listener()
        {
            @Override
            public void onFinished(AnimationGroup completedAnimations)
            {
                releaseLock();
            }
        });
        animations.start();
    }

    /**
     * The lock is taken only in the open, portrait, small-screen case; the controls are set GONE
     * when that animation finishes.
     */
    private void hideCallControls()
    {
        if (!panelOpen || landscape || largeScreen)
        {
            // the panel doesn't move here, so just hide the controls
            callControls.setVisibility(GONE);
            return;
        }

        runExclusive(new Runnable()
        {
            @Override
            public void run()
            {
                animateCallControlsOut();
            }
        });
    }

    private void animateCallControlsOut()
    {
        updateBounds();

        final int toggleDuration = getResources().getInteger(R.integer.toktv_overlay_toggle_duration);

        // Each offset adds the controls' height, so the panel, overpanel and button travel that
        // much further down; e.g. 120 px controls push each view 120 px below its computed bounds.
        float translation = callControls.getHeight();
        AnimationGroup animations = new AnimationGroup();

        float p2pX = panelBounds.left - panel.getX();
        float p2pY = panelBounds.top - panel.getY() + translation;
        if (p2pX != 0 || p2pY != 0)
        {
            animations.add(new Move(panel, p2pX, p2pY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new LinearInterpolator()));
        }

        float o2oX = overpanelBounds.left - overpanel.getX();
        float o2oY = overpanelBounds.top - overpanel.getY() + translation;
        if (o2oX != 0 || o2oY != 0)
        {
            animations.add(new Move(overpanel, o2oX, o2oY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new LinearInterpolator()));
        }

        float b2pX = buttonBounds.left - button.getX();
        float b2pY = buttonBounds.top - button.getY() + translation;
        if (b2pX != 0 || b2pY != 0)
        {
            animations.add(new Move(button, b2pX, b2pY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new LinearInterpolator()));
        }

        animations.setListener(new AnimationGroup.Listener()
        {
            @Override
            public void onFinished(AnimationGroup completedAnimations)
            {
                // The controls are hidden only after the views have moved, then the lock is
                // released.
                callControls.setVisibility(GONE);
                releaseLock();
            }
        });
        animations.start();
    }

    /**
     * If the overpanel is already shown this returns without running r; otherwise r runs after the
     * slide-in and the lock release.
     */
    private void runAfterOverpanelShown(final Runnable r)
    {
        if (overpanelShown)
        {
            return;
        }

        runExclusive(new Runnable()
        {
            @Override
            public void run()
            {
                animateOverpanelIn(r);
            }
        });
    }

    private void animateOverpanelIn(final Runnable done)
    {
        // Set before updateBounds so the button's target is computed above the overpanel.
        overpanelShown = true;
        highlighter.hide();
        updateBounds();

        // apply the starting position of the off-screen flip
        overpanel.setVisibility(VISIBLE);
        // Starts just past the right edge; moving by -getWidth() ends at x = 0, which is
        // overpanelBounds.left. E.g. width 1080 slides from 1080 to 0.
        overpanel.setX(getWidth());
        overpanel.setY(overpanelBounds.top);

        final int toggleDuration = getResources().getInteger(R.integer.toktv_overlay_toggle_duration);

        AnimationGroup animations = new AnimationGroup();
        animations.add(new Move(overpanel, -getWidth(), 0).setDuration(toggleDuration).setInterpolator(new DecelerateInterpolator()));

        float b2pX = buttonBounds.left - button.getX();
        float b2pY = buttonBounds.top - button.getY();
        if (b2pX != 0 || b2pY != 0)
        {
            animations.add(new Move(button, b2pX, b2pY).setDuration(toggleDuration)
                    .setInterpolator(new AccelerateDecelerateInterpolator()));
        }

        animations.setListener(new AnimationGroup.Listener()
        {
            @Override
            public void onFinished(AnimationGroup completedAnimations)
            {
                // refresh runs before the lock is released and before done, so done sees the
                // overpanel as shown.
                refresh();
                releaseLock();
                if (done != null)
                {
                    done.run();
                }
            }
        });
        animations.start();
    }

    /**
     * Slides the overpanel out and then runs r; when the button should be hidden or the overpanel
     * is not shown, r is not run.
     */
    private void runWhenOverpanelShown(final Runnable r)
    {
        if (!shouldShowButton())
        {
            return;
        }

        if (!overpanelShown)
        {
            return;
        }

        runExclusive(new Runnable()
        {
            @Override
            public void run()
            {
                animateOverpanelOut(r);
            }
        });
    }

    private void animateOverpanelOut(final Runnable done)
    {
        // Cleared first so the button's target returns to the panel or placeholder position.
        overpanelShown = false;
        updateBounds();

        int toggleDuration = getResources().getInteger(R.integer.toktv_overlay_toggle_duration);

        AnimationGroup animations = new AnimationGroup();
        // Leaves toward the left edge, from x = 0 to -getWidth().
        animations.add(new Move(overpanel, -getWidth(), 0).setDuration(toggleDuration).setInterpolator(new AccelerateInterpolator()));

        float b2pX = buttonBounds.left - button.getX();
        float b2pY = buttonBounds.top - button.getY();
        if (b2pX != 0 || b2pY != 0)
        {
            animations.add(new Move(button, b2pX, b2pY)
                    .setDuration(toggleDuration)
                    .setInterpolator(new AccelerateDecelerateInterpolator()));
        }

        animations.setListener(new AnimationGroup.Listener()
        {
            @Override
            public void onFinished(AnimationGroup completedAnimations)
            {
                refresh();

                // Once off screen the overpanel is hidden and put back at its bounds, ready for
                // the next slide-in.
                overpanel.setVisibility(INVISIBLE);
                overpanel.setX(overpanelBounds.left);
                overpanel.setY(overpanelBounds.top);

                releaseLock();
                if (done != null)
                {
                    done.run();
                }
            }
        });
        animations.start();
    }

    /* GROUP PHOTO PREVIEW INSIDE PANEL */

    private void showGroupPhoto(final boolean playSound, final String path, final boolean clickable)
    {
        // While another ad or photo holds the overpanel, the same call is retried every 1000 ms
        // with the same arguments.
        if (adBusy)
        {
            // Wait an ad is done being shown
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showGroupPhoto(playSound, path, clickable);
                }
            }, 1000);
            return;
        }

        adBusy = true;

        // Load the bitmap
        final Bitmap bitmap = GroupPhotoManager.loadBackground(activity,
                Math.round(getResources().getDimension(R.dimen.toktv_groupphoto_preview_width)));
        if (bitmap == null)
        {
            // Get out if something wrong happened
            adBusy = false;
            return;
        }

        // Inflate ad-like view
        highlighter.hide();
        // Keeps the button visible for as long as the preview is shown.
        setHighlighted(true);
        final View view = activity.getLayoutInflater().inflate(R.layout.toktv_overlay_groupphoto_preview,
                overpanel, false);
        ((android.widget.ImageView) view.findViewById(R.id.toktv_groupphoto_preview_iv)).setImageBitmap(bitmap);
        // Slides the overpanel out, then removes the preview, frees adBusy, recycles the bitmap
        // and drops the highlight.
        final Runnable hideRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                runWhenOverpanelShown(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refresh();
                        overpanel.removeView(view);
                        adBusy = false;
                        bitmap.recycle();
                        setHighlighted(false);
                    }
                });
            }
        };
        // Runs once the overpanel has slid in; sound and vibration only while attached, and the
        // preview hides itself 5000 ms later.
        final Runnable showAction = new Runnable()
        {
            @Override
            public void run()
            {
                // Play notification
                if (attached)
                {
                    if (playSound)
                    {
                        // fall back to the default sound when no path is given
                        if (!StringUtils2.isEmpty(path))
                        {
                            SoundPlayer.playFile(activity, 1, path);
                        }
                        else
                        {
                            SoundPlayer.playRaw(activity, 1, R.raw.toktv_newgpbg);
                        }
                    }
                    if (clickable)
                    {
                        Vibration.vibrate(activity);
                    }
                }
                postDelayed(hideRunnable, 5000);
            }
        };

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap starts the photo flow and hides the preview at once; the pending timed
                // hide is cancelled first so it cannot run a second time.
                TokTvAnalyticsHelper.trackEvent(activity, "User", "Social Button", "Tap", 2L);
                takePhoto();
                removeCallbacks(hideRunnable);
                hideRunnable.run();
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The preview is added centered in the overpanel before the slide-in is requested.
        overpanel.addView(view, params);

        // Posted so the slide-in measures the overpanel after the new view has been laid out.
        post(new Runnable()
        {

            @Override
            public void run()
            {
                runAfterOverpanelShown(showAction);
            }
        });
    }

    /* ADS */

    private void showAdBanner(final PendingAd ad, final BannerAdDetails details, final Bitmap bitmap)
    {
        // Same retry as for group photos: every 1000 ms until adBusy is free.
        if (adBusy)
        {
            // wait an ad is done being shown
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showAdBanner(ad, details, bitmap);
                }
            }, 1000);
            return;
        }
        adBusy = true;

        // Inflate ad view
        highlighter.hide();
        setHighlighted(true);
        // Inflated without attaching, so it can be added below with the orientation-dependent
        // width.
        final View view = LayoutInflater.from(activity).inflate(R.layout.toktv_ad_banner, overpanel, false);
        ((android.widget.ImageView) view.findViewById(R.id.toktv_ad_iv)).setImageBitmap(bitmap);
        final Runnable hideRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared first so a button tap toggles the panel again as soon as hiding starts.
                adTapAction = null;
                runWhenOverpanelShown(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        overpanel.removeView(view);
                        // After the slide-out the bitmap goes back to HttpBitmapLoader, adBusy is
                        // freed, and the next queued ad is shown.
                        HttpBitmapLoader.release(bitmap);
                        setHighlighted(false);
                        adBusy = false;
                        showNextAd();
                    }
                });
            }
        };
        final Runnable showAction = new Runnable()
        {
            @Override
            public void run()
            {
                // Allow the button tap to close the ad
                adTapAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeCallbacks(hideRunnable);
                        hideRunnable.run();
                        TokTvAnalyticsHelper.trackEvent(activity, "User", "Social Button", "Tap", 3L);
                    }
                };

                // Play notification
                String sound = StringUtils2.trim(details.getSoundUrl());
                if (!StringUtils2.isEmpty(sound))
                {
                    SoundPlayer.playCached(activity, 1, sound);
                }
                // E.g. a display time of 8 seconds schedules the hide 8000 ms later.
                postDelayed(hideRunnable, details.getVisualizeForSeconds() * 1000L);
                Vibration.vibrate(activity);
                // The impression is tracked and logged only when the banner is actually visible.
                TokTvAnalyticsHelper.trackEvent(activity, "Advertising", "Display", ad.getAdId(), false);
                TokTvClient.getInstance().logAdvertising(LogAdvertisingRequest.Event.BANNER_IMPRESSION, ad.getAdId());
            }
        };

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Open landing page
                String url = details.getDestinationUrl();
                if (!StringUtils2.isEmpty(url))
                {
                    // The hide is reposted only if it was still pending, so a tap after hiding has
                    // started does not run it twice.
                    if (removeCallbacks(hideRunnable))
                    {
                        post(hideRunnable);
                    }
                    // The landing page opens in WebActivity with analytics extras labelled with
                    // this ad's id.
                    final Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("analytics_category", "Advertising");
                    intent.putExtra("analytics_action_loaded", "PageLoaded");
                    intent.putExtra("analytics_action_failed", "PageFailed");
                    intent.putExtra("analytics_label", ad.getAdId());
                    OrientationIntents.startWithOrientation(activity, intent);
                    TokTvAnalyticsHelper.trackEvent(activity, "Advertising", "Click", ad.getAdId(), false);
                    TokTvClient.getInstance().logAdvertising(LogAdvertisingRequest.Event.BANNER_CLICK, ad.getAdId());
                }
            }
        });

        Resources res = activity.getResources();
        RelativeLayout.LayoutParams params;
        // Fixed ad width in landscape or on large screens; full width in portrait on small
        // screens.
        if (landscape || largeScreen)
        {
            params = new RelativeLayout.LayoutParams(Math.round(res.getDimension(R.dimen.toktv_ad_width)),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else
        {
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        overpanel.addView(view, params);

        // run the show action when the ad is shown
        post(new Runnable()
        {
            @Override
            public void run()
            {
                runAfterOverpanelShown(showAction);
            }
        });
    }

    private void showAdVideo(final PendingAd ad, final VideoAdDetails details)
    {
        // Same one-second retry as for banners.
        if (adBusy)
        {
            // wait an ad is done being shown
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showAdVideo(ad, details);
                }
            }, 1000);
            return;
        }
        adBusy = true;
        // Stored in the field so the rotation handler and stop() can reach the playing view.
        adView = new VideoAdView(getContext());

        // Create hide and show actions
        final Runnable hideRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                adTapAction = null;
                // Slides out, removes and releases the view, frees adBusy, and fetches the next ad
                // only while still attached.
                runWhenOverpanelShown(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setHighlighted(false);
                        if (adView != null)
                        {
                            overpanel.removeView(adView);
                            adView.release();
                            adView = null;
                        }
                        adBusy = false;

                        // check for more ads if still attached
                        if (attached)
                        {
                            showNextAd();
                        }
                    }
                });
            }
        };
        final Runnable showAction = new Runnable()
        {
            @Override
            public void run()
            {
                // Allow the button tap to close the ad
                adTapAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideRunnable.run();
                        TokTvClient.getInstance().logAdvertising(LogAdvertisingRequest.Event.VIDEO_CLOSE, ad.getAdId());
                        TokTvAnalyticsHelper.trackEvent(getContext(), "Advertising", "AdVideoUserClose", ad.getAdId(), false);
                        TokTvAnalyticsHelper.trackEvent(activity, "User", "Social Button", "Tap", 3L);
                    }
                };
                Vibration.vibrate(activity);
            }
        };

        // Show advertising
        adView.load(ad, details, new VideoAdView.Listener()
        {
            // closeReady turns true when playback starts, meaning the overpanel has been asked to
            // slide in; finished makes the end and failure handlers act once.
            private boolean closeReady = false;
            private boolean finished = false;

            @Override
            public void onReady()
            {
                // A skipped ad is released and the queue moves on without the view ever being
                // added.
                if (details.shouldSkip())
                {
                    adView.release();
                    adBusy = false;
                    showNextAd();
                }
                else
                {
                    // Inflate video advertising
                    highlighter.hide();
                    setHighlighted(true);
                    Resources res = activity.getResources();
                    RelativeLayout.LayoutParams params;
                    if (landscape || largeScreen)
                    {
                        params = new RelativeLayout.LayoutParams(Math.round(res.getDimension(R.dimen.toktv_ad_width)),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    else
                    {
                        params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    overpanel.addView(adView, params);
                    // Posted so the bounds are measured after the view is added; the overpanel
                    // then waits just past the right edge for the slide-in.
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateBounds();
                            overpanel.setVisibility(VISIBLE);
                            overpanel.setX(getWidth());
                            overpanel.setY(overpanelBounds.top);
                            requestLayout();
                        }
                    });
                }
            }

            @Override
            public void onPlaybackStarted()
            {
                // The slide-in and close action wait for actual playback, not just readiness.
                closeReady = true;
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runAfterOverpanelShown(showAction);
                    }
                });
            }

            @Override
            public void onFinished()
            {
                if (!finished)
                {
                    finished = true;
                    // With playback started the overpanel is up, so the hide action slides it out;
                    // otherwise only adBusy is freed before the next ad.
                    if (closeReady)
                    {
                        post(hideRunnable);
                    }
                    else
                    {
                        adBusy = false;
                        showNextAd();
                    }
                }
            }

            @Override
            public void onFailed()
            {
                // Failure follows the same path as finishing, guarded by the same flag.
                if (!finished)
                {
                    finished = true;
                    if (closeReady)
                    {
                        post(hideRunnable);
                    }
                    else
                    {
                        adBusy = false;
                        showNextAd();
                    }
                }
            }
        });
    }

    private void showNextAd()
    {
        PendingAd next;
        // Expired ads are discarded; an empty queue ends the search with nothing shown.
        synchronized (adQueue)
        {
            // Get the first ad, ignoring expired ones
            do
            {
                if (adQueue.size() == 0)
                {
                    return;
                }

                next = adQueue.remove(0);
            }
            while (next.isExpired());
        }
        final PendingAd ad = next;

        // Calculate size
        Resources res = activity.getResources();
        int size;
        // Large screens use the ad width; others use the shorter display side, e.g. 1080 on a
        // 1080x1920 display.
        if (largeScreen)
        {
            size = Math.round(res.getDimension(R.dimen.toktv_ad_width));
        }
        else
        {
            Point p = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(p);
            size = Math.min(p.x, p.y);
        }

        AdDetails info = ad.getDetails();
        if (info instanceof BannerAdDetails)
        {
            // Download bitmap
            final BannerAdDetails details = (BannerAdDetails) info;
            // The banner image is requested as a size-by-size square; the result is handed to the
            // main thread before showing.
            HttpBitmapLoader.load(activity, details.getMediaUrl(), size, size, new HttpBitmapLoader.BitmapListener()
            {
                @Override
                public void onLoaded(String url, final Bitmap bitmap)
                {
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showAdBanner(ad, details, bitmap);
                        }
                    });
                }

                @Override
                public void onFailed(String url)
                {
                    // A failed download skips this ad and tries the next one in the queue.
                    Log.e("View", "unable to load bitmap at URL: " + url);
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showNextAd();
                        }
                    });
                }
            });
        }
        else if (info instanceof VideoAdDetails)
        {
            // Show video advertising
            VideoAdDetails details = (VideoAdDetails) info;
            // Video ads download through their own view, so they go straight to showAdVideo.
            showAdVideo(ad, details);
        }
    }

    /* SOCIAL ACTIONS INSIDE PANEL */

    private void playSocial(String tag)
    {
        // A null tag from the carousel is ignored.
        if (tag != null)
        {
            ConferenceManager.sendConferenceAction(tag, null);
            TokTvAnalyticsHelper.trackEvent(activity, "Social", "Play", tag, null);
        }
    }

    /* CAMERA INSIDE PANEL */

    private void takePhoto()
    {
        // The photo is requested only after camera permission is granted; the progress dialog
        // stays up until the request answers.
        PermissionHelper.requestCameraPermission(activity, new PermissionHelper.PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                OnboardingState state = OnboardingState.getInstance();
                // Marks the group-photo onboarding step as done once the permission is granted.
                state.markGroupPhotoActionDone();

                showProgress();
                TokTvAnalyticsHelper.trackEvent(activity, "Social", "Photo", null, null);
                ConferenceManager.requestGroupPhoto(activity, new ConferenceManager.GroupPhotoCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        hideProgress();
                    }

                    @Override
                    public void onFailure(Exception e)
                    {
                        hideProgress();
                        Toast.makeText(activity, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onDenied()
            {
                Toast.makeText(activity, R.string.toktv_permission_camera_missing, Toast.LENGTH_LONG).show();
            }
        });
    }

    /* VIEW UPDATES */

    boolean isAttached()
    {
        return attached;
    }

    /**
     * Recomputes visibility for the button, panel and overpanel, and decides whether the
     * onboarding highlight is shown.
     */
    void refresh()
    {
        final boolean show = shouldShowButton();

        // The screen view is tracked only on the change from hidden to shown.
        if (show && button.getVisibility() != View.VISIBLE)
        {
            // Fire analytics when the button is revealed
            TokTvAnalyticsHelper.trackScreenView(activity, "Social Button");
        }
        setViewVisible(button, show);
        setViewVisible(panel, show);
        // The overpanel needs both a visible button and overpanelShown.
        setViewVisible(overpanel, show && overpanelShown);
        requestLayout();

        // Onboarding: highlight the button
        if (show && attached && !panelOpen && !overpanelShown && OnboardingState.getInstance().shouldShowWelcome())
        {
            highlighter.show();
        }
        else
        {
            highlighter.hide();
        }
    }

    void setViewVisible(View view, boolean show)
    {
        boolean visible = view.getVisibility() == VISIBLE;
        // Fades are used only while attached and when visibility really changes; otherwise the
        // value is set directly, with INVISIBLE rather than GONE.
        if (attached && visible != show)
        {
            if (show)
            {
                FadeIn.create(view).start();
            }
            else
            {
                FadeOut.create(view).start();
            }
        }
        else
        {
            view.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    private void updateBadge()
    {
        int prevCount = unreadCount;

        // Re-reads the total from ChatManager each time instead of counting changes.
        unreadCount = ChatManager.getTotalUnread(activity);

        TextView badge = (TextView) button.findViewById(R.id.toktv_button_badge);

        // Set count and track if there are more than zero
        boolean hasUnread = false;
        if (unreadCount > 0)
        {
            badge.setText(String.valueOf(unreadCount));
            hasUnread = true;
        }

        // Apply visibility to the badge
        boolean visible = hasUnread && !panelOpen;
        if (badge.getVisibility() == VISIBLE)
        {
            if (!visible)
            {
                PopOut.create(badge).start();
            }
        }
        else
        {
            if (visible)
            {
                PopIn.create(badge).start();
            }
        }

        // Start badge timer if unread counter just raised
        if (unreadCount > prevCount && !forceBadgeVisible && badgeTimeout > 0)
        {
            badgeTimerActive = true;
            if (badgeTimeoutRunnable == null)
            {
                badgeTimeoutRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        badgeTimerActive = false;
                        refresh();
                    }
                };
            }
            else
            {
                mainHandler.removeCallbacks(badgeTimeoutRunnable);
            }
            mainHandler.postDelayed(badgeTimeoutRunnable, badgeTimeout * 1000L);
        }
    }

    /**
     * Gives the recent list one of three states: registering, registered with the current user, or
     * not registered.
     */
    private void updateRecentList()
    {
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        if (activityTracker.isRegistering())
        {
            recentListBar.onRegistrationChanged(RecentListBar.RegistrationStatus.REGISTERING, null);
        }
        else
        {
            User user = UserSession.getCurrentUser();
            // Registered needs both a current user and a logged-in session.
            if (user != null && UserSession.isLoggedIn())
            {
                recentListBar.onRegistrationChanged(RecentListBar.RegistrationStatus.REGISTERED, user);
            }
            else
            {
                recentListBar.onRegistrationChanged(RecentListBar.RegistrationStatus.NOT_REGISTERED, null);
            }
        }
    }

    private void updateCallState()
    {
        if (ConferenceManager.isInConference())
        {
            // Controls are shown and the screen kept on only on the change into a call.
            if (!callActive)
            {
                callActive = true;
                showCallControls();
                callControls.setKeepScreenOn(true);
            }
            boolean initiator = ConferenceManager.isInitiator();
            recentListBar.setCall(initiator);
            // The mic look follows isSessionConnected: connected shows the muted mic, otherwise
            // the plain mic.
            if (ConferenceManager.isSessionConnected())
            {
                muteMicButton.setBackgroundResource(R.drawable.toktv_action_mic_muted_bg);
                muteMicButton.setTokTvColorFilter(ColorResolver.getColor(activity, R.color.toktv_action_mic_muted_fg));
                muteMicButton.setImageResource(R.drawable.toktv_action_mic_muted);
            }
            else
            {
                muteMicButton.setBackgroundResource(R.drawable.toktv_action_mic_bg);
                muteMicButton.setTokTvColorFilter(ColorResolver.getColor(activity, R.color.toktv_action_mic_fg));
                muteMicButton.setImageResource(R.drawable.toktv_action_mic);
            }
            User[] joined = ConferenceManager.getJoinedUsers();
            // The video button appears only once someone has joined.
            if (joined.length > 0)
            {
                showVideoButton();
            }
            else
            {
                hideVideoButton();
            }
            // For the initiator each invited user is marked CONNECTED if found among the joined
            // users, else WAITING; e.g. invited {A, B} with joined {B} gives A waiting and B
            // connected.
            if (initiator)
            {
                User[] invited = ConferenceManager.getInvitedUsers();
                for (User user : invited)
                {
                    RecentListBar.UserStatus status = RecentListBar.UserStatus.WAITING;
                    for (User u : joined)
                    {
                        if (u.equals(user))
                        {
                            status = RecentListBar.UserStatus.CONNECTED;
                            break;
                        }
                    }
                    recentListBar.addInvitedUser(user, status);
                    recentListBar.updateUserStatus(user, status);
                }
            }
            else
            {
                // A non-initiator sees only the joined users, all marked connected.
                for (User user : joined)
                {
                    recentListBar.addInvitedUser(user, RecentListBar.UserStatus.CONNECTED);
                    recentListBar.updateUserStatus(user, RecentListBar.UserStatus.CONNECTED);
                }
            }
            // The panel opens 500 ms later; each call made while it is closed posts another open,
            // and openPanel ignores those that arrive after it is open.
            if (!panelOpen)
            {
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openPanel();
                    }
                }, 500);
            }
        }
        else
        {
            recentListBar.clearCall();
            // Controls are hidden and keep-screen-on released only on the change out of a call.
            if (callActive)
            {
                callActive = false;
                hideCallControls();
                callControls.setKeepScreenOn(false);
            }
        }
    }

    /**
     * Does nothing unless s2vSupported is set; pops in while attached, otherwise appears without
     * animation.
     */
    private void showVideoButton()
    {
        if (AppGlobals.s2vSupported)
        {
            if (videoButton.getVisibility() != VISIBLE)
            {
                if (attached)
                {
                    PopIn.create(videoButton).start();
                }
                else
                {
                    videoButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    private void hideVideoButton()
    {
        if (videoButton.getVisibility() == VISIBLE)
        {
            videoButton.setVisibility(INVISIBLE);
        }
    }

    private void handleLaunchIntent()
    {
        // Extras are removed once read so the same intent is not acted on again at the next
        // start().
        Intent intent = activity.getIntent();
        String action = intent.getStringExtra("toktv.action");
        if ("call".equals(action))
        {
            intent.removeExtra("toktv.action");
            // A single non-blank user id starts a one-to-one call; otherwise the list extra is
            // used.
            String jid = StringUtils2.emptyToNull(StringUtils2.trim(intent.getStringExtra("toktv.user")));
            if (jid != null)
            {
                intent.removeExtra("toktv.user");
                User user = null;
                try
                {
                    user = UserManager.getUserByJid(activity, jid);
                }
                catch (InvalidJidException e)
                {
                    Log.e(TAG, "invalid jid detected", e);
                }
                if (user != null)
                {
                    startConference(new User[]{user});
                }
            }
            else
            {
                String[] users = intent.getStringArrayExtra("toktv.users");
                if (users != null && users.length > 0)
                {
                    intent.removeExtra("toktv.users");
                    List<User> friends = new ArrayList<User>();
                    for (String us : users)
                    {
                        User user;
                        try
                        {
                            user = UserManager.getUserByJid(activity, us);
                        }
                        catch (InvalidJidException e)
                        {
                            Log.e(TAG, "invalid jid detected", e);
                            continue;
                        }
                        // From the list, only users with mutual friend status are called.
                        if (user.getFriendStatus() == User.FriendStatus.BOTH)
                        {
                            friends.add(user);
                        }
                    }
                    startConference(friends.toArray(new User[friends.size()]));
                }
            }
        }
    }

    private void startConference(final User[] users)
    {
        // Does nothing unless talkSupported is set; the microphone permission is requested first.
        if (AppGlobals.talkSupported)
        {
            PermissionHelper.requestRecordAudio(activity, new PermissionHelper.PermissionCallback()
            {
                @Override
                public void onGranted()
                {
                    // Starts a new conference when none is running, invites the users when this
                    // device started the current one, and otherwise does nothing.
                    if (users != null && users.length > 0)
                    {
                        if (!ConferenceManager.isInConference())
                        {
                            showProgress();
                            ConferenceManager.startConference(activity, users, new ConferenceManager.ConferenceStartCallback()
                            {
                                @Override
                                public void onSuccess()
                                {
                                    hideProgress();
                                    updateCallState();
                                }

                                @Override
                                public void onFailure(Exception e)
                                {
                                    hideProgress();
                                    Toast.makeText(activity, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else if (ConferenceManager.isInitiator())
                        {
                            showProgress();
                            ConferenceManager.inviteUsers(activity, users, new ConferenceManager.ConferenceInviteCallback()
                            {
                                @Override
                                public void onSuccess()
                                {
                                    hideProgress();
                                    updateCallState();
                                }

                                @Override
                                public void onFailure(Exception e)
                                {
                                    hideProgress();
                                    Toast.makeText(activity, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onDenied()
                {
                    Toast.makeText(activity, R.string.toktv_permission_recordaudio_missing, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void openChat(int chatId)
    {
        ChatActivity.start(activity, chatId);
    }

    /* PROGRESS */

    protected void showProgress()
    {
        // Runs at once on the main thread; from other threads it is posted there through
        // mainHandler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            showProgressNow();
        }
        else
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgressNow();
                }
            });
        }
    }

    private void showProgressNow()
    {
        // A dialog is created only when none is up, and a failure to show it is swallowed.
        if (progressDialog == null)
        {
            progressDialog = new LoaderDialog(activity);
            try
            {
                progressDialog.show();
            }
            catch (Throwable e)
            {
            }
        }
    }

    protected void hideProgress()
    {
        // Same thread handling as showProgress.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            hideProgressNow();
        }
        else
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    hideProgressNow();
                }
            });
        }
    }

    private void hideProgressNow()
    {
        if (progressDialog != null)
        {
            try
            {
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            catch (Throwable e)
            {
            }
            // Cleared even if dismiss threw, so the next showProgress can create a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Left empty; rotation is handled by the scroller's layout callback.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    }

    /* TYPES */

    private class Bounds
    {
        /**
         * Pixel position of the top-left corner in the overlay's coordinates, with width and
         * height in pixels.
         */
        float left;
        float top;
        float width;
        float height;

        Bounds(float left, float top, float width, float height)
        {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

    }

    /**
     * Turns recent-list actions into navigation, calls and logout.
     */
    private class RecentListListener implements RecentListBar.Listener
    {
        private RecentListListener()
        {
        }

        @Override
        public void onLogout()
        {
            TokTvAnalyticsHelper.trackEvent(activity, "User", "Logout", null, null);

            // The dialog stays up until logout reports that it is done.
            final LoaderDialog dialog = new LoaderDialog(activity);
            dialog.show();

            final Runnable logoutRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    UserSession.logout(activity, new UserSession.VoidCallback()
                    {
                        @Override
                        public void onDone()
                        {
                            dialog.dismiss();
                        }
                    });

                }
            };

            // An active call is ended before logout, and logout proceeds whether the hangup
            // succeeds or fails.
            if (ConferenceManager.isInConference())
            {
                ConferenceManager.endConference(AppGlobals.appContext,
                        ConferenceManager.EndConferenceReason.HANGUP, new ConferenceManager.ConferenceEndCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                logoutRunnable.run();
                            }

                            @Override
                            public void onFailure(Exception e)
                            {
                                Log.e(TAG, "unable to complete end conference operation", e);
                                logoutRunnable.run();
                            }
                        });
            }
            else
            {
                logoutRunnable.run();
            }
        }

        @Override
        public void onMeSelected()
        {
            // Opens MainActivity at the named section with a back button.
            final Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("showBack", true);
            intent.putExtra("section", "me");
            OrientationIntents.startWithOrientation(activity, intent);
        }

        @Override
        public void onChatsSelected()
        {
            final Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("showBack", true);
            intent.putExtra("section", "chats");
            OrientationIntents.startWithOrientation(activity, intent);
        }

        @Override
        public void onFriendsSelected()
        {
            final Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("showBack", true);
            intent.putExtra("section", "friends");
            OrientationIntents.startWithOrientation(activity, intent);
        }

        @Override
        public void onCallUser(User user)
        {
            startConference(new User[]{user});
        }

        /**
         * Retracts an invitation, keeping the progress dialog up until the callback answers.
         */
        @Override
        public void onCancelInvite(User user)
        {
            showProgress();
            ConferenceManager.retractInvite(activity, user, new ConferenceManager.ConferenceRetractCallback()
            {
                @Override
                public void onSuccess()
                {
                    hideProgress();
                }

                @Override
                public void onFailure(Exception e)
                {
                    hideProgress();
                    Toast.makeText(activity, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onChatUser(User user)
        {
            ChatActivity.start(activity, user);
        }

        @Override
        public void onChatSelected(int chatId)
        {
            openChat(chatId);
        }
    }

    /**
     * Keeps the call UI in step with conference events.
     */
    private class ConferenceListener extends ConferenceManager.ConferenceListenerAdapter
    {
        @Override
        public void onUsersChanged(boolean initiator, User[] participants)
        {
            updateCallState();
            refresh();
        }

        @Override
        public void onConferenceEnded()
        {
            updateCallState();
            refresh();
        }

        @Override
        public void onUserJoined(User user)
        {
            updateCallState();
        }

        @Override
        public void onUserLeft(User user)
        {
            // A departed user is only removed from the bar; the rest of the call state is left
            // alone.
            recentListBar.removeInvitedUser(user);
        }

        @Override
        public void onUserActive(User user)
        {
            // Per-user status is shown only to the initiator; every viewer still gets a full
            // call-state refresh.
            if (ConferenceManager.isInitiator())
            {
                recentListBar.updateUserStatus(user, RecentListBar.UserStatus.CONNECTED);
            }
            updateCallState();
        }

        @Override
        public void onUserInactive(User user)
        {
            if (ConferenceManager.isInitiator())
            {
                recentListBar.updateUserStatus(user, RecentListBar.UserStatus.WAITING);
            }
            updateCallState();
        }
    }

    private class ChatChangeListener implements ChatManager.GlobalChatListener
    {

        @Override
        public void onChatChanged(Chat chat)
        {
            // Any change in any chat recounts the unread messages and refreshes visibility.
            updateBadge();
            refresh();
        }
    }

    private class AdQueueListener implements AdsManager.Listener
    {
        @Override
        public void onAdReady(final PendingAd ad)
        {
            // Posted to the main thread; the ad is queued and showNextAd runs, with a one-second
            // retry if another ad is still on screen.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Place this ad in the queue and check for ads
                    synchronized (adQueue)
                    {
                        adQueue.add(ad);
                        showNextAd();
                    }
                }
            });
        }
    }

    private class UserListener implements UserSession.StateListener
    {

        @Override
        public void onUserChanged(User user)
        {
            updateRecentList();
            updateBadge();
            refresh();
        }

        @Override
        public void onLoggedOut()
        {
            updateRecentList();
            updateBadge();
            refresh();
            // Logout also closes the panel once the list and badge are updated.
            closePanel();
        }
    }

    private class RegistrationListener extends ActivityTracker.Listener
    {
        @Override
        public void onRegistered()
        {
            // All three registration outcomes refresh the list, badge and visibility the same way.
            updateRecentList();
            updateBadge();
            refresh();
        }

        @Override
        public void onRegistrationFailed()
        {
            updateRecentList();
            updateBadge();
            refresh();
        }

        @Override
        public void onUnregistered()
        {
            updateRecentList();
            updateBadge();
            refresh();
        }
    }

    private class GroupPhotoListener implements GroupPhotoManager.PhotoListener
    {
        @Override
        public void onPhotoReady(boolean newStyle, String path, boolean sound)
        {
            // The three values are passed by position to showGroupPhoto, whose parameters are
            // playSound, path and clickable.
            showGroupPhoto(newStyle, path, sound);
        }
    }
}
