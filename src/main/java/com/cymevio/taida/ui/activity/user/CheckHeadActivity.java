package com.cymevio.taida.ui.activity.user;

import com.cymevio.taida.ui.activity.circle.TopicImageActivity;

/**
 * Full-screen, zoomable view of a user's avatar, whose URL comes in the "image_url" extra. A tap
 * on the picture closes it.
 */
public class CheckHeadActivity extends TopicImageActivity {

    @Override
    protected String imageUrl() {
        return getIntent().getStringExtra("image_url");
    }
}
