/*
 * Shows one image from the fragment_fan layout, and tapping it opens WapperActivity. initWidget
 * looks the image up and addListener attaches the click handler to it, so the lookup has to run
 * before the listener is set.
 */
package com.cymevio.taida.ui.activity.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.common.BaseFragment;

public class FanFragment extends BaseFragment implements View.OnClickListener {

    public static FanFragment instance;
    ImageView fanWapper;

    /**
     * Returns the one fragment held in the static field. The first call creates it, and every
     * later call hands back that same object.
     */
    public static FanFragment newInstance() {
        if (instance == null) {
            instance = new FanFragment();
            return instance;
        }
        return instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fan, container, false);
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        fanWapper = (ImageView) view.findViewById(R.id.wapper);
    }


    @Override
    public void addListener() {
        super.addListener();
        fanWapper.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The image view is the only view given this listener, so this is the only id handled.
            case R.id.wapper:
                startActivity(new Intent(getContext(), WapperActivity.class));
                break;
        }
    }
}
