/*
 * Fills list rows with video entries: each row shows a video tag, thumbnail, title and play count,
 * and a click passes that row's entry to the listener given to settemVideoListner. The
 * List<MatchVideo.TagBean> constructor supplies the list that getCount and initItemView read. The
 * other constructor stores news and advert lists, which setupData and getDataItem use to place one
 * advert before each run of five news items. initItemView rebinds the adapter's own view fields to
 * every row, so those fields describe only the last row bound.
 */
package com.cymevio.taida.ui.activity.competition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.LeagueVideo;
import com.cymevio.taida.entity.data.MatchVideo;
import com.cymevio.taida.entity.home.Advert;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

// 联赛视频适配器
public class LeagueVideoAdapter extends BaseAdapter<List> {
    @Bind(R.id.tvNewsTag)
    TextView tvNewsTag;
    @Bind(R.id.ivNewsIsVideo)
    ImageView video;
    @Bind(R.id.ivNewsThumbnail)
    ImageView ivNewsThumbnail; // 新闻缩略图
    @Bind(R.id.tvNewsTitle)
    TextView tvNewsTitle; // 新闻题目
    @Bind(R.id.tvNewsOutline)
    TextView tvNewsOutline; // 新闻大纲
    @Bind(R.id.tvNewsCount)
    TextView tvNewsCount; // 播放次数
    LeagueVideo news; // 新闻实体类
    Advert ad; // 广告实体类（5:1的频率显示）
    int news_size; // 新闻体类个数
    int ad_size; // 广告实体类个数
    int count; // 总体数据条目
    ArrayList<Integer> ad_positons; // 广告出现的位置
    MatchVideo.TagBean videos;
    List<MatchVideo.TagBean> videoList ;

    List<LeagueVideo> newsList; // 新闻实体类
    List<Advert> adList; // 广告实体类

    int type;

    /**
     * Keeps the news and advert lists that setupData and getDataItem read.
     */
    public LeagueVideoAdapter(final Context ctx, final List<LeagueVideo> newsList, final List<Advert> adList) {
        super(ctx);

        this.newsList = newsList;
        this.adList = adList;
    }

    @Override
    protected boolean isRelayout() {
        return false;
    }


    /**
     * The caller's list object is kept without copying, so adapterClean clearing it also empties
     * the caller's list.
     */
    public LeagueVideoAdapter(final Context ctx, final List<MatchVideo.TagBean> newsList) {
        super(ctx);

        this.videoList = newsList;

    }
    @Override
    public void initItemView(final int position, final View convertView, final ViewGroup parent) {
        super.initItemView(position, convertView, parent);

        // Points the shared view fields at this row's views before they are filled.
        ButterKnife.bind(this, convertView);
        tvNewsTag.setBackgroundResource(R.drawable.news_tag_video_bg_new);
        tvNewsTag.setText("视频");
        video.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // position is captured when the row is bound, so the click reports that row's
                // entry; the listener has to be set before any click.
                listner.getItemVideo(videoList.get(position));
            }
        });
        // With a null logo Picasso is skipped and the thumbnail view keeps its current image;
        // while loading or on error, default_news_bg is shown.
        if(videoList.get(position).logo!=null)
        Picasso.with(ctx).load(videoList.get(position).logo).error(R.drawable.default_news_bg).placeholder(R.drawable.default_news_bg).into(ivNewsThumbnail);

            tvNewsTitle.setText(videoList.get(position).title);


            tvNewsCount.setText(String.valueOf(videoList.get(position).playTimes));


        // 标题占两行时大纲只显示一行
        tvNewsTitle.post(() -> {
            // post defers this check until layout has measured the title, because getLineCount is
            // not meaningful before that.
            if (tvNewsTitle.getLineCount() == 2) {

                tvNewsOutline.setMaxLines(1);
            } else {

                tvNewsOutline.setMaxLines(2);
            }

        });

    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.item_news, null);
    }

    @Override
    public int getCount() {
        // The row count is the size of the video list.
        return  videoList.size();
    }

    // 每隔6个位置插入一条广告
    public Object getDataItem(int position) {
        if (position < 0) {
            return null;
        }
        // Advert slots are multiples of 6, so position / 6 is the advert index: position 12 maps
        // to adList index 2.
        if (ad_positons.contains(position)) {
            return adList.get(position / 6);
        } else {
            // With no advert slots, positions map straight to news, and null is returned past the
            // end of the list.
            if (ad_positons.size() == 0) {
                return (position < newsList.size()) ? newsList.get(position) : null;
            }
            // At or past the last advert slot, the news index is the position minus the number of
            // adverts; with slots 0 and 6, position 8 maps to news 6.
            if(position >= ad_positons.get(ad_positons.size() - 1)) {

                return ((position - ad_positons.size()) < newsList.size()) ? newsList.get(position - ad_positons.size()) : null;
            }

            // Earlier positions subtract the adverts at or before them: position 4 gives 4 - 0 - 1
            // = 3, and position 8 gives 8 - 1 - 1 = 6.
            return (newsList.get(position - position / 6 - 1));

        }

      }

    /**
     * Sets count to the news size plus the adverts that fit, at most one per started group of five
     * news. With 12 news and 5 adverts, 12 % 5 != 0, so the cap is 12 / 5 + 1 = 3 and count
     * becomes 15, with slots 0, 6 and 12.
     */
    void setupData() {
        ad_positons = new ArrayList<Integer>();

        news_size = newsList.size();
        ad_size = (adList != null) ? adList.size() : 0;
        if (ad_size == 0) {
            count = news_size;
        } else {
            // Five or fewer news items get exactly one advert, at slot 0, however many adverts
            // exist.
            if (news_size <= 5) {
                count = news_size + 1;
            } else if (news_size % 5 == 0) {
                count = news_size + ((ad_size <= news_size / 5) ? ad_size : (news_size / 5));
            } else {
                count = news_size + ((ad_size <= (news_size / 5 + 1)) ? ad_size : (news_size / 5 + 1));
            }
            for (int i = 0; i < count - news_size; i++) {
                ad_positons.add(i * 6);
            }
        }
    }

    getItemVideoListner listner;
    public void settemVideoListner(getItemVideoListner listner){
        this.listner = listner;
    }

    /**
     * Callback that receives the clicked row's video entry.
     */
    public interface getItemVideoListner{
        public void getItemVideo(MatchVideo.TagBean videoList);
    }

    /**
     * Clears and drops the lists and the context. getCount and initItemView depend on videoList,
     * so the adapter cannot draw rows after this.
     */
    public void adapterClean(){
        if (newsList != null) {
            newsList.clear();
            newsList = null;
        }
        if (newsList != null) {
            newsList.clear();
            newsList = null;
        }
        if (ad_positons != null) {
            ad_positons.clear();
            ad_positons = null;
        }
        if (ad_positons != null) {
            ad_positons.clear();
            ad_positons = null;
        }
        if (videoList != null) {
            videoList.clear();
            videoList = null;
        }
        ctx=null;
    }

}
