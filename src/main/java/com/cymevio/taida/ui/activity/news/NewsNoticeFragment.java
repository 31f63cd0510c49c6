package com.cymevio.taida.ui.activity.news;

public class NewsNoticeFragment extends NewsBaseFragment {
    public static NewsNoticeFragment instance;

    /**
     * Lazily creates one shared instance held in a static field until it is destroyed; its
     * category id is 1.
     */
    public static NewsNoticeFragment newInstance() {
        if (instance == null) {
            instance = new NewsNoticeFragment();
            instance = new NewsNoticeFragment();
        }
        return instance;
    }

    @Override
    public int setType() {
            return 1;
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
