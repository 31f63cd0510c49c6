package tv.tok.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import tv.tok.net.HttpBitmapLoader;

/**
 * ImageView that loads its picture from a URL through HttpBitmapLoader.
 */
public class WebImageView extends AppCompatImageView {

	public interface WebImageListener {
		void onImageLoaded();
		void onImageFailed();
	}

	private WebImageListener listener;
	private String url;
	private HttpBitmapLoader.BitmapRequest request;
	private Bitmap bitmap;

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebImageView(Context context) {
		super(context);
	}

	public void setListener(WebImageListener listener) {
		this.listener = listener;
	}

	/**
	 * Drops any earlier load and picture, then loads the URL. Null leaves the view empty. The
	 * listener hears only about the URL set last.
	 */
	public void setImageUrl(String url) {
		if (request != null) {
			request.cancel();
			request = null;
		}
		if (bitmap != null) {
			setImageDrawable(null);
			HttpBitmapLoader.release(bitmap);
			bitmap = null;
		}
		this.url = url;
		if (url == null) {
			return;
		}
		// Loaded at most at screen width, which any thumbnail or icon fits in.
		int maxSize = getResources().getDisplayMetrics().widthPixels;
		request = HttpBitmapLoader.load(getContext(), url, maxSize, maxSize, new HttpBitmapLoader.BitmapListener() {
			@Override
			public void onLoaded(String loadedUrl, Bitmap loaded) {
				if (!loadedUrl.equals(WebImageView.this.url) || bitmap != null) {
					HttpBitmapLoader.release(loaded);
					return;
				}
				request = null;
				bitmap = loaded;
				setImageBitmap(loaded);
				if (listener != null) {
					listener.onImageLoaded();
				}
			}

			@Override
			public void onFailed(String failedUrl) {
				if (failedUrl.equals(WebImageView.this.url)) {
					request = null;
					if (listener != null) {
						listener.onImageFailed();
					}
				}
			}
		});
	}
}
