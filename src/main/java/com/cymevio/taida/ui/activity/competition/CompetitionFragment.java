/*
 * Shows a month calendar of league matches in the header of a pull-to-refresh list, with a card
 * that shows one match. The base date (year_c, month_c, day_c) is today at first, and the static
 * jumpMonth/jumpYear offsets are counted from it. Each month change, date pick, refresh or un-hide
 * builds or keeps the MatchCalendarAdapterNew in calV and calls fetchData. fetchData requests that
 * adapter's currentYear/currentMonth and stores the answer in list for the adapter and the
 * day-click lookup. The card is filled first by a "next match" request and then by whichever day
 * the user taps. The arrows limit navigation to January 1994 through December of the current year.
 */
package com.cymevio.taida.ui.activity.competition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubApp;
import com.cymevio.taida.entity.data.BaselLeagueCalendar;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.entity.home.LeagueCalendar_new;
import com.cymevio.taida.eventbus.DateDialogEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.competition.MatchCalendarAdapterNew;
import com.cymevio.taida.ui.adapter.home.NewsAdapterEmpty;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.util.NoScrollGridView;
import com.cymevio.taida.ui.util.utils.ChooseMatchDateDialog;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.cymevio.taida.util.PicassoManager;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CompetitionFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {

	// 当前月份跳跃计数
	private static int jumpMonth = 0; // 每次切换，增加或减去一个月,默认为0（即显示当前月）
	/**
	 * jumpMonth and jumpYear are static, so every instance shares these offsets and they outlive
	 * the fragment; they are passed to each new adapter together with the base date below.
	 */
	private static int jumpYear = 0; // 默认为0(即当前年)
	/**
	 * The base date the month offsets count from: set to today in onLibraryCreateView and replaced
	 * by the picked date in onActivityResult or onEventMainThread.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	XListView xlHome;
	LinearLayout btn_prev_month; // 上月,
	LinearLayout btn_next_month; // 下月
	TextView tvNoGame;
	View match;
	TextView topText;// 显示当前年月
	TextView guestScore;// 客队比分
	NoScrollGridView gridView; // 日历网格
	private String ruzhuTime; // 入住时间
	private String lidianTime; // 离店时间
	private MatchCalendarAdapterNew calV = null;
	/**
	 * The matches of the shown month from the last successful fetchData; null until the first
	 * answer arrives, and read by the grid click handler to find the tapped day's match.
	 */
	private List<LeagueCalendar> list;
	private List<LeagueCalendar> bd = null;
	private Bundle bun = null;
	private String state = "";
	TextView masterScore;
	LinearLayout competition_idot_ll;
	int gvFlag = 0;// 每次切换日历时递增

	NewsAdapterEmpty mNewsAdapterEmpty;
	LinearLayout tvVS_new;

	public static CompetitionFragment newInstance() {
		CompetitionFragment fragment = new CompetitionFragment();
		return fragment;
	}

	public CompetitionFragment() {

	}

	@Override
	public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Registered here so DateDialogEvent reaches onEventMainThread; unregistered in
		// onDestroyView and onDestroy.
		EventBus.getDefault().register(this);
		Date date = new Date();// 取时间

		// "yyyy-M-d" uses no leading zeros, so splitting on '-' yields year, month 1–12 and day as
		// plain integers for the adapter's base date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d");
		currentDate = formatter.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);

		View rootView = inflater.inflate(R.layout.fragment_competition, null);
		return rootView;
	}

	@Override
	public void initWidget(View rootView) {
		super.initWidget(rootView);
		xlHome = (XListView) rootView.findViewById(R.id.xlHome);
		// The calendar grid, month arrows, title and match card all live in this header, so they
		// scroll with the list; the list's own adapter is an empty news adapter.
		View headerView = View.inflate(activity, R.layout.activity_competition_new, null);

		gridView = (NoScrollGridView) headerView.findViewById(R.id.gridview);
		btn_prev_month = (LinearLayout) headerView.findViewById(R.id.btn_prev_month);
		btn_next_month = (LinearLayout) headerView.findViewById(R.id.btn_next_month);
		tvVS_new = (LinearLayout) headerView.findViewById(R.id.tvVS_new);
		competition_idot_ll = (LinearLayout) headerView.findViewById(R.id.competition_idot_ll);
		match = headerView.findViewById(R.id.match);
		tvNoGame = (TextView) headerView.findViewById(R.id.tvNoGame);
		topText = (TextView) headerView.findViewById(R.id.tv_month);
		masterScore = (TextView) headerView.findViewById(R.id.masterScore);
		guestScore = (TextView) headerView.findViewById(R.id.guestScore);
		xlHome.addHeaderView(headerView);

		xlHome.setPullRefreshEnable(true);
		// Only pull-to-refresh is used; onLoadMore does nothing.
		xlHome.setPullLoadEnable(false);
		xlHome.setAutoLoadEnable(false);
		xlHome.setXListViewListener(this);
		xlHome.setRefreshTime(getTime());
		mNewsAdapterEmpty = new NewsAdapterEmpty(getActivity());
		xlHome.setAdapter(mNewsAdapterEmpty);

		// calV must exist before addTextToTopTextView and before initData's fetchData, because
		// both read its shown or current year and month.
		calV = new MatchCalendarAdapterNew(activity, this.getResources(),
				jumpMonth, jumpYear, year_c, month_c, day_c, bd);
		addGridView(); // 添加点击事件
		gridView.setAdapter(calV);
		addTextToTopTextView(topText);

		btn_prev_month.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);
		match.setOnClickListener(this);
		// The card and the "no game" text stay hidden until the next-match answer or a day tap
		// decides which one to show.
		match.setVisibility(View.GONE);
		tvNoGame.setVisibility(View.GONE);

		topText.setOnClickListener(this);
		// 获取并显示下一场赛程
		RestClient.getInstance()
				.getDataService()
				.getNextLeagueCalendar()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.<BaselLeagueCalendar>bindToLifecycle())
				.subscribe(new Action1<BaselLeagueCalendar>() {
					@Override
					public void call(BaselLeagueCalendar leagueCalendar) {
						// The next-match answer goes to the single-item handleData overload, which
						// fills the card; bindToLifecycle ties the subscription to the fragment's
						// lifecycle.
						handleData(leagueCalendar.tag);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						handleError(throwable);
					}
				});
	}

	@Override
	public void initData() {
		super.initData();
		// Loads the matches for the month calV is showing.
		fetchData();

	}

	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		// The title reads year + "年" + month + "月" followed by a tab, taken from the adapter's
		// shown year and month.
		textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(getResources().getColor(R.color.activity_member_sign_prompt_text));
	}

	/**
	 * 设置中间gridview
	 */
	private void addGridView() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 响应Grid Gridview中点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击任何一个item，得到这个item的日期（排除点击的是周日到周六（点击不响应））
				int startPositon = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				// A tap responds only when start − 7 ≤ position ≤ end − 7. For example, with start
				// 10 and end 40, positions 3 through 33 respond and all others are ignored.
				if (startPositon <= position + 7
						&& position <= endPosition - 7) {
					// The part before the first '.' is the day number, padded to two digits ("5"
					// becomes "05") so it can match the day cut from kickAt.
					String scheduleDay = calV.getDateByClickItem(position)
							.split("\\.")[0]; // 这一天的阳历

					if (scheduleDay.length() == 1) {
						scheduleDay = "0" + scheduleDay;
					}
					calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					ruzhuTime = scheduleMonth + "月" + scheduleDay + "日";
					lidianTime = scheduleMonth + "月" + scheduleDay + "日";

					List<String> listDate = new ArrayList<String>();
					// With no matches this month, or none on the clicked day, the card is hidden and
					// 暂无比赛 shows.
					if (list == null || list.size() == 0) {
						match.setVisibility(View.GONE);
						tvNoGame.setVisibility(View.VISIBLE);
					} else{
						listDate.clear();
						for (int i = 0; i < list.size(); i++) {
							LeagueCalendar item = list.get(i);
							// kickAt is parsed elsewhere as "yyyy-MM-dd HH:mm:ss", so characters
							// 8–9 are its two-digit day; only the day is compared, because list
							// holds the shown month alone.
							listDate.add(item.kickAt.substring(8, 10));
						}
						// When several matches share the day, indexOf picks the first one in list
						// order.
						if (listDate.contains(scheduleDay)) {
							int index = listDate.indexOf(scheduleDay);
							// matchInfo is what a tap on the card sends to CompetitionActivity.
							matchInfo = list.get(index);
							setUpMatchView(matchInfo);
						} else {
							match.setVisibility(View.GONE);
							tvNoGame.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	private LeagueCalendar matchInfo;

	/**
	 * 显示比赛信息
	 */
	private void setUpMatchView(LeagueCalendar match) {
		// A null match hides the card and its text fields and shows 暂无比赛; otherwise the fields and
		// the card are shown.
		if (match == null) {//没有比赛，暂无比赛
			this.match.setVisibility(View.GONE);
			tvNoGame.setVisibility(View.VISIBLE);
			((TextView) this.match.findViewById(R.id.tvHome))
					.setVisibility(View.INVISIBLE);// 主队名称
			((TextView) this.match.findViewById(R.id.tvGameRound))
					.setVisibility(View.INVISIBLE);// 比赛场次
			((TextView) this.match.findViewById(R.id.tvStadium))
					.setVisibility(View.INVISIBLE);// 比赛场地
			((TextView) this.match.findViewById(R.id.tvGuest))
					.setVisibility(View.INVISIBLE);// 客队
			((TextView) this.match.findViewById(R.id.tvStartTime))
					.setVisibility(View.INVISIBLE);// 开始时间
		} else {//有比赛
			((TextView) this.match.findViewById(R.id.tvHome))
					.setVisibility(View.VISIBLE);// 主队名称
			((TextView) this.match.findViewById(R.id.tvGameRound))
					.setVisibility(View.VISIBLE);// 比赛场次
			((TextView) this.match.findViewById(R.id.tvStadium))
					.setVisibility(View.VISIBLE);// 比赛场地
			((TextView) this.match.findViewById(R.id.tvGuest))
					.setVisibility(View.VISIBLE);// 客队
			((TextView) this.match.findViewById(R.id.tvStartTime))
					.setVisibility(View.VISIBLE);// 开始时间
			tvNoGame.setVisibility(View.GONE);
			this.match.setVisibility(View.VISIBLE);
		}

		// The scores and the separator are made visible every time, then hidden again below when
		// matchStatus is 3.
		guestScore.setVisibility(View.VISIBLE);
		competition_idot_ll.setVisibility(View.VISIBLE);
		masterScore.setVisibility(View.VISIBLE);

		if (this.match != null && match != null) {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String dateStart = match.kickAt;
			try {
				// leagueTime is recomputed from kickAt; if parsing fails, the stack trace is
				// printed and the previous leagueTime is formatted below.
				match.leagueTime = format.parse(dateStart).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			matchInfo = match;
			((TextView) this.match.findViewById(R.id.tvHome))
					.setText(match.homeClubName);
			((TextView) this.match.findViewById(R.id.tvGuest))
					.setText(match.guestClubName);
			((TextView) this.match.findViewById(R.id.tvGameRound))
					.setText(match.typeName + " " + match.roundName);
			((TextView) this.match.findViewById(R.id.tvStadium))
					.setText(match.stadium);
			String leagueTime = new SimpleDateFormat("yyyy年M月d日 HH:mm")
					.format(match.leagueTime);
			((TextView) this.match.findViewById(R.id.tvStartTime))
					.setText(leagueTime);
			// Status 3 hides the master score and the separator row; the guest score stays
			// visible.
			if (match.matchStatus == 3) {
				ImageView vsImage = new ImageView(getContext());
				vsImage.setImageResource(R.drawable.competition_tv_vs_new);
				masterScore.setVisibility(View.GONE);
				competition_idot_ll.setVisibility(View.GONE);

			}

			// default_news_bg serves as both the placeholder and the error image for both logos.
			PicassoManager.setImage(getActivity(), match.homeClubLogo,
					R.drawable.default_news_bg, R.drawable.default_news_bg,
					(ImageView) this.match.findViewById(R.id.ivHomeLogo));
			PicassoManager.setImage(getActivity(), match.guestClubLogo,
					R.drawable.default_news_bg, R.drawable.default_news_bg,
					(ImageView) this.match.findViewById(R.id.ivGuestLogo));
		} else {
			this.match.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The progress dialog is dismissed in onPause, onStop, onDestroyView and onDestroy, so it
		// does not stay up once the screen goes away.
		WaitProgressDialog.dismissProgressBar();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		WaitProgressDialog.dismissProgressBar();
	}

	@Override
	public void onPause() {
		WaitProgressDialog.dismissProgressBar();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WaitProgressDialog.dismissProgressBar();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Takes a "year-month-day" message on the main thread and does the same re-anchoring as the
	 * date-picker result in onActivityResult; an empty message is ignored.
	 */
	public void onEventMainThread(DateDialogEvent event) {
		String currentTime = event.getMsg();
		if (!CheckUtil.isEmpty(currentTime)) {

			int year = Integer.parseInt(currentTime.split("-")[0]);
			int month = Integer.parseInt(currentTime.split("-")[1]);
			int day = Integer.parseInt(currentTime.split("-")[2]);
			// 赋值
			this.year_c = year;
			this.month_c = month;
			this.day_c = day;
			// 比赛日历
			jumpMonth = 0; // 重置日历Grid指向当前月
			calV = new MatchCalendarAdapterNew(activity, getResources(),
					jumpMonth, jumpYear, year_c, month_c, day_c, bd);

			gridView.setAdapter(calV);

			updateChangeButton();
			gvFlag++;
			addTextToTopTextView(topText);
			fetchData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.match:
			// Details open only for a selected match whose year parses to 2016 or later; otherwise
			// a toast is shown.
			if (matchInfo == null || Integer.parseInt(matchInfo.year) < 2016) {
				ToastUtil.toast("暂时无法查看本赛季的详情");
			} else {
				Intent intent = new Intent(activity, CompetitionActivity.class);
				intent.putExtra("LeagueCalendar", matchInfo);
				startActivity(intent);
			}
			break;
		// 点击向左的箭头
		case R.id.btn_prev_month:
			addGridView();
			// If the new adapter's year falls before 1994, jumpMonth is restored and the method
			// returns before setAdapter, so the grid keeps its old adapter and nothing is fetched.
			jumpMonth--; // 跳到上一个月
			calV = new MatchCalendarAdapterNew(activity, this.getResources(),
					jumpMonth, jumpYear, year_c, month_c, day_c, null);
			updateChangeButton();
			if (Integer.valueOf(calV.currentYear) < 1994) {
				jumpMonth++;
				return;
			}
			gridView.setAdapter(calV);
			// 日历月份要跟随gridview变化
			gvFlag++;
			addTextToTopTextView(topText);

			fetchData();
			break;
		case R.id.tv_month:
			// The picked date comes back in onActivityResult under REQ_DATE_DIALOG.
			startActivityForResult(new Intent(activity,
					ChooseMatchDateDialog.class), REQ_DATE_DIALOG);

			break;
		// 点击向右的箭头
		case R.id.btn_next_month:
			addGridView();
			// If the new adapter's year is past the current calendar year, jumpMonth is restored
			// and the grid keeps its old adapter with no fetch.
			jumpMonth++; // 跳到下一个月

			calV = new MatchCalendarAdapterNew(activity, this.getResources(),
					jumpMonth, jumpYear, year_c, month_c, day_c, bd);
			updateChangeButton();
			if (Integer.valueOf(calV.currentYear) > Calendar.getInstance().get(
					Calendar.YEAR)) {
				jumpMonth--;
				return;
			}
			gridView.setAdapter(calV);
			// 日历月份要跟随gridview变化
			addTextToTopTextView(topText);
			gvFlag++;
			fetchData();
			break;

		default:
			break;
		}
	}

	/**
	 * The request code that onActivityResult checks for the date picker.
	 */
	private static final int REQ_DATE_DIALOG = 5003;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The app's current activity is set again on every result, before the result code is
		// checked.
		ClubApp.getInstance().setCurrentActivity(getActivity());
		if (resultCode != Activity.RESULT_OK) {
			return;
		} else {
			if (requestCode == REQ_DATE_DIALOG) {
				Bundle bundle = data.getExtras();
				// The picker returns "year-month-day" under "intent_entity"; it is split the same
				// way as in onEventMainThread.
				String currentTime = bundle.getString("intent_entity");
				if (!CheckUtil.isEmpty(currentTime)) {

					int year = Integer
							.parseInt(currentTime.split("-")[0]);
					int month = Integer
							.parseInt(currentTime.split("-")[1]);
					int day = Integer
							.parseInt(currentTime.split("-")[2]);
					// 赋值
					this.year_c = year;
					this.month_c = month;
					this.day_c = day;
					// 比赛日历
					jumpMonth = 0; // 重置日历Grid指向当前月
					calV = new MatchCalendarAdapterNew(activity,
							getResources(), jumpMonth, jumpYear, year_c,
							month_c, day_c, bd);

					gridView.setAdapter(calV);

					updateChangeButton();
					gvFlag++;
					addTextToTopTextView(topText);
					fetchData();
				}
			}

		}
	}

	/**
	 * The previous arrow is hidden at January 1994 or any earlier year; the next arrow is hidden
	 * at December of the current year or any later year. The month is compared as the strings "1"
	 * and "12".
	 */
	private void updateChangeButton() {
		btn_prev_month
				.setVisibility(((calV.currentYear
						.equals("1994") && calV.currentMonth.equals("1")) || Integer
						.valueOf(calV.currentYear) < 1994) ? View.INVISIBLE
						: View.VISIBLE);
		btn_next_month
				.setVisibility(((calV.currentYear.equals(String
						.valueOf(Calendar.getInstance().get(Calendar.YEAR)))
						&& calV.currentMonth.equals("12")) || Integer
						.valueOf(calV.currentYear) > Calendar.getInstance()
						.get(Calendar.YEAR)) ? View.INVISIBLE : View.VISIBLE);
	}

	private void fetchData() {
		// Shown before each request and dismissed by handleData(List) or handleError.
		WaitProgressDialog.showProgressBar("加载中", true);
		// 获取日历数据
		RestClient
				.getInstance()
				.getDataService()
				.getLeagueByYearAndMonth(Integer.parseInt(calV.currentYear),
						Integer.parseInt(calV.currentMonth))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.<LeagueCalendar_new>bindToLifecycle())
				.subscribe(new Action1<LeagueCalendar_new>() {
					@Override
					public void call(LeagueCalendar_new leagueCalendar) {
						handleData(leagueCalendar.getTag());
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						handleError(throwable);
					}
				});
	}

	/**
	 * The next-match answer: it fills the card directly and does not touch list or the progress
	 * dialog.
	 */
	private void handleData(LeagueCalendar leagueCalendar) {
		setUpMatchView(leagueCalendar);
	}

	/**
	 * Keeps the month's matches for the day-click lookup, passes them to the adapter and ends any
	 * pull-to-refresh as successful.
	 */
	private void handleData(List<LeagueCalendar> list) {
		WaitProgressDialog.dismissProgressBar();
		// 将请求到的日历数据加入到日历中
		this.list = list;
		calV.setUpMatch(list);
		// 关闭刷新
		finishRefresh(true);
	}

	/**
	 * On failure, list keeps the previous month's data and the refresh header reports failure.
	 */
	private void handleError(Throwable throwable) {
		WaitProgressDialog.dismissProgressBar();
		// 关闭刷新
		finishRefresh(false);
		Log.e("throwable", "=======================" + throwable.toString());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again, the current month is refetched.
		if (!hidden) {
			fetchData();
		}
	}

	@Override
	public void onRefresh() {
		xlHome.setPullLoadEnable(false);
		fetchData();
	}

	@Override
	public void onLoadMore() {
	}

	private void finishRefresh(boolean isSuccessful) {
		// Acts only when the header's mState is 2; the hint text stays for 1000 ms before onLoad
		// resets the list.
		if (xlHome.mHeader.mState == 2) {
			if (isSuccessful) {
				// 刷新成功
				xlHome.mHeader.mHintTextView.setText("刷新成功");
				xlHome.mHeader.mHintTextView.postDelayed(new Runnable() {
					public void run() {
						onLoad();
					}
				}, 1000);
			} else {
				// 刷新失败
				xlHome.mHeader.mHintTextView.setText("刷新失败");
				xlHome.mHeader.mHintTextView.postDelayed(new Runnable() {
					public void run() {
						onLoad();
					}
				}, 1000);
			}

		}
	}

	/**
	 * Stops refresh and load-more, keeps only pull-to-refresh enabled and stamps the refresh time.
	 */
	private void onLoad() {
		xlHome.setPullLoadEnable(false);
		xlHome.setPullRefreshEnable(true);
		xlHome.stopRefresh();
		xlHome.stopLoadMore();
		xlHome.setRefreshTime(getTime());
	}

	private String getTime() {
		// Refresh-time label in "yy-MM-dd HH:mm" with the CHINA locale.
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

}
