/*
 * Shows one URL from the launching intent in an embedded WebView, with a progress bar and the page
 * title as the toolbar title. PageClient and ChromeClient run on the main thread and update the
 * activity's state fields. The first onPageStarted records the start time and schedules a
 * 15-second timeout that dismisses the loader. The first onPageFinished also dismisses the loader,
 * hides the loader view, switches to external-app mode, adds a menu action that opens the current
 * URL in its default handler app, and sends a loaded or failed analytics event. Back presses are
 * ignored until the loader is dismissed.
 */
package tv.tok.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.ToolbarActivity;
import tv.tok.util.StringUtils2;

public class WebActivity extends ToolbarActivity {

	private static final String TAG = AppGlobals.logTag + ".WebActivity";

	// this _must_ be the main/UI looper
	private static final Handler handler = new Handler(Looper.getMainLooper());

	// args
	private String analyticsCategory, analyticsActionLoaded, analyticsActionFailed, analyticsLabel;
	/**
	 * Page to open, read from the "url" extra after normalizing; onCreate finishes the activity
	 * with an error toast when this stays empty.
	 */
	private String url;
	private ProgressBar progressBar;
	/**
	 * Overlay shown while the first page loads; offerExternalBrowser hides it.
	 */
	private View loaderView;

	// state
	private WebView webView;
	/**
	 * onPageFinished fires for every navigation, so this guards the one-time work done on the
	 * first finish.
	 */
	private boolean pageFinishHandled;
	/**
	 * Set by the first finish or by the 15 s timeout, whichever comes first; gates the back button
	 * and home-up.
	 */
	private boolean loaderDismissed;
	/**
	 * Turned on by offerExternalBrowser; from then on shouldOverrideUrlLoading sends links to
	 * other apps instead of loading them here.
	 */
	private boolean externalAppMode;
	/**
	 * URL of the latest onPageStarted, so it follows redirects; used to filter errors and as the
	 * target of the browser action.
	 */
	private String currentUrl;
	/**
	 * Zero means no page has started yet; it is set once and never reset.
	 */
	private long loadStartTime;
	private Runnable loadTimeoutTask;

	/**
	 * Tracks page start, finish and main-frame errors, and routes links once external-app mode is
	 * on.
	 */
	private class PageClient extends WebViewClient {
		/**
		 * Read only once, at the first finish, to choose between the failed and loaded analytics
		 * events.
		 */
		private boolean loadErrored = false;

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading (final WebView view, final WebResourceRequest request) {
			// The API 24+ overload passes the URL string to the older overload, so both share one
			// routing rule.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// once the first page has loaded, further links are handed to an external app
			AppGlobals.logDebug(TAG, "shouldOverrideUrlLoading: " + url);
			if (externalAppMode) {
				try {
					// Returning true stops the WebView from loading the URL itself.
					WebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} catch (final Throwable e) {
					// couldn't find a handler for this URL
					Log.e(TAG, "error resolving an app for handling URL: " + url, e);
					// If no app can take the URL, default handling applies and the WebView loads
					// it in place.
					return super.shouldOverrideUrlLoading(view, url);
				}
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			AppGlobals.logDebug(TAG, "onPageStarted: " + url);
			// Updated on every start, so the error filter and the browser action always use the
			// newest page.
			currentUrl = url;
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			// The zero check means only the first page start sets the timer and timeout; later
			// navigations leave them alone.
			if (loadStartTime == 0L) {
				// the very first time the page starts loading, start the timer
				loadStartTime = SystemClock.elapsedRealtime();
				if (loadTimeoutTask == null) {
					// just in case the page never properly finishes loading
					loadTimeoutTask = new Runnable() {
						@Override
						public void run() {
							markLoaderDismissed();
						}
					};
					// After 15000 ms markLoaderDismissed runs even if onPageFinished never came;
					// it does nothing if the loader was already dismissed.
					handler.postDelayed(loadTimeoutTask, 15 * 1000);
				}
			}
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			AppGlobals.logDebug(TAG, "onPageFinished: " + url);

			progressBar.setVisibility(View.INVISIBLE);

			// Only the first finish does this work; later finishes just hide the bar.
			if (!pageFinishHandled) {
				pageFinishHandled = true;

				// offer an "open in browser" button once the first page has loaded
				offerExternalBrowser();

				// analytics
				if (loadErrored) {
					// load errored
					if (null != analyticsCategory && null != analyticsActionFailed && null != analyticsLabel) {
						// The failed event is sent with no duration.
						TokTvAnalyticsHelper.trackEvent(WebActivity.this, analyticsCategory, analyticsActionFailed,
								analyticsLabel, false);
					}
				} else {
					// load successful
					if (null != analyticsCategory && null != analyticsActionLoaded && null != analyticsLabel) {
						// The duration counts milliseconds from the first page start, e.g. start
						// at 1000 and finish at 3500 give 2500.
						TokTvAnalyticsHelper.trackEvent(WebActivity.this, analyticsCategory, analyticsActionLoaded,
								analyticsLabel, Long.valueOf(SystemClock.elapsedRealtime() - loadStartTime), false);
					}
				}
			}
		}

		/**
		 * Turns the API 23+ objects into nullable strings and passes them to the older overload.
		 */
		@TargetApi(23)
		@Override
		public void onReceivedError (final WebView view, final WebResourceRequest request, final WebResourceError error) {
			final CharSequence descCS = error.getDescription();
			final Uri url = request.getUrl();
			onReceivedError(view, error.getErrorCode(), descCS != null ? descCS.toString() : null, url != null ? url.toString() : null);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Errors whose URL differs from currentUrl, such as a failing image, are ignored, so
			// only a main-page failure marks the load failed.
			if (failingUrl != null && failingUrl.equals(currentUrl)) {
				AppGlobals.logDebug(TAG, "onReceivedError: " + errorCode + ", " + description + ", " + failingUrl);
				loadErrored = true;
			}
		}
	}

