/*
 * Comment list fragment whose setType returns 3, the type its requests and tab counts carry. The
 * static instance holds the latest newInstance result and is reset in onDestroy when it matches.
 */
package com.cymevio.taida.ui.activity.mall.comment.fragment;

public class CommentNegativeFragment extends CommentBaseFragment {

    public static CommentNegativeFragment instance;

    public static CommentNegativeFragment newInstance() {
        instance = new CommentNegativeFragment();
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
        return 3;
    }
}
