/*
 * Shows system notices in a RecyclerView, one row per list element, filling in the creation date
 * as year-month-day and the content text. Tapping a row opens BaseWebViewActivity at the notice's
 * action URL when isAppH5 is 0 and action is non-empty. When isAppH5 is 1, the tap instead passes
 * the notice id to the itemOnClickLinster, which is registered after construction with
 * setItemOnClickLinster.
 */
package com.cymevio.taida.ui.adapter.circle;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.circle.SystemInfo;
import com.cymevio.taida.ui.common.BaseWebViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SystemNoticeAdapter extends RecyclerView.Adapter<SystemNoticeAdapter.MyHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * The constructor replaces this initial list with the caller's list, and getItemCount reads
     * that list's size.
     */
    private List<SystemInfo.TagBean.ListBean> list = new ArrayList<>();
    public itemOnClickLinster linster;

    public SystemNoticeAdapter(Context context, List<SystemInfo.TagBean.ListBean> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the row's layout parameters
        // and leaves attaching to RecyclerView.
        return new MyHolder(layoutInflater.inflate(R.layout.systeminfo_fragment_adapter, parent,
                false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // A new listener is set on every bind, capturing the position passed to this bind.
        holder.parent_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a notice with isAppH5 of 0 but an empty action, or any value other than 0 or
                // 1, a tap starts nothing.
                if(list.get(position).isAppH5==0&&!CheckUtil.isEmpty(list.get(position).action)){
                    if(context!=null) {
                        Intent intent = new Intent(context, BaseWebViewActivity.class);
                        // Title and URL are passed as extras under the keys web_title and web_url.
                        intent.putExtra("web_title","新闻详情");
                        intent.putExtra("web_url",list.get(position).action);
                        context.startActivity(intent);
                    }
                }else if (list.get(position).isAppH5==1){
                    linster.click(list.get(position).getId());
                }else {
                    if(list.get(position).isAppH5==0){
                    }
                }
            }
        });
        if(!CheckUtil.isEmpty(list.get(position).createdAt)){
            // A new formatter is built per bind with the default locale, giving a four-digit year,
            // two-digit month and two-digit day joined by hyphens.
            String s = new SimpleDateFormat("yyyy-MM-dd")
                    .format(list.get(position).createdAt);
            holder.tiem_tv.setText(s);
        }
        if(!CheckUtil.isEmpty(list.get(position).content)){
            holder.tv_content.setText(list.get(position).content);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout parent_ll;
        ImageView system_icon_img;
        TextView tiem_tv;
        TextView uername_tv;
        TextView tv_content;

        public MyHolder(View view) {
            super(view);
            parent_ll=(LinearLayout)view.findViewById(R.id.parent_ll);
            system_icon_img = (ImageView) view.findViewById(R.id.system_icon_img);
            tiem_tv = (TextView) view.findViewById(R.id.tiem_tv);
            uername_tv = (TextView) view.findViewById(R.id.uername_tv);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
        }
    }
    public void setItemOnClickLinster(itemOnClickLinster linster){
        this.linster=linster;
    }
    /**
     * The callback receives the notice's id from getId.
     */
    public interface itemOnClickLinster{
        void click(int id);
    }
}
