package tv.tok.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import tv.tok.R;

/**
 * Round picture shown in place of the social button handle, e.g. the avatar of a friend who just
 * came online.
 */
public class PictureButtonView extends ImageView {

	public PictureButtonView(Activity activity) {
		super(activity);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * The picture is cropped to a centred circle.
	 */
	public void setPicture(Bitmap bitmap) {
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
		drawable.setAntiAlias(true);
		drawable.setCircular(true);
		setImageDrawable(drawable);
	}

	/**
	 * Always the size of the button picture, whatever the bitmap size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getResources().getDimensionPixelSize(R.dimen.toktv_button_picture_size);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}
}
