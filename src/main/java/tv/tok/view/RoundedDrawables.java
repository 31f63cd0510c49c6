package tv.tok.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import tv.tok.AppGlobals;

/**
 * Builds drawables of bitmaps with rounded corners, e.g.
 * {@code RoundedDrawables.fromBitmap(bitmap).withCornerRadius(8f)}.
 */
public class RoundedDrawables {

	public static Builder fromBitmap(Bitmap bitmap) {
		return new Builder(bitmap);
	}

	public static class Builder {
		private final Bitmap bitmap;

		private Builder(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * @param cornerRadius radius in pixels
		 */
		public Drawable withCornerRadius(float cornerRadius) {
			RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(AppGlobals.appContext.getResources(), bitmap);
			drawable.setAntiAlias(true);
			drawable.setCornerRadius(cornerRadius);
			return drawable;
		}
	}
}
