/*
 * Comment list fragment reporting type 4 through setType for its requests and count events.
 * newInstance overwrites the static instance each time, and onDestroy nulls it only if it is this
 * fragment.
 */
package com.cymevio.taida.ui.activity.mall.comment.fragment;

public class CommentPictureFragment extends CommentBaseFragment{
    public static CommentPictureFragment instance;

    public static CommentPictureFragment newInstance() {
        instance = new CommentPictureFragment();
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
        return 4;
    }
}
