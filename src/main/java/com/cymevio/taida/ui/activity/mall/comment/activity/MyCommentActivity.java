/*
 * Sets activity_my_comment as this screen's content when the activity is created, after the base
 * class's own onCreate has run.
 */
package com.cymevio.taida.ui.activity.mall.comment.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.common.BaseActivity;

public class MyCommentActivity extends BaseActivity {

    private static final int REQUEST_CODE = 732;

    private TextView btnPicture;

    private TextView tvResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
    }

}
