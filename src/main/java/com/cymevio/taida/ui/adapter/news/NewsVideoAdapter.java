/*
 * Lists news items in a RecyclerView, each row showing a title, read count and logo image.
 * addDatas replaces the list and redraws it. Tapping a bound row opens BaseWebViewActivity for
 * that row's News item. The activity is started for a result, so the host Activity gets the result
 * back in onActivityResult.
 */
package com.cymevio.taida.ui.adapter.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.news.News;
import com.cymevio.taida.ui.common.BaseWebViewActivity;
import com.cymevio.taida.util.PicassoManager;

import java.util.List;

/**
 * 新闻的适配器
 */

public class NewsVideoAdapter extends RecyclerView.Adapter<NewsVideoAdapter.MyHolder> {


    /**
     * Typed as Activity rather than Context because the click handler calls
     * startActivityForResult.
     */
    Activity context;
    List<News> newsList;
    LayoutInflater layoutInflater ;


    public NewsVideoAdapter(Activity context) {
        this.context = context;
        if (context != null) {
            layoutInflater = LayoutInflater.from(context);
        }

    }

    /**
     * Replaces rather than appends: the given list becomes the adapter's entire content.
     */
    public void addDatas(List<News> newsList){
        this.newsList=newsList;
        notifyDataSetChanged();
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(layoutInflater.inflate(R.layout.adapter_news_video, parent, false));

    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // With no list, an empty list or a null entry at this position, the method returns before
        // touching the holder.
        if (newsList == null || newsList.size() <= 0 || newsList.get
                (position) == null) {
            return;
        } else {
            holder.video_tittle.setText(newsList.get(position).title);
            // Chooses by string length, not numeric value. "1234" (4 characters) is shown as is,
            // while "12345" or "50000" (5 characters) shows "9999+".
            if (newsList.get(position).readTimes.length()>=5){
                holder.red_count.setText("9999+");

            }else {
                holder.red_count.setText( newsList.get(position).readTimes);
            }

            if (context != null) {
                // Without a logo, no image load is started for this row.
                if (newsList.get(position).logo != null) {
                    PicassoManager.setImage(context, newsList.get(position).logo, R.drawable.default_news_bg,R
                                    .drawable.default_news_bg,
                            holder.viedo_bg);
                }

            }
            // Captured once so that the click handler opens the item bound here.
            final News n = newsList.get(position);

            holder.video_adapter_fl.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick
                                (View v) {
                            //点击新闻进入web 详情页面 不需要新闻的列表,传一个新闻上去,
                            Intent intent = new Intent(context, BaseWebViewActivity.class);
                            intent.putExtra("web_title", "新闻详情");
                            intent.putExtra("is_news", true);
                            intent.putExtra("web_url", n.links);
                            intent.putExtra("news_id", n.id);
                            intent.putExtra("is_news", true);
                            intent.putExtra("news", n);
                            // Sends one less than the adapter position, so row 3 sends 2.
                            intent.putExtra("position", position
                                    - 1);
                            intent.putExtra("type", 4);
                            // Request code 101 lets the host Activity tell this result apart in
                            // onActivityResult.
                            context.startActivityForResult(intent, 101);

                        }
                    });

        }
    }


    @Override
    public int getItemCount() {
        return newsList == null ? 0 : newsList.size();
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, through the matching
     * ViewBinder.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.viedo_bg)
        ImageView viedo_bg;
        @Bind(R.id.video_tittle)
        TextView video_tittle;
        @Bind(R.id.red_count)
        TextView red_count;
        @Bind(R.id.video_adapter_fl)
        FrameLayout video_adapter_fl;

        public MyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);


        }
    }

}
