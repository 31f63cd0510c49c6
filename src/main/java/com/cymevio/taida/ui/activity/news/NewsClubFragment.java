package com.cymevio.taida.ui.activity.news;

public class NewsClubFragment extends NewsBaseFragment {
    public static NewsClubFragment instance;

    /**
     * Lazily creates one shared instance held in a static field until it is destroyed; its
     * category id is 2. NewsFragment.setRead reaches the shown tab through this.
     */
    public static NewsClubFragment newInstance() {
        if (instance == null)
            instance = new NewsClubFragment();
        return instance;
    }

    @Override
    public int setType() {
        return 2;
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
