/*
 * Shows a message inside a WebView, either as inline HTML (type inline, passed through
 * StringUtils2.prepareHtml) or loaded from a url (type url). type and message come from the saved
 * state when there is one and from the intent extras otherwise, and onSaveInstanceState writes
 * them back under the same keys. A loader view is visible while a page loads. The only way out is
 * the button, because back presses are ignored.
 */
package tv.tok;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import tv.tok.util.StringUtils2;

/** Activity which shows a message loaded from an url or from html source */

public class TokTvMessageActivity extends ToolbarActivity {

	private String type;
	private String message;

	public TokTvMessageActivity() {
		super(R.layout.toktv_activity_message);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			type = savedInstanceState.getString("type");
			message = savedInstanceState.getString("message");
		} else {
			type = getIntent().getStringExtra("type");
			message = getIntent().getStringExtra("message");
		}

		// When isRecreating() reports true, the fields are still restored but the web view and
		// button are not set up.
		if (isRecreating()) { return; }
		
		final View loader = findViewById(R.id.toktv_loader);
		WebView webView = (WebView) findViewById(R.id.toktv_webview);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loader.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loader.setVisibility(View.INVISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (uri.getScheme().equals("market")){
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						((Activity)view.getContext()).startActivity(intent);
						return true;
					} catch (ActivityNotFoundException e) {
						uri = Uri.parse(url);
						view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
						return false;
					}
				}
				return false;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);

		// Any other type, or no type at all, leaves the web view empty.
		if ("inline".equals(type)) {
			webView.loadData(StringUtils2.prepareHtml(message), "text/html", "UTF-8");
		} else if ("url".equals(type)) {
			webView.loadUrl(message);
		}

		((Button) findViewById(R.id.toktv_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("type", type);
		outState.putString("message", message);
	}

	/**
	 * Leaving is possible only through the button.
	 */
	@Override
	public void onBackPressed() {
		// ignore this event
	}
}
