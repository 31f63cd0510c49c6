/*
 * Feeds a list view that mixes news items with adverts, placing one advert after every five news
 * items. setupData works out the row count and the advert positions from the two lists.
 * getDataItem maps a row position back to a News or an Advert, and initItemView styles and fills
 * one row from it. The four ButterKnife view fields, type, news and ad are shared and overwritten
 * on every bind, so they only describe the row bound last. dataChage and refreshForOneItem change
 * the data and then ask the list to redraw.
 */
package com.cymevio.taida.ui.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.home.Advert;
import com.cymevio.taida.entity.news.News;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;

public class NewsAdapter extends BaseAdapter<List> {
    /**
     * Row style picked in initItemView: the news type id for news, or 5 for an advert.
     */
    int type;
    /**
     * 列表条目总数（新闻加广告）
     */
    int count;
    /**
     * 与新闻下标对应的广告下标
     */
    ArrayList<Integer> ad_positons;
    int news_size; //新闻数量
    int ad_size; //广告数量

    /**
     * Replaced on each news bind by the read-news set from UserManager.
     */
    Set<Integer> set = new HashSet<>();

    @Bind(R.id.tvNewsTag)
    TextView tvNewsTag;
    @Bind(R.id.ivNewsIsVideo)
    ImageView video;
    @Bind(R.id.ivNewsThumbnail)
    ImageView ivNewsThumbnail;
    @Bind(R.id.tvNewsCount)
    TextView tvNewsCount;

    /**
     * Must not be null, because setupData reads its size from both constructors.
     */
    List<News> newsList;
    List<Advert> adList;
    /**
     * The last News and Advert handed to the bind callback.
     */
    News news;
    Advert ad;

    public NewsAdapter(Context context, List<News> al) {
        super(context);
        this.newsList = al;
        setupData();
    }

    public NewsAdapter(Context context, List<News> newsList, List<Advert> adList) {
        super(context);
        this.newsList = newsList;
        this.adList = adList;
        setupData();
    }

