/*
 * Shows one image, whose address comes in the "bigimg" intent extra, inside a zoomable PhotoView
 * that is created in code and added to the bound layout ll. Picasso loads the image, showing the
 * same drawable as placeholder and on error. A double tap toggles between maximum and minimum zoom
 * at the tapped point. A single tap on the photo closes the activity.
 */
package com.cymevio.taida.ui.activity.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class WallpaperImagesActivity extends Activity {

    @Bind(R.id.iv_wallpaper_img)
    ImageView iv_wallpaper_img;
    @Bind(R.id.ll)
    LinearLayout ll;
    String bigimgl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallpaper_images);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        bigimgl = intent.getStringExtra("bigimg");
        init();
    }

    private void init() {

        // An empty extra is replaced with a fixed non-empty string before it reaches Picasso.
        if (bigimgl.equals("")){
            bigimgl="0000000";

        }

        PhotoView photoview = new PhotoView(WallpaperImagesActivity.this);


        // A 4x cap, which is also the level a double tap zooms to.
        photoview.setMaximumScale(4f);
        Picasso.with(WallpaperImagesActivity.this).load(bigimgl).
                error(R.drawable.wallpaper_bg_big).placeholder(R.drawable.wallpaper_bg_big)
                .into(photoview);

        // The cast assumes that the PhotoView's implementation is a PhotoViewAttacher.
        photoview.setOnDoubleTapListener(new PVOnDoubleTapListener((PhotoViewAttacher) photoview
                .getIPhotoViewImplementation()));

        photoview.setOnPhotoTapListener(new PvSignleTapListener());

        // -1 is MATCH_PARENT, so the photo fills ll in both directions.
        ll.addView(photoview, -1, -1);

    }

    private class PVOnDoubleTapListener extends DefaultOnDoubleTapListener {

        private PhotoViewAttacher photoViewAttacher;

        public PVOnDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
            super(photoViewAttacher);
            this.photoViewAttacher = photoViewAttacher;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            if (photoViewAttacher == null) {
                return false;
            }

            try {
                float scale = photoViewAttacher.getScale();
                float x = ev.getX();
                float y = ev.getY();

                // For example, a double tap at scale 1 with a maximum of 4 zooms to 4 around the
                // tap point, and a double tap at 4 returns to the minimum scale.
                if (scale < photoViewAttacher.getMaximumScale()) {
                    photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);
                } else {
                    photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // ignored
            }

            // The double tap is always reported as consumed, even when the index exception was
            // swallowed.
            return true;
        }
    }

    private class PvSignleTapListener implements PhotoViewAttacher.OnPhotoTapListener {


        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }


    }

}
