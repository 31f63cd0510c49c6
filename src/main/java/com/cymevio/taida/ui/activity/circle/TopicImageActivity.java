package com.cymevio.taida.ui.activity.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cymevio.taida.R;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen, zoomable view of one topic or reply picture, whose URL comes in the "intent_image"
 * extra. A tap on the picture closes it.
 */
public class TopicImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PhotoView photoview = new PhotoView(this);
        photoview.setMaximumScale(4f);
        setContentView(photoview);

        String url = imageUrl();
        // Picasso rejects an empty path; a missing URL shows the placeholder only.
        if (url == null || url.length() == 0) {
            photoview.setImageResource(R.drawable.circle_list_topics_icon);
        } else {
            Picasso.with(this).load(url).placeholder(R.drawable.circle_list_topics_icon)
                    .error(R.drawable.circle_list_topics_icon).into(photoview);
        }
        photoview.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
    }

    protected String imageUrl() {
        return getIntent().getStringExtra("intent_image");
    }
}
