/*
 * Shows the players for ClubConfig.year as an avatar pager with name and position labels above a
 * strip of thumbnails. onResume fetches the list off the main thread. handleData then builds the
 * strip, attaches a MemberAdapter in player mode, and wires page changes, thumbnail taps and the
 * arrows so the pager, labels and strip stay in step. In the strip a visible ivSelect marks an
 * unselected thumbnail and a hidden one marks the current player. A null list means nothing is
 * loaded yet.
 */
package com.cymevio.taida.ui.activity.club;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.data.PlayHistory;
import com.cymevio.taida.entity.data.PlayerResume;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.DensityUtil;
import com.cymevio.taida.util.PicassoManager;
import com.orhanobut.logger.Logger;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

//现役球员
public class PlayerFragment extends BaseFragment {
	@Bind(R.id.vpMember)
	ViewPager vpMember;
	@Bind(R.id.tvMemberName)
	TextView tvMemberName;
	@Bind(R.id.tvMemberPostion)
	TextView tvMemberPostion;
	@Bind(R.id.ivLeft)
	ImageView ivLeft;
	@Bind(R.id.ivRight)
	ImageView ivRight;
	@Bind(R.id.llPlayer)
	LinearLayout llPlayer;

	private MemberAdapter adapter;
	private int mBannerPosition = 0;

	List<PlayerResume> list;

	public static PlayerFragment instance;

	public PlayerFragment() {
	}

	public static PlayerFragment newInstance() {
		return new PlayerFragment();
	}

	@Override
	public View onLibraryCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_club_coach, null);
	}

	@Override
	public void initWidget(View parentView) {
		super.initWidget(parentView);

		// The views must be bound here, before handleData uses them.
		ButterKnife.bind(this, parentView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fetch runs only while no load has succeeded, so later resumes keep the existing
		// views.
		if (list == null) {
			fetchData();
		}
	}

	private void fetchData() {
		WaitProgressDialog.showProgressBar("加载中", true);
		RestClient
				.getInstance()
				.getDataService()
				.getPlayerList(ClubConfig.year)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(new Action1<PlayHistory>() {

					@Override
					public void call(PlayHistory datas) {
						handleData(datas.tag);
					}
				}, new Action1<Throwable>() {

					@Override
					public void call(Throwable e) {
						handleError(e);
					}
				});

	}

	private void handleData(final List<PlayerResume> players) {
		// The progress dialog opened in fetchData is dismissed on both the success path and the
		// error path.
		WaitProgressDialog.dismissProgressBar();
		// A null or empty result leaves the screen empty and list null, so the next onResume tries
		// again.
		if (players != null && players.size() != 0) {

			list = players;
			populateItems(players, llPlayer);

			adapter = new MemberAdapter(getActivity(), vpMember,
					0, players);
			vpMember.setAdapter(adapter);
			vpMember.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					populateItems_isLR(llPlayer, 0);
					// Pager positions span two copies, and the modulo maps them back: with 3
					// players, page 4 shows player 1, and populateItems_isLR hides thumbnail 1's
					// marker.
					populateItems_isLR(llPlayer, arg0);
					tvMemberName.setText(players.get(arg0 % players.size()).playerName);
					tvMemberPostion.setText(players.get(arg0 % players.size()).position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			ivRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stepping right onto the last page (2n - 1) jumps back to page n - 1 instead,
					// so with 3 players page 4 goes to page 2. Otherwise the pager moves one page
					// without animation and the strip follows.
					if (vpMember.getCurrentItem() + 1 == players.size() * 2 - 1) {
						vpMember.setCurrentItem(players.size() - 1, false);
						populateItems_isLR(llPlayer, 0);
					} else {
						vpMember.setCurrentItem(vpMember.getCurrentItem() + 1,
								false);
						int currentItem = vpMember.getCurrentItem();
						populateItems_isLR(llPlayer, currentItem);
					}
				}
			});
			populateItems_isLR(llPlayer, 0);
			ivLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stepping left onto page 0 jumps to page n instead, the first player of the
					// second copy. With 3 players, page 1 goes to page 3.
					if (vpMember.getCurrentItem() - 1 == 0) {
						vpMember.setCurrentItem(players.size(), false);
					} else {
						vpMember.setCurrentItem(vpMember.getCurrentItem() - 1,
								false);
						int currentItem = vpMember.getCurrentItem();
						populateItems_isLR(llPlayer, currentItem);
					}
				}
			});
			// The labels start on the first player, matching page 0 before any change event fires.
			tvMemberName.setText(players.get(0).playerName);
			tvMemberPostion.setText(players.get(0).position);
		}
	}

	final void handleError(Throwable e) {
		Logger.d(Log.getStackTraceString(e));
		WaitProgressDialog.dismissProgressBar();
		Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
	}

	private void populateItems(final List<PlayerResume> list,
			final LinearLayout parent) {
		for (int i = 0; i < list.size(); i++) {
			final int finalI = i;
			final View itemView = LayoutInflater
					.from(getActivity())
					.inflate(R.layout.item_player_small, parent, false);

			// Only the first thumbnail starts with its marker hidden, matching the initial page.
			if (i != 0) {
				itemView.findViewById(R.id.ivSelect)
						.setVisibility(View.VISIBLE);
			}
			// Observable.just with no scheduler emits during subscribe on the calling thread, so
			// the name and avatar are set before the item is added.
			Observable.just(list.get(i)).subscribe(new Action1() {
				@Override
				public void call(Object obj) {
					PlayerResume player = (PlayerResume) obj;

					TextView itemName = (TextView) itemView
							.findViewById(R.id.tvName);
					itemName.setText(player.playerName);

					PicassoManager.setImage2(getActivity(), player.playerAvaterHalf,
							R.drawable.default_big_avatar_new,
							R.drawable.default_big_avatar_new,
							(ImageView) itemView.findViewById(R.id.ivAvatar), 100);
				}
			});

			// Each thumbnail is one fifth of the screen width.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					DensityUtil.getMobileWidth(getActivity()) / 5,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			itemView.setLayoutParams(params);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selects page finalI in the first copy with animation, then hides this
					// thumbnail's marker and shows all the others.
					vpMember.setCurrentItem(finalI);
					itemView.findViewById(R.id.ivSelect).setVisibility(
							View.GONE);
					for (int j = 0; j < parent.getChildCount(); j++) {
						if (j != finalI) {
							parent.getChildAt(j).findViewById(R.id.ivSelect)
									.setVisibility(View.VISIBLE);
						}
					}

				}
			});
			parent.addView(itemView);
		}
	}

	private void populateItems_isLR(LinearLayout ll, int finalI) {
		// Positions from list.size() upward belong to the second copy and are shifted down by
		// list.size(). With 3 players, position 5 hides thumbnail 2's marker.
		if (finalI >= list.size()) {
			for (int j = 0; j < ll.getChildCount(); j++) {
				if (j != finalI - list.size()) {
					ll.getChildAt(j).findViewById(R.id.ivSelect)
							.setVisibility(View.VISIBLE);
				} else {
					ll.getChildAt(j).findViewById(R.id.ivSelect)
							.setVisibility(View.GONE);
				}
			}
		} else {
			for (int j = 0; j < ll.getChildCount(); j++) {
				if (j != finalI) {
					ll.getChildAt(j).findViewById(R.id.ivSelect)
							.setVisibility(View.VISIBLE);
				} else {
					ll.getChildAt(j).findViewById(R.id.ivSelect)
							.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		instance = null;
		// Clearing list makes the next onResume reload and rebuild the strip in the new view.
		list = null;
	}
}
