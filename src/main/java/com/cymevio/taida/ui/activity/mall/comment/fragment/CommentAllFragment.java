package com.cymevio.taida.ui.activity.mall.comment.fragment;

/**
 * List of all comments; setType returns 0, which is sent as the type in the list request.
 */
public class CommentAllFragment extends CommentBaseFragment {

    public static CommentAllFragment instance;

    /**
     * Every call after the first returns the same object, so nextPage and loaded data carry over.
     */
    public static CommentAllFragment newInstance() {
        if (instance == null) {
            instance = new CommentAllFragment();
        }
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int setType() {
        return 0;
    }
}