	/**
	 * Feeds load progress to the progress bar and the page title to the toolbar.
	 */
	private class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {
			progressBar.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitleText(title);
		}
	}

	public WebActivity() {
		// Passes the layout that holds the webview, progress bar and loader views.
		super(R.layout.toktv_activity_adweb);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();

		// get args
		final String analyticsCategoryInput = StringUtils2.normalize(intent.getStringExtra("analytics_category"));
		if (!StringUtils2.isEmpty(analyticsCategoryInput)) {
			analyticsCategory = analyticsCategoryInput;
		}
		final String analyticsActionLoadedInput = StringUtils2.normalize(intent.getStringExtra("analytics_action_loaded"));
		if (!StringUtils2.isEmpty(analyticsActionLoadedInput)) {
			analyticsActionLoaded = analyticsActionLoadedInput;
		}
		final String analyticsActionFailedInput = StringUtils2.normalize(intent.getStringExtra("analytics_action_failed"));
		if (!StringUtils2.isEmpty(analyticsActionFailedInput)) {
			analyticsActionFailed = analyticsActionFailedInput;
		}
		final String analyticsLabelInput = StringUtils2.normalize(intent.getStringExtra("analytics_label"));
		if (!StringUtils2.isEmpty(analyticsLabelInput)) {
			analyticsLabel = analyticsLabelInput;
		}
		final String urlInput = StringUtils2.normalize(intent.getStringExtra("url"));
		if (!StringUtils2.isEmpty(urlInput)) {
			url = urlInput;
		}
		if (StringUtils2.isEmpty(url)) {
			Toast.makeText(WebActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// When isRecreating() reports true, setup stops here before the WebView is configured or
		// loaded.
		if (isRecreating()) {
			return;
		}

		setHomeUp(false);
		setTitleRes(R.string.blank);

		// init state
		pageFinishHandled = false;
		loaderDismissed = false;
		externalAppMode = false;
		loadStartTime = 0L;

		// init web
		final WebView wv = webView = (WebView) findViewById(R.id.toktv_webview);
		wv.setWebViewClient(new PageClient());
		wv.setWebChromeClient(new ChromeClient());

		// configure web settings
		final WebSettings settings = wv.getSettings();

		if (Build.VERSION.SDK_INT < 18) {
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		}
		settings.setDomStorageEnabled(true);
		// Turns off file access while leaving JavaScript, storage, geolocation and popup windows
		// on below.
		settings.setAllowFileAccess(false);
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= 17) {
			// Lets media autoplay without a user gesture on API 17 and above.
			settings.setMediaPlaybackRequiresUserGesture(false);
		}

		// init progress
		progressBar = (ProgressBar) findViewById(R.id.toktv_webprogress);
		loaderView = findViewById(R.id.toktv_webloader);

		// GO
		wv.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is static and outlives the activity, so the pending timeout is removed here.
		if (loadTimeoutTask != null) {
			handler.removeCallbacks(loadTimeoutTask);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRecreating()) {
			return;
		}

		// web
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isRecreating()) {
			return;
		}

		// web
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onBackPressed() {
		// BACK only finishes the activity once the loader was dismissed; otherwise it is consumed
		if (loaderDismissed) {
			this.finish();
		}
	}

	/**
	 * Idempotent: only the first call sets the flag and enables home-up.
	 */
	private void markLoaderDismissed() {
		if (!loaderDismissed) {
			loaderDismissed = true;

			// the user can always navigate back to the host activity now
			setHomeUp(true);
		}
	}

	/**
	 * Called only from the first onPageFinished.
	 */
	private void offerExternalBrowser() {
		markLoaderDismissed();

		externalAppMode = true;
		loaderView.setVisibility(View.INVISIBLE);
		if (!StringUtils2.isEmpty(currentUrl)) {
			try {
				final Uri uri = Uri.parse(currentUrl);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// When no app resolves the intent, resolve is null and the field access throws;
				// the outer catch logs it and shows an error toast.
				final ResolveInfo resolve = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				final String packageName = resolve.activityInfo.packageName;
				// Falls back to the package name when the app has no label.
				final CharSequence label = getPackageManager().getApplicationLabel(
						resolve.activityInfo.applicationInfo);
				setMenuActions(new MenuAction[]{new MenuAction(R.drawable.toktv_action_launch, getString(R.string.toktv_launch_browser,
						label == null ? packageName : label), true,
						new BackListener() {
							@Override
							public void perform() {
								try {
									final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
											packageName);
									launchIntent.setData(uri);
									startActivity(launchIntent);
								} catch (final Throwable e) {
									Log.e(TAG, "error launching browser", e);
									Toast.makeText(WebActivity.this, R.string.toktv_toast_general_error,
											Toast.LENGTH_LONG)
											.show();
								}
							}
						})});
			} catch (final Throwable e) {
				Log.e(TAG, "error resolving browser", e);
				Toast.makeText(WebActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
