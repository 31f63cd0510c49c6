package com.cymevio.taida.ui.activity.news;

public class NewsClubFragment extends NewsBaseFragment {
    public static NewsClubFragment instance;

    /**
     * Lazily creates one shared instance held in a static field; its category id is 2.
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
}
