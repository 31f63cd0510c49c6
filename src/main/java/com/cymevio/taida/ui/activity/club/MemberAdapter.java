/*
 * Feeds a ViewPager one ImageView per page from whichever of three lists its constructor received:
 * banner images, coaches or players. getCount reports twice the list size, so every item appears
 * in two copies, and instantiateItem maps a page back to its item with a modulo. imgType chooses
 * the rendering: 0 loads a coach or player avatar that opens a detail screen on tap, and 1 loads a
 * banner logo that opens a web page. finishUpdate uses the ViewPager passed in to jump between the
 * copies at either end.
 */
package com.cymevio.taida.ui.activity.club;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.Coach;
import com.cymevio.taida.entity.data.PlayerResume;
import com.cymevio.taida.entity.home.RollImage;
import com.cymevio.taida.entity.news.News;
import com.cymevio.taida.ui.common.BaseWebViewActivity;
import com.cymevio.taida.util.PicassoManager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MemberAdapter extends PagerAdapter {
	private List<RollImage> mImagesSrcUrl;
	private List<Coach> mImagesSrcPathCoach;
	private List<PlayerResume> mImagesSrcPathPlayer;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * DEFAULT_BANNER_SIZE is the item count and FAKE_BANNER_SIZE the page count, so 3 items give 6
	 * pages.
	 */
	private int DEFAULT_BANNER_SIZE, FAKE_BANNER_SIZE;
	private ViewPager vp;
	private int imgType;

	/**
	 * Each constructor sets only its own list and leaves the other two null, which the null checks
	 * in instantiateItem rely on to tell coach data from player data.
	 */
	public MemberAdapter(Context c, List<RollImage> images, ViewPager vp,
			int imgType) {
		this.mImagesSrcUrl = images;
		this.vp = vp;
		this.imgType = imgType;
		DEFAULT_BANNER_SIZE = mImagesSrcUrl.size();
		FAKE_BANNER_SIZE = DEFAULT_BANNER_SIZE * 2;
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	public MemberAdapter(Context c, ViewPager vp, List<Coach> images,
			int imgType) {
		this.mImagesSrcPathCoach = images;
		this.vp = vp;
		this.imgType = imgType;
		DEFAULT_BANNER_SIZE = mImagesSrcPathCoach.size();
		FAKE_BANNER_SIZE = DEFAULT_BANNER_SIZE * 2;
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	public MemberAdapter(Context c, ViewPager vp, int imgType,
			List<PlayerResume> images) {
		this.mImagesSrcPathPlayer = images;
		this.vp = vp;
		this.imgType = imgType;
		DEFAULT_BANNER_SIZE = mImagesSrcPathPlayer.size();
		FAKE_BANNER_SIZE = DEFAULT_BANNER_SIZE * 2;
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return FAKE_BANNER_SIZE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 items, page 4 gives i = 1, the same item as page 1.
		final int i = position % DEFAULT_BANNER_SIZE;
		final ImageView view = new ImageView(mContext);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		switch (imgType) {
		case 0:
			if (mImagesSrcPathCoach != null && mContext != null) {
				// Loading is posted so it runs after the view has been added to the container and
				// measured, which lets getScaledImageUrl request an image sized to the page.
				view.post(new Runnable() {

					@Override
					public void run() {
						PicassoManager.setImage2(
								mContext,
								PicassoManager
										.getScaledImageUrl(
												mImagesSrcPathCoach
														.get(i).coachAvaterHalf,
												view.getMeasuredWidth(), view
														.getMeasuredHeight()),
								R.drawable.default_big_avatar_new,
								R.drawable.default_big_avatar_new, view, 500);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								CoachInfoActivity.class);
						intent.putExtra("info", mImagesSrcPathCoach.get(i));
						mContext.startActivity(intent);
					}
				});

			}
			// This is not an else branch, but only one list is non-null, so only one of the two
			// blocks takes effect.
			if (mImagesSrcPathPlayer != null) {
				view.post(new Runnable() {

					@Override
					public void run() {

						PicassoManager.setImage2(
								mContext,
								PicassoManager
										.getScaledImageUrl(
												mImagesSrcPathPlayer
														.get(i).playerAvaterHalf,
												view.getMeasuredWidth(), view
														.getMeasuredHeight()),
								R.drawable.default_big_avatar_new,
								R.drawable.default_big_avatar_new, view, 500);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PlayerInfoActivity.class);
						intent.putExtra("info", mImagesSrcPathPlayer.get(i));
						mContext.startActivity(intent);
					}
				});
			}
			break;
		case 1:
			// Banner mode reads mImagesSrcUrl, which only the first constructor sets. The same
			// placeholder is shown while loading and on error.
			Picasso.with(mContext).load(mImagesSrcUrl.get(i).logo)
					.placeholder(R.drawable.default_news_bg)
					.error(R.drawable.default_news_bg) // 出错后显示的图片
					.into(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping a banner that has no link does nothing. Otherwise a News is built
					// from the banner, with fixed fallback text for an empty title or abstract,
					// and is passed to the web view together with the URL.
					if (mImagesSrcUrl.get(i).links != null
							&& !TextUtils.isEmpty(mImagesSrcUrl.get(i).links)) {
						Intent intent = new Intent(mContext,
								BaseWebViewActivity.class);
						intent.putExtra("web_title",
								"新闻详情");
						News news = new News();
						news.title = CheckUtil
								.isEmpty(mImagesSrcUrl.get(i).title) ? "示例球队"
								: mImagesSrcUrl.get(i).title;
						news.abstracts = CheckUtil
								.isEmpty(mImagesSrcUrl.get(i).abstracts) ? "示例球队"
								: mImagesSrcUrl.get(i).abstracts;
						news.logo = mImagesSrcUrl.get(i).logo;
						news.links = mImagesSrcUrl.get(i).links;
						intent.putExtra("is_news", true);
						intent.putExtra("news", news);
						intent.putExtra("web_url",
								mImagesSrcUrl.get(i).links);
						mContext.startActivity(intent);
					}

				}
			});
			break;
		default:
			break;
		}

		// The view itself is the page key, which is why isViewFromObject compares by identity and
		// destroyItem casts the key back to a View.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// Wrap around between the two copies of the items to fake endless paging
		if (DEFAULT_BANNER_SIZE > 1) {
			// When landing on page 0 the pager jumps without animation to page
			// DEFAULT_BANNER_SIZE, and when landing on the last page it jumps to
			// DEFAULT_BANNER_SIZE - 1, the same items in the other copy. With 3 items, page 0 goes
			// to 3 and page 5 goes to 2.
			int currentIndex = vp.getCurrentItem();
			if (currentIndex == 0) {
				vp.setCurrentItem(DEFAULT_BANNER_SIZE, false);
			} else if (currentIndex == FAKE_BANNER_SIZE - 1) {
				vp.setCurrentItem(DEFAULT_BANNER_SIZE - 1, false);
			}

		}
	}

}