    @Override
    public void initItemView(int position, View convertView, ViewGroup parent) {
        super.initItemView(position, convertView, parent);
        // Points the shared view fields at this row's views; every later step in this method
        // relies on that having happened first.
        ButterKnife.bind(this, convertView);
        final TextView tvNewsTitle = (TextView) convertView.findViewById(R.id.tvNewsTitle);
        final TextView tvNewsOutline = (TextView) convertView.findViewById(R.id.tvNewsOutline);
        // A null from getDataItem is not a News, so such a row gets the advert style.
        if (getDataItem(position) instanceof News) {
            type = ((News) getDataItem(position)).newsTypeId;
        } else {
            //广告item根据type特殊处理
            type = 5;
        }
        if (tvNewsCount.length() >= 4) {
            tvNewsCount.append("...");
        }
        // Types 1 to 4 show the read count, and only type 4 shows the video icon. Type 5 shows the
        // advert label and hides the count. A recycled row loses an earlier advert label first.
        tvNewsTag.setText("");
        tvNewsTag.setTextColor(0xFFFFFFFF);
        switch (type) {
            case 1:
                tvNewsTag.setBackgroundResource(R.drawable.news_shape_gonggao_new);
                video.setVisibility(View.GONE);
                tvNewsCount.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvNewsTag.setBackgroundResource(R.drawable.news_shape_team_new);
                video.setVisibility(View.GONE);
                tvNewsCount.setVisibility(View.VISIBLE);
                break;
            case 3:
                tvNewsTag.setBackgroundResource(R.drawable.news_shape_match_new);
                video.setVisibility(View.GONE);
                tvNewsCount.setVisibility(View.VISIBLE);
                break;
            case 4:
                tvNewsTag.setBackgroundResource(R.drawable.news_shape_video_new);
                video.setVisibility(View.VISIBLE);
                tvNewsCount.setVisibility(View.VISIBLE);
                break;
            case 5:
                tvNewsTag.setBackgroundResource(R.drawable.news_shape_ad);
                tvNewsTag.setText("广告");
                tvNewsTag.setTextColor(0xFF28B972);
                video.setVisibility(View.GONE);
                tvNewsCount.setVisibility(View.INVISIBLE);
                break;
            // Any other type leaves the tag background, video icon and count visibility as the
            // reused row had them.
            default:
                break;
        }

        // Back to the layout's two lines; a two-line title cuts the outline to one below.
        tvNewsOutline.setMaxLines(2);
        if (newsList != null) {
            // Observable.just with no scheduler delivers the item synchronously, so the row is
            // filled before initItemView returns.
            Observable.just(getDataItem(position)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object object) {
                    if (object instanceof News) {
                        news = (News) object;
                        PicassoManager.setImage(ctx, news.logo, R.drawable.default_news_bg, R.drawable.default_news_bg, ivNewsThumbnail);
                        tvNewsTitle.setText(news.title);
                        // A new listener is added on every bind. When the title wraps to two
                        // lines, the outline is cut to one, once: setMaxLines asks for another
                        // layout, so setting it on every draw never lets the list settle.
                        // Returning true lets the draw go ahead.
                        tvNewsTitle.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {

                                    public boolean onPreDraw() {
                                        if (tvNewsTitle.getLineCount() == 2 && tvNewsOutline.getMaxLines() != 1) {
                                            tvNewsOutline.setMaxLines(1);
                                        }
                                        tvNewsTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                                        return true;
                                    }
                                });
                        tvNewsOutline.setText(news.abstracts);

                        // Read counts of five or more characters are capped, so "12345" shows
                        // "9999+" while "9999" shows as it is.
                        if (news.readTimes.length() >= 5) {
                            tvNewsCount.setText("9999+");
                        } else {
                            tvNewsCount.setText(news.readTimes);
                        }

                        set = UserManager.getInstance().getNewsSet();

                        // The id goes through its text form into a Double, so 42 becomes 42.0 and
                        // the lookup only matches entries that the set stores as Double.
                        if (set.contains(Double.valueOf(String.valueOf(news.id)))) {
                            // Read items get a grey title and outline; unread ones get a white
                            // title and a darker grey outline.
                            tvNewsOutline.setTextColor(0xff999999);
                            tvNewsTitle.setTextColor(0xff999999);
                        } else {
                            tvNewsOutline.setTextColor(0xff666666);
                            tvNewsTitle.setTextColor(0xffffffff);
                        }

                    } else if (object instanceof Advert) {
                        ad = (Advert) object;
                        PicassoManager.setImage(ctx, ad.logo, R.drawable.default_news_bg, R.drawable.default_news_bg, ivNewsThumbnail);
                        tvNewsTitle.setText(ad.title);
                        // The same one-shot two-line check as in the news branch.
                        tvNewsTitle.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {

                                    public boolean onPreDraw() {
                                        if (tvNewsTitle.getLineCount() == 2 && tvNewsOutline.getMaxLines() != 1) {
                                            tvNewsOutline.setMaxLines(1);
                                        }
                                        tvNewsTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                                        return true;
                                    }
                                });

                        // Adverts have no count or outline, so the reused row's old text is
                        // cleared.
                        tvNewsCount.setText("");
                        tvNewsOutline.setText("");
                    }

                }
            });
        }

    }

    @Override
    public View getItemView() {
        // Every row, news or advert, uses the same item_news layout.
        return View.inflate(ctx, R.layout.item_news, null);
    }

    @Override
    public int getCount() {
        // count comes from setupData and includes the advert rows.
        return count;
    }


    /**
     * 获取与 parent 的position 对应的数据实体，
     * 需要根据 广告item 的 下标与新闻item 的下标的对应关系找到解释对应
     */
    public Object getDataItem(int position) {
        if (position < 0) {
            return null;
        }
        // Advert rows sit at 5, 11, 17 and so on, so position / 6 gives 0, 1, 2 as the index into
        // adList.
        if (ad_positons.contains(position)) {
            return adList.get(position / 6);
        } else if (ad_positons.size() == 0) {
            // Without adverts, positions map straight to news, and a position past the end gives
            // null.
            return position < newsList.size() ? newsList.get(position) : null;
        } else {
            // At or after the last advert, every advert is behind, so their count is subtracted.
            // With adverts at 5 and 11, row 12 is news 10; rows past the news end give null.
            if (position >= ad_positons.get(ad_positons.size() - 1)) {
                return (position - ad_positons.size()) < newsList.size() ? newsList.get(position - ad_positons.size()) : null;
            } else {
                // Before the last advert, position / 6 counts the adverts already passed, so row 8
                // has one before it and is news 7. Below 5 nothing is subtracted.
                if (position < 5) {
                    return newsList.get(position - position / 5);
                } else {
                    return newsList.get(position - position / 6);
                }
            }
        }
    }

    void setupData() {
        // A fresh list on every call, so advert positions from earlier data never remain.
        ad_positons = new ArrayList<>();
        news_size = newsList.size();
        ad_size = adList != null ? adList.size() : 0;
        if (ad_size == 0) {
            count = news_size;
        } else {
            if (news_size <= 5) {
                //不较正
                count = news_size;
            } else if (ad_size >= news_size / 5) {
                count = news_size + news_size / 5;
            } else {
                count = news_size + ad_size;
            }
            //设置广告的下标
            for (int i = 1; i <= (count - news_size); i++) {
                if (i == 1) {
                    ad_positons.add(i * 5);
                } else {
                    ad_positons.add(i * 5 + i - 1);
                }
            }
        }
    }

    /**
     * setupData runs before the notify, so getCount already returns the new total when the list
     * asks for it.
     */
    public void dataChage(List<News> newsList, List<Advert> adList) {
        this.newsList = newsList;
        this.adList = adList;
        setupData();
        notifyDataSetChanged();
    }

    public void refreshForOneItem(int position, XListView list, News news, int position1) {

        //第一个可见的位置
        int firstVisiblePosition = list.getFirstVisiblePosition();
        //在看见范围内才更新，不可见的滑动后自动会调用getView方法更新
        View view = list.getChildAt(position - firstVisiblePosition + position1);
        // Updates only when the row holds a News with the same id as the given one: the stored
        // read count is overwritten, then the visible count text and the title and outline colors
        // are set directly.
        if (view != null && getDataItem(position) instanceof News && news.id == ((News) getDataItem(position)).id) {
            ((News) getDataItem(position)).readTimes = news.readTimes;
            ((TextView) view.findViewById(R.id.tvNewsCount)).setText(news.readTimes);
            ((TextView) view.findViewById(R.id.tvNewsOutline)).setTextColor(0xff999999);
            ((TextView) view.findViewById(R.id.tvNewsTitle)).setTextColor(0xffffffff);
        }
        // Called in every case, so the visible rows are rebound from the data anyway.
        notifyDataSetChanged();
    }

    @Override
    protected boolean isRelayout() {
        return false;
    }


}
