/*
 * Builds an emoji keyboard. On construction it inflates its layout, binds the pager and indicator,
 * and fills the pager with the parser's emoji list. EmojiPagerAdapter cuts that list into pages of
 * 21 items, and each page is a seven-column GridView backed by EmojiGridAdapter, which loads each
 * icon with Picasso. A tap on a grid cell goes from the grid's item listener to the pager
 * adapter's listener, then to the layout's own listener, so callers only register on the layout.
 */
package com.cymevio.taida.ui.util.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.util.utils.CirclePageIndicator;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 自定义表情Layout
 */
public class EmojiLayout extends RelativeLayout {
    /**
     * Rows and columns give a page size of 3 x 7 = 21 emoji. Only the column count is applied to
     * the grid; the row count only enters the page size.
     */
    private static final int DEFAULT_EMOJI_ROWS = 3;
    private static final int DEFAULT_EMOJI_COLUMNS = 7;

    @Bind(R.id.vpEmoji)
    ViewPager mEmojiPager;
    @Bind(R.id.circlePagerIndicator)
    CirclePageIndicator mPageIndicator;

    /**
     * Read at click time, not at construction, so it may be set or replaced at any point after the
     * layout is built; while it is null, clicks are dropped.
     */
    private EmojiPagerAdapter.OnEmojiItemClickListener mOnEmojiItemClickListener;

    public EmojiLayout(Context context) {
        this(context, null);
    }

    public EmojiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflation must come before bind, because bind looks up the pager and indicator among the
        // children just added to this layout.
        View.inflate(getContext(), R.layout.layout_emoji, this);
        ButterKnife.bind(this);

        // init emoji
        EmojiParser emojiParser = EmojiParser.getInstance(getContext());
        List<EmojiParser.EmojiItem> emojiItemList = emojiParser.getEmojiList();

        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(getContext(), emojiItemList);
        mEmojiPager.setAdapter(emojiPagerAdapter);
        // Forwarding through this wrapper lets the pager adapter keep one listener for its whole
        // life while the layout's listener can change.
        emojiPagerAdapter.setOnEmojiItemClickListener(new EmojiPagerAdapter.OnEmojiItemClickListener() {
            @Override
            public void onEmojiItemClick(EmojiParser.EmojiItem item) {
                if (mOnEmojiItemClickListener != null) {
                    mOnEmojiItemClickListener.onEmojiItemClick(item);
                }
            }
        });
        mPageIndicator.setViewPager(mEmojiPager);
    }

    public void setOnEmojiItemClickListener(EmojiPagerAdapter.OnEmojiItemClickListener listener) {
        this.mOnEmojiItemClickListener = listener;
    }


    static class EmojiGridAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        private List<EmojiParser.EmojiItem> mEmojiItemList;

        public EmojiGridAdapter(Context context, List<EmojiParser.EmojiItem> emojiItemList) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mEmojiItemList = emojiItemList;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid here rather than a failure.
            return mEmojiItemList != null ? mEmojiItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiViewHolder holder = null;
            // A recycled cell already holds its ImageView in the tag, so only new cells are
            // inflated and searched.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_emoji, parent, false);
                holder = new EmojiViewHolder();
                holder.emojiIV = (ImageView) convertView.findViewById(R.id.ivEmoji);
                convertView.setTag(holder);
            } else {
                holder = (EmojiViewHolder) convertView.getTag();
            }

            EmojiParser.EmojiItem emojiItem = mEmojiItemList.get(position);
            if (emojiItem != null) {
                // The placeholder shows until Picasso has loaded the drawable for this cell.
                Picasso.with(mContext).load(emojiItem.drawableRes).placeholder(R.drawable.splash_logo).into(holder.emojiIV);
            }
            return convertView;
        }

        class EmojiViewHolder {
            public ImageView emojiIV;
        }
    }

    public static class EmojiPagerAdapter extends PagerAdapter {
        private int mMaxCountPerGrid = DEFAULT_EMOJI_ROWS * DEFAULT_EMOJI_COLUMNS;
        private List<EmojiParser.EmojiItem> mEmojiItemList;
        private Context mContext;

        private OnEmojiItemClickListener mOnEmojiItemClickListener;

        public EmojiPagerAdapter(Context context, List<EmojiParser.EmojiItem> emojiItemList) {
            this.mContext = context;
            mEmojiItemList = emojiItemList;
        }

        public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
            this.mOnEmojiItemClickListener = listener;
        }

        @Override
        public int getCount() {
            // Rounds the page count up so a partial last page still gets a page: 50 emoji give (50
            // + 20) / 21 = 3 pages, and an empty list gives 0.
            return (mEmojiItemList.size() + mMaxCountPerGrid - 1) / mMaxCountPerGrid;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page covers indices from 21*position up to 21*(position+1), with the end clipped
            // to the list size; for 50 emoji, page 2 covers indices 42 to 49.
            int startIndex = mMaxCountPerGrid * position;
            int endIndex = mMaxCountPerGrid * (position + 1);
            if (endIndex > mEmojiItemList.size()) {
                endIndex = mEmojiItemList.size();
            }

            // subList is a view over the shared list, not a copy, so the grid and the click
            // handler see this page's items in list order.
            final List<EmojiParser.EmojiItem> emojiSubList = mEmojiItemList.subList(startIndex, endIndex);
            GridView gridView = new GridView(mContext);
            gridView.setNumColumns(DEFAULT_EMOJI_COLUMNS);
            gridView.setGravity(Gravity.CENTER);
            gridView.setAdapter(new EmojiGridAdapter(mContext, emojiSubList));

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mOnEmojiItemClickListener != null) {
                        // The grid position counts from the start of this page, so it indexes the
                        // page slice, not the full list.
                        mOnEmojiItemClickListener.onEmojiItemClick(emojiSubList.get(position));
                    }
                }
            });

            container.addView(gridView, lp);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned from instantiateItem is the GridView itself, so it can be
            // removed directly; isViewFromObject relies on the same identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        public interface OnEmojiItemClickListener {
            public void onEmojiItemClick(EmojiParser.EmojiItem emojiItem);
        }
    }


}
