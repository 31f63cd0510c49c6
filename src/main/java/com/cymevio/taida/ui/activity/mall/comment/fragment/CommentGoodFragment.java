/*
 * Comment list fragment that supplies type 2 to every request and count event. newInstance stores
 * each new fragment in instance, and onDestroy clears it only while it still refers to this
 * object.
 */
package com.cymevio.taida.ui.activity.mall.comment.fragment;

public class CommentGoodFragment extends CommentBaseFragment {

    public static CommentGoodFragment instance;

    public static CommentGoodFragment newInstance() {
        instance = new CommentGoodFragment();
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
        return 2;
    }
}
