/*
 * Hosts WallpaperFragment in the R.id.wapper container, under a header titled "壁纸" whose back
 * button finishes the activity. The fragment is attached from onResume rather than onCreate. The
 * tag lookup keeps repeated resumes from adding a second fragment, as well as recreation when the
 * manager has restored the tagged fragment.
 */
package com.cymevio.taida.ui.activity.wallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.common.BaseFragmentActivity;

public class WapperActivity extends BaseFragmentActivity {

    private FrameLayout wapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wapper);
    }

    private void init() {
        wapper = (FrameLayout) findViewById(R.id.wapper);
        // A fragment is added only when none with the tag "wapper" exists.
        if (getSupportFragmentManager().findFragmentByTag("wapper") == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.wapper, WallpaperFragment
                    .newInstance(), "wapper").commit();
        }
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("壁纸");
        setCommonLeft(R.drawable.common_back_click_new,"返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
