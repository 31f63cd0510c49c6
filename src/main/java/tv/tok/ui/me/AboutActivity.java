/*
 * Shows the app and SDK versions on an about screen, and after ten touch-downs on the logo shows a
 * credits panel instead. The credits come from a zip raw resource whose entries each hold Base64
 * text. Entry "0" decodes to pipe-separated text fields, and the other entries decode to images
 * that are cropped and placed into the credits layout's image views by number. The decoded bitmaps
 * stay in a map owned by the activity until onDestroy recycles them.
 */
package tv.tok.ui.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.util.BitmapUtils;
import tv.tok.util.IoUtils;
import tv.tok.view.anim.FadeIn;
import tv.tok.view.anim.FadeOut;

public class AboutActivity extends ToolbarActivity {

	/**
	 * Counts ACTION_DOWN events on the logo since the last reset; the tenth one loads the credits.
	 */
	private int tapCount;
	/**
	 * Decoded credit images keyed by zip entry name; null until loadCredits runs and again after
	 * onDestroy.
	 */
	private Map<String, Bitmap> bitmaps;

	public AboutActivity() {
		super(R.layout.toktv_activity_about);
	}

	@Override
	@SuppressLint("SetTextI18n")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRecreating()) return;

		tapCount = 0;

		setTitleRes(R.string.toktv_about_title);
		setHomeUp(true);

		((TextView) findViewById(R.id.toktv_app_version)).setText(getString(
				R.string.toktv_about_version,
				AppGlobals.appVersionName, String.valueOf(AppGlobals.appVersionCode)));

		final TextView sdkVersionView = (TextView) findViewById(R.id.toktv_sdk_version);
		sdkVersionView.setText("Acme SDK v." + AppGlobals.sdkVersion);

		findViewById(R.id.toktv_logo).setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tapCount++;
					// Example: touches one to four show nothing; the sixth touch leaves 4
					// remaining, so the countdown text shows "4".
					int remaining = 10 - tapCount;
					if (remaining == 0) {
						// Resetting lets another ten touches load the credits again; the SDK view
						// then shows the app version string instead of the countdown.
						tapCount = 0;
						sdkVersionView.setText(getString(R.string.toktv_about_version,
								AppGlobals.appVersionName, String.valueOf(AppGlobals.appVersionCode)));
						loadCredits();
					} else if (remaining <= 5) {
						sdkVersionView.setText(getString(R.string.toktv_about_credits, String.valueOf(remaining)));
					}
				}
				// Consumes every touch event on the logo, so the logo handles the whole gesture
				// itself.
				return true;
			}
		});

		bitmaps = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null when the credits were never loaded, so there is nothing to recycle.
		if (bitmaps != null) {
			for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
				Bitmap b = entry.getValue();
				b.recycle();
			}
			bitmaps = null;
		}
	}

	private void loadCredits() {
		// Each call starts a fresh map, which is filled as entries decode below.
		bitmaps = new HashMap<String, Bitmap>();

		ZipInputStream zis = null;
		String[] info = null;
		try {
			// The raw resource is read as a zip stream, one entry at a time, until getNextEntry
			// returns null.
			zis = new ZipInputStream(getResources().openRawResource(R.raw.toktv_cr));
			while (true) {
				ZipEntry entry = zis.getNextEntry();
				if (entry == null) {
					break;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				// Reads only the current entry: read returns -1 at that entry's end, not at the
				// end of the archive.
				while (true) {
					int count = zis.read(bytes);
					if (count != -1) {
						baos.write(bytes, 0, count);
					} else {
						baos.close();
						break;
					}
				}
				// Flag 0 is Base64.DEFAULT; a malformed payload throws and ends loading through
				// the catch below.
				byte[] data = Base64.decode(baos.toByteArray(), 0);
				if ("0".equals(entry.getName())) {
					// The regex needs the escape because a bare | means alternation; the fields
					// land in info[0], info[1], info[2] and so on.
					info = new String(data).split("\\|");
				} else {
					// Entries that do not decode as an image return null and are skipped.
					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bmp != null) {
						if (!entry.getName().equals("0")) {
							// Recycles the original right after cropping, so the map holds only
							// the cropped copy.
							Bitmap cropped = BitmapUtils.circleCrop(bmp, bmp.getWidth());
							bmp.recycle();
							bmp = cropped;
						}
						bitmaps.put(entry.getName(), bmp);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unreadable resource, a bad zip or bad Base64, abandons the
			// credits silently; images decoded so far stay in the map for onDestroy.
			return;
		} finally {
			IoUtils.closeInputStream(zis);
		}

		// At least three fields are needed, because info[0..2] fill text views and info[1] and
		// info[2] also serve the first image.
		if ((info == null) || (info.length < 3)) {
			return;
		}

		ViewGroup creditsLayout = (ViewGroup) findViewById(R.id.toktv_credits);

		final List<TextView> textViews = new ArrayList<TextView>();
		// Text views are gathered depth-first in child order, and the first three get info[0],
		// info[1] and info[2].
		collectTextViews(creditsLayout, textViews);
		for (int i = 0; i < 3; i++) {
			textViews.get(i).setText(info[i]);
		}

		final List<ImageView> imageViews = new ArrayList<ImageView>();
		collectImageViews(creditsLayout, imageViews);

		// The image view at index i shows the entry named i+1, e.g. the first view shows "1"; a
		// view whose entry is missing keeps its current image.
		int i = 0;
		while (i < imageViews.size()) {
			Bitmap bmp = bitmaps.get(String.valueOf(i + 1));
			if (bmp != null) {
				imageViews.get(i).setImageBitmap(bmp);
			}
			i++;
		}

		// Contact info
		imageViews.get(0).setContentDescription(info[1]);
		// info[1] becomes the first image's accessibility text and info[2] the address its click
		// handler mails.
		final String email = info[2];
		imageViews.get(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto: URI offers only apps that handle that scheme.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Acme] " + getString(R.string.toktv_app_name));
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Failures such as having no mail app installed are swallowed, so the tap just
				// does nothing.
				try {
					startActivity(emailIntent);
				} catch (Throwable ignored) {
				}
			}
		});

		// The version and host-app views fade out while the credits layout fades in to replace
		// them.
		FadeOut.create(findViewById(R.id.toktv_about)).start();
		FadeOut.create(findViewById(R.id.toktv_hostapp)).start();
		FadeIn.create(creditsLayout).start();
	}

	/**
	 * Depth-first search; a TextView, including subclasses such as Button, is added without
	 * searching inside it, and other groups are searched recursively.
	 */
	private static void collectTextViews(ViewGroup root, List<TextView> out) {
		int count = root.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView) {
				out.add((TextView) child);
			} else if (child instanceof ViewGroup) {
				collectTextViews((ViewGroup) child, out);
			}
		}
	}

	/**
	 * Same traversal as collectTextViews, gathering ImageViews instead.
	 */
	private static void collectImageViews(ViewGroup root, List<ImageView> out) {
		int count = root.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = root.getChildAt(i);
			if (child instanceof ImageView) {
				out.add((ImageView) child);
			} else if (child instanceof ViewGroup) {
				collectImageViews((ViewGroup) child, out);
			}
		}
	}
}
