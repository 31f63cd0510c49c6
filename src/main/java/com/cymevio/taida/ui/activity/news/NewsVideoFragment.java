package com.cymevio.taida.ui.activity.news;

public class NewsVideoFragment extends NewsBaseFragment {
    public static NewsVideoFragment instance;

    /**
     * Lazily creates one shared instance held in a static field until it is destroyed; its
     * category id is 4.
     */
    public static NewsVideoFragment newInstance() {
        if (instance == null)
            instance = new NewsVideoFragment();
        return instance;
    }

    @Override
    public int setType() {
        return 4;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }
}
