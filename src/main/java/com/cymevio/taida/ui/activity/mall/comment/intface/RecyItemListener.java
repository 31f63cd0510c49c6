/*
 * Callbacks handed to CommentAdapter. CommentBaseFragment opens the detail screen from
 * onItemClick.
 */
package com.cymevio.taida.ui.activity.mall.comment.intface;

import android.widget.TextView;

import java.util.List;

public interface RecyItemListener {

    void onItemClickListener(List<TextView> textViewList,int positon);

    void onItemClick(int position);
}
