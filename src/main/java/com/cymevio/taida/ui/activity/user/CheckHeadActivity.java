package com.cymevio.taida.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.PicassoManager;

/**
 * Shows a user's avatar full size ("image_url"); a tap closes it.
 */
public class CheckHeadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_head);
        ImageView image = (ImageView) findViewById(R.id.activity_check_head_image);
        // An empty url (no avatar loaded yet) shows the default icon.
        PicassoManager.setImage(this, getIntent().getStringExtra("image_url"), R.drawable.fragment_user_icon,
                R.drawable.fragment_user_icon, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
