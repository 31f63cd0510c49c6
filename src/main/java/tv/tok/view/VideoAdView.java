package tv.tok.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import tv.tok.AppGlobals;
import tv.tok.ads.AdDetails.VideoAdDetails;
import tv.tok.ads.PendingAd;
import tv.tok.ui.web.WebActivity;
import tv.tok.util.OrientationIntents;
import tv.tok.util.StringUtils2;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.logadvertising.LogAdvertisingRequest;

/**
 * Plays a video ad. The video is prepared before the view is shown: onReady tells the owner to
 * add the view, and playback starts once the view has a surface. Start, quartiles, completion and
 * a tap (which opens the landing page) are logged to the server.
 */
public class VideoAdView extends FrameLayout {

	public interface Listener {
		void onReady();
		void onPlaybackStarted();
		void onFinished();
		void onFailed();
	}

	private static final String TAG = AppGlobals.logTag + ".VideoAdView";

	private final TextureView textureView;
	private MediaPlayer player;
	private Surface surface;
	private PendingAd ad;
	private Listener listener;
	private boolean prepared;
	private boolean started;
	private boolean released;
	/**
	 * Quarters of the video already logged: 1 first quartile, 2 midpoint, 3 third quartile.
	 */
	private int loggedQuarters;

	private final Runnable quartileChecker = new Runnable() {
		@Override
		public void run() {
			if (released || player == null) {
				return;
			}
			int duration = player.getDuration();
			if (duration > 0) {
				int quarters = Math.min(3, 4 * player.getCurrentPosition() / duration);
				while (loggedQuarters < quarters) {
					loggedQuarters++;
					log(loggedQuarters == 1 ? LogAdvertisingRequest.Event.VIDEO_FIRST_QUARTILE
							: loggedQuarters == 2 ? LogAdvertisingRequest.Event.VIDEO_MIDPOINT
							: LogAdvertisingRequest.Event.VIDEO_THIRD_QUARTILE);
				}
			}
			if (loggedQuarters < 3) {
				postDelayed(this, 250);
			}
		}
	};

	public VideoAdView(Context context) {
		super(context);
		textureView = new TextureView(context);
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				surface = new Surface(surfaceTexture);
				if (started && player != null && !released) {
					player.setSurface(surface);
				}
				startIfReady();
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				if (player != null && !released) {
					player.setSurface(null);
				}
				surface.release();
				surface = null;
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
			}
		});
		addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Starts preparing the video; the listener hears about each step. Call once per view.
	 */
	public void load(PendingAd ad, final VideoAdDetails details, Listener listener) {
		this.ad = ad;
		this.listener = listener;
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (released) {
					return;
				}
				prepared = true;
				// The size is known now, so the view can take the video's proportions.
				requestLayout();
				VideoAdView.this.listener.onReady();
				startIfReady();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (released) {
					return;
				}
				log(LogAdvertisingRequest.Event.VIDEO_COMPLETE);
				VideoAdView.this.listener.onFinished();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.w(TAG, "video ad playback error " + what + "/" + extra);
				if (!released) {
					VideoAdView.this.listener.onFailed();
				}
				return true;
			}
		});
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDestination(details.getDestinationUrl());
			}
		});
		try {
			player.setDataSource(getContext(), Uri.parse(details.getMediaUrl()));
			player.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "unable to load video ad " + details.getMediaUrl(), e);
			listener.onFailed();
		}
	}

	/**
	 * Stops playback and frees the player. The listener is not called any more.
	 */
	public void release() {
		released = true;
		removeCallbacks(quartileChecker);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void startIfReady() {
		if (prepared && surface != null && !started && !released) {
			started = true;
			player.setSurface(surface);
			player.start();
			log(LogAdvertisingRequest.Event.VIDEO_START);
			listener.onPlaybackStarted();
			post(quartileChecker);
		}
	}

	/**
	 * A tap opens the landing page and ends the ad, like a banner tap.
	 */
	private void openDestination(String url) {
		if (released || StringUtils2.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(getContext(), WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("analytics_category", "Advertising");
		intent.putExtra("analytics_action_loaded", "PageLoaded");
		intent.putExtra("analytics_action_failed", "PageFailed");
		intent.putExtra("analytics_label", ad.getAdId());
		OrientationIntents.startWithOrientation(getContext(), intent);
		log(LogAdvertisingRequest.Event.VIDEO_CLICK);
		listener.onFinished();
	}

	private void log(LogAdvertisingRequest.Event event) {
		TokTvClient.getInstance().logAdvertising(event, ad.getAdId());
	}

	/**
	 * The width is given by the parent; the height follows the video's proportions (16:9 until
	 * the video is prepared).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int videoWidth = prepared && player != null ? player.getVideoWidth() : 0;
		int videoHeight = prepared && player != null ? player.getVideoHeight() : 0;
		int height = videoWidth > 0 && videoHeight > 0 ? width * videoHeight / videoWidth : width * 9 / 16;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
