/*
 * Comment list fragment that passes type 1 to the shared loading code. Each newInstance call
 * replaces the static instance, which onDestroy clears only while it still points here.
 */
package com.cymevio.taida.ui.activity.mall.comment.fragment;

public class CommentPraiseFragment extends CommentBaseFragment {
    public static CommentPraiseFragment instance;

    public static CommentPraiseFragment newInstance() {
        instance = new CommentPraiseFragment();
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
        return 1;
    }
}
