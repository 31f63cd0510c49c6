/*
 * Shows a match's lineup: the formation image and the bench list sit in a header view of an
 * XListView, under a MultiStateView that switches between loading, content, empty and error. Two
 * kinds of getMatchLine request share the id field. One sets lineupLogo and loads the formation
 * image, from initWidget and loadLineupImage. The other, fetchData, fills the bench from the
 * substitutes. Each request runs on the io scheduler, is handled on the main thread and is bound
 * to the fragment's lifecycle; id starts from the "id" argument and is replaced by each event that
 * carries a message.
 */
package com.cymevio.taida.ui.activity.competition;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.LineupList;
import com.cymevio.taida.entity.data.MatchLine;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.eventbus.CompetitionDataChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.home.NewsAdapterEmpty;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LineupFragment extends BaseFragment implements XListView.IXListViewListener {

	@Bind(R.id.fragment_line_listview)
	XListView fragmentLineListview;
	/**
	 * Current match id, "0" until the argument is read. Events overwrite it, and the retry button,
	 * onHiddenChanged and the request in fetchData all use it.
	 */
	private String id = "0";
	@Bind(R.id.multiStateView)
	MultiStateView multiStateView;
	@Bind(R.id.btnRetry)
	Button btnRetry;
	@Bind(R.id.tvEmptyInfo)
	TextView tvEmptyInfo;

	/**
	 * These header views are not bound by ButterKnife; initWidget looks them up in the inflated
	 * header.
	 */
	ImageView ivLineup;
	LinearLayout llBench;
	LinearLayout llInjury;
	View viewHeader;

	private LineupList mlineupList;
	private LayoutInflater layoutInflater;
    /**
     * URL of the formation image from the last reply that had a tag; it is checked for blank
     * before Picasso loads it.
     */
    private String  lineupLogo="0";
    public static LineupFragment instance;
	@Override
	public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		id = getArguments().getString("id");
		Logger.e(id);
		// Paired with unregister in onDestroyView, so onEvent runs only between view creation and
		// view destruction.
		EventBus.getDefault().register(this);
		return inflater.inflate(R.layout.fragment_lineup, null);
	}

	@Override
	public void initWidget(View view) {
		super.initWidget(view);
		ButterKnife.bind(this, view);
		// The formation image and the bench live in this header, which is then added to the list
		// as its header view.
		viewHeader = View.inflate(activity, R.layout.fragmet_lineup_head, null);
		ivLineup = (ImageView) viewHeader.findViewById(R.id.ivLineup);
		llBench = (LinearLayout) viewHeader.findViewById(R.id.llBench);
		llInjury = (LinearLayout) viewHeader.findViewById(R.id.llInjury);
		fragmentLineListview.addHeaderView(viewHeader);

		fragmentLineListview.setPullRefreshEnable(false);
		fragmentLineListview.setPullLoadEnable(false);
		fragmentLineListview.setAutoLoadEnable(false);
		fragmentLineListview.setXListViewListener(this);

		NewsAdapterEmpty mAdapter = new NewsAdapterEmpty(getActivity());
		fragmentLineListview.setAdapter(mAdapter);
		// Sets the refresh label to the current time formatted by getTime.
		fragmentLineListview.setRefreshTime(getTime());
		layoutInflater = LayoutInflater.from(getActivity());

		//加载阵型图
		RestClient
				.getInstance()
				.getDataService()
				.getMatchLine(String.valueOf(id))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.compose(this.<MatchLine>bindToLifecycle())
				.subscribe(new Action1<MatchLine>() {
					@Override
					public void call(MatchLine allSeasonStandings) {

							ivLineup.setVisibility(View.VISIBLE);
							// Only a tag with a non-blank lineUrl switches to content and starts
							// the image load. A null reply, a null tag or a blank URL leaves the
							// image view visible with whatever it already shows.
							if (allSeasonStandings != null && allSeasonStandings.getTag() != null) {
								lineupLogo=allSeasonStandings.getTag().lineUrl;
								if (lineupLogo != null && lineupLogo.trim().length()!= 0) {
									multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
									Picasso.with(getActivity()).load(lineupLogo).placeholder(R.drawable.match_bg2).error(R.drawable.match_bg2).into(ivLineup);
								}

							}

					}

				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// This request and fetchData drive the same MultiStateView, so whichever
						// reply is handled last decides the state shown.
						multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
						Logger.e(throwable.getMessage());
					}
				});

		tvEmptyInfo.setText(R.string.no_data);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads only the substitutes; the formation image is requested in
				// initWidget and when a data-change event arrives.
				fetchData(id);
			}
		});

	}


	private String getTime() {
		// "MM-dd HH:mm" gives a zero-padded month and day, then the hour on a 24-hour clock and
		// the minutes.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void initData() {
		super.initData();
		fetchData(id);
	}

	private void fetchData(String matchId) {
		if (mlineupList != null) {
			mlineupList.injury.clear();
			mlineupList.substitution.clear();
		}

		//加载伤停补休
		RestClient
				.getInstance()
				.getDataService()
				.getMatchLine(String.valueOf(id))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.compose(this.<MatchLine>bindToLifecycle())
				.subscribe(new Action1<MatchLine>() {
					@Override
					public void call(MatchLine allSeasonStandings) {

						// Only errCode 0 goes on to handleData; any other code shows the empty
						// state, not the error state.
						if (allSeasonStandings.getErrCode() == 0) {
							handleData(allSeasonStandings.getTag());
						}else{
							multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
						}
					}

				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
						Logger.e(throwable.getMessage());
					}
				});
		 //显示加载中

		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
	}

	private void handleDataForLineup(LeagueCalendar leagueCalendar) {
			if (lineupLogo != null && lineupLogo.trim().length() != 0) {
				Picasso.with(getActivity()).load(leagueCalendar.lineupLogo)
						.placeholder(R.drawable.match_bg2).error(R.drawable.match_bg2)
						.into(ivLineup);
			}
	}


	private void handleData(MatchLine.TagBean lineupList) {
		// Content is set first and is replaced by error when the tag, its substitutes or its
		// injury list is null. Only the substitutes are drawn, into llBench.
		multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
		if (lineupList != null && lineupList.getSubstitutes() != null && lineupList.getInjury() != null) {
			populateRankItems(lineupList.getSubstitutes(), llBench);
		} else {
			multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
		}


	}


	private void handleError(Throwable e) {
		multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
		Logger.e(Log.getStackTraceString(e));
	}


	//填充替补名单
	private void populateRankItems(List<MatchLine.TagBean.SubstitutesBean> rankingList, final LinearLayout parent) {
		// Cleared first so that a repeated fetch replaces the bench rows rather than adding to
		// them.
		parent.removeAllViews();
		// With no scheduler given, Observable.from walks the list synchronously on the calling
		// main thread, adding one row per player; an empty list adds no rows.
		Observable.from(rankingList)
				.subscribe(new Action1<MatchLine.TagBean.SubstitutesBean>() {
					@Override
					public void call(MatchLine.TagBean.SubstitutesBean player) {
						// Each row is inflated unattached and appended at the end. Its number
						// label is the player number followed by 号, so 10 becomes "10号".
						View itemView = layoutInflater.inflate(R.layout.item_bench, parent, false);
						((TextView) itemView.findViewById(R.id.tvBenchName)).setText(player.getPlayerName());
						((TextView) itemView.findViewById(R.id.tvBenchNumber)).setText(player.getPlayerNumber() + "号");

						// An image, playerAvater, is requested only when getAvaterMini is
						// non-empty; otherwise no load is started for this row.
						if (player.getAvaterMini() != null && player.getAvaterMini().length() != 0) {
							Picasso.with(getActivity()).load(player.playerAvater)
									.error(R.drawable.avatar_default_ic)
									.placeholder(R.drawable.avatar_default_ic)
									.into(((ImageView) itemView.findViewById(R.id.ivAvatar)));
						}
						parent.addView(itemView);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// An exception while building a row ends the iteration and shows the error
						// state; rows already added stay.
						multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
					}
				});
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Left empty because pull refresh and load-more are disabled in initWidget.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}


	public static LineupFragment newInstance() {
		return new LineupFragment();
	}

	public void onEvent(CompetitionDataChangeEvent event) {
		// A null message is ignored. Otherwise id is updated before both requests, so the check in
		// loadLineupImage and any later retry see the new match.
		if (event.getMsg() != null) {
			id = event.getMsg();
			fetchData(event.getMsg());
			loadLineupImage(event.getMsg());
		}

	}

	private void loadLineupImage(final String matchId) {
		RestClient.getInstance().getDataService().getMatchLine(matchId)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.compose(this.<MatchLine>bindToLifecycle())
				.subscribe(new Action1<MatchLine>() {
					@Override
					public void call(MatchLine matchLine) {
						// A reply for a match that is no longer current is dropped. After events
						// for match A and then match B, a late reply for A finds id equal to B and
						// returns.
						if (!matchId.equals(id)) {
							return;
						}
						// A match without a lineup (no tag) shows the placeholder.
						lineupLogo = matchLine != null && matchLine.getTag() != null ? matchLine.getTag().lineUrl : null;
						ivLineup.setVisibility(View.VISIBLE);
						// Cancels any pending Picasso load into ivLineup, so an older image cannot
						// land after this one is chosen.
						Picasso.with(getActivity()).cancelRequest(ivLineup);
						if (lineupLogo != null && lineupLogo.trim().length() != 0) {
							Picasso.with(getActivity()).load(lineupLogo).placeholder(R.drawable.match_bg2).error(R.drawable.match_bg2).into(ivLineup);
						} else {
							ivLineup.setImageResource(R.drawable.match_bg2);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e(throwable.getMessage());
					}
				});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again, the bench is refetched for the current id; the
		// formation image is not reloaded here.
		if (!hidden) {
			fetchData(id);
		}
	}
}
