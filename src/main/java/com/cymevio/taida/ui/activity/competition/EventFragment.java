/*
 * Lists the events of one match in a RecyclerView wrapped in a MultiStateView that switches
 * between loading, empty, content and error states. The match id comes from the "id" argument and
 * is replaced when a CompetitionDataChangeEvent arrives. fetchData requests that id's events and
 * then calls handleData or handleError. It runs on initData, on retry, when the fragment is shown
 * again, and on each event.
 */
package com.cymevio.taida.ui.activity.competition;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.EventMatch;
import com.cymevio.taida.eventbus.CompetitionDataChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.competition.EventAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EventFragment extends BaseFragment {
	public static EventFragment instance = null;

	@Bind(R.id.rvEvent)
	RecyclerView rvEvent;

	@Bind(R.id.multiStateView)
	MultiStateView multiStateView;

	@Bind(R.id.btnRetry)
	Button btnRetry;

	@Bind(R.id.tvEmptyInfo)
	TextView tvEmptyInfo;

	EventAdapter adapter;
	/**
	 * Replaced by the "id" argument in onLibraryCreateView, which reads getArguments() directly,
	 * so arguments must be set before the view is created.
	 */
	String id = "0";

	public static EventFragment newInstance() {
		EventFragment fragment = new EventFragment();
		return fragment;
	}

	public EventFragment() {

	}

	@Override
	public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		id = this.getArguments().getString("id");
		EventBus.getDefault().register(this);
		View rootView = inflater.inflate(R.layout.fragment_event, null);

		return rootView;
	}

	@Override
	public void initWidget(View rootView) {
		super.initWidget(rootView);
		// Binding must run before the fields below are used; it fills the four @Bind views.
		ButterKnife.bind(this, rootView);
		tvEmptyInfo.setText(R.string.no_data);
		rvEvent.setLayoutManager(new LinearLayoutManager(activity));
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reuses the last id, which may have come from an event rather than the
				// arguments.
				fetchData(id);
			}
		});
	}

	private void fetchData(String id) {
		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		RestClient
				.getInstance()
				.getDataService()
				.getLeagueEvent(id)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.<EventMatch>bindToLifecycle())
				.subscribe(new Action1<EventMatch>() {
					@Override
					public void call(EventMatch data) {
						handleData(data.getTag());
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						handleError(throwable);
					}
				});
	}

	private void handleData(List<EventMatch.TagBean> list) {
		// A null or empty list shows the empty state, whose text is set to no_data in initWidget.
		if (list == null || list.size() == 0) {
			multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
		} else {
			multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
			// A new adapter is built for each answer rather than updating the old one.
			adapter = new EventAdapter(list);
			rvEvent.setAdapter(adapter);
		}
	}

	final void handleError(Throwable throwable) {
		multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
		Logger.e(Log.getStackTraceString(throwable));
	}

	@Override
	public void initData() {
		super.initData();
		fetchData(id);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A null message is ignored; otherwise the id is kept, so later retries and re-shows load the
	 * same match.
	 */
	public void onEvent(CompetitionDataChangeEvent event) {
		if(event.getMsg() != null){
			id = event.getMsg();
			fetchData(event.getMsg());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The current id's events are refetched each time the fragment becomes visible.
		if (!hidden) {
			fetchData(id);
		}
	}
}
