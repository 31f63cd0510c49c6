package com.cymevio.taida.ui.activity.news;

public class NewsMatchFragment extends NewsBaseFragment {
    public static NewsMatchFragment instance;

    /**
     * Lazily creates one shared instance held in a static field until it is destroyed; its
     * category id is 3.
     */
    public static NewsMatchFragment newInstance() {
        if (instance == null)
            instance = new NewsMatchFragment();
        return instance;
    }

    @Override
    public int setType() {
        return 3;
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
