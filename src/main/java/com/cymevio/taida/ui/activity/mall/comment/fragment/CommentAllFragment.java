package com.cymevio.taida.ui.activity.mall.comment.fragment;

/**
 * List of all comments; setType returns 0, which is sent as the type in the list request.
 */
public class CommentAllFragment extends CommentBaseFragment {

    public static CommentAllFragment instance;

    /**
     * Every call returns a new object, so nextPage and loaded data start fresh.
     */
    public static CommentAllFragment newInstance() {
        instance = new CommentAllFragment();
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public int setType() {
        return 0;
    }
}
