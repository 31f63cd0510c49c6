/*
 * Loads the coaches for ClubConfig.year and shows them as a pager with a name and position
 * caption, two arrow buttons and a strip of tappable thumbnails. onResume calls fetchData while no
 * list is held; the reply is delivered to handleData on the main thread, or to handleError.
 * handleData builds the strip, installs MemberAdapter and wires the page listener and the arrows.
 * Every path that changes the page calls populateItems_isLR to keep the highlight in step. An
 * ivSelect overlay is visible on each unselected thumbnail and hidden on the current one.
 */
package com.cymevio.taida.ui.activity.club;

import android.annotation.TargetApi;
import android.os.Build;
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
import com.cymevio.taida.entity.data.ClubCoach;
import com.cymevio.taida.entity.data.Coach;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.DensityUtil;
import com.cymevio.taida.util.PicassoManager;
import com.orhanobut.logger.Logger;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CoachFragment extends BaseFragment {

    public static CoachFragment instance;

    public static CoachFragment newInstance() {
        CoachFragment fragment = new CoachFragment();
        return fragment;
    }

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
    /**
     * Set only once a non-empty list arrives. populateItems_isLR reads its size, so that method
     * must not run before then.
     */
    List<Coach> list;


    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_coach, null);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        ButterKnife.bind(this, parentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After an error or an empty reply, list stays null and the request is retried on the next
        // resume; after a success it is not repeated.
        if (list == null) {
            fetchData();
        }
    }

    private void fetchData() {

        WaitProgressDialog.showProgressBar("加载中", true);
        // The request runs on the IO scheduler, the result is observed on the main thread, and the
        // reply's tag field carries the coach list.
        RestClient.getInstance().getDataService().getCoachList(ClubConfig.year)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ClubCoach>bindToLifecycle())
                .subscribe(
                        playerData -> {
                            handleData(playerData.tag);
                        },
                        throwable -> {
                            handleError(throwable);
                        }
                );
    }

    private void handleData(final List<Coach> coaches) {

        WaitProgressDialog.dismissProgressBar();

        // A null or empty reply only dismisses the dialog, which leaves the screen blank and list
        // null.
        if (coaches == null || coaches.size() == 0) {
        } else {

            list = coaches;
            //下方小图标
            populateItems(coaches, llPlayer);


            // The listeners below treat a page index p at or above n, the coach count, as coach p
            // minus n. The caption uses p % n for the same mapping.
            adapter = new MemberAdapter(getActivity(), vpMember, coaches, 0);
            vpMember.setAdapter(adapter);


            vpMember.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    populateItems_isLR(llPlayer, 0);
                    populateItems_isLR(llPlayer, position);

                    // The modulo keeps the caption in range past the last coach: with 3 coaches,
                    // page 4 shows coach 1.
                    tvMemberName.setText(coaches.get(position % coaches.size()).coachName);
                    tvMemberPostion.setText(coaches.get(position % coaches.size()).typeName);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            populateItems_isLR(llPlayer, 0);

            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The right arrow wraps when the next index would be 2n-1. For n = 3, pressing
                    // right on page 4 jumps to page 2 without animation and highlights thumbnail
                    // 0; on any other page it steps forward one page.
                    if (vpMember.getCurrentItem() + 1 == coaches.size() * 2 - 1) {
                        vpMember.setCurrentItem(coaches.size() - 1, false);
                        populateItems_isLR(llPlayer, 0);

                    } else {
                        vpMember.setCurrentItem(vpMember.getCurrentItem() + 1, false);
                        int position = vpMember.getCurrentItem();
                        populateItems_isLR(llPlayer, position);
                    }
                }
            });

            populateItems_isLR(llPlayer, 0);
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(View view) {
                    // Stepping left from page 1 lands on page n instead of page 0, and page n maps
                    // to thumbnail 0. For n = 3, page 1 goes to page 3.
                    if (vpMember.getCurrentItem() - 1 != 0) {
                        vpMember.setCurrentItem(vpMember.getCurrentItem() - 1, false);
                    } else {
                        vpMember.setCurrentItem(coaches.size(), false);
                    }
                    int position = vpMember.getCurrentItem();
                    populateItems_isLR(llPlayer, position);
                }
            });


            // The caption is set directly for the first coach, because the listener added above
            // only reacts to later page changes.
            tvMemberName.setText(coaches.get(0).coachName);
            tvMemberPostion.setText(coaches.get(0).typeName);
        }
    }


    /**
     * Logs the full stack trace, closes the loading dialog and shows a short network-error toast.
     * list stays null, so the next onResume retries.
     */
    final void handleError(Throwable e) {

        Logger.d(Log.getStackTraceString(e));
        WaitProgressDialog.dismissProgressBar();
        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
    }

    //下面的小图标
    private void populateItems(List<Coach> list, final LinearLayout parent) {
        // Adds one thumbnail per coach, each a fifth of the screen width. Every thumbnail except
        // the first starts with its overlay visible, so coach 0 begins highlighted.
        for (int i = 0; i < list.size(); i++) {
            final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_player_small, parent, false);

            if (i != 0) {
                itemView.findViewById(R.id.ivSelect).setVisibility(View.VISIBLE);
            }

            // With no scheduler, just plus subscribe runs bindPlayerItem synchronously, before the
            // view is added to parent.
            Observable.just(list.get(i))
                    .subscribe(coach -> bindPlayerItem(itemView, coach));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getMobileWidth(getActivity()) / 5, RelativeLayout.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(params);

            final int finalI = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap moves the pager to that coach's page, which is below n, then hides
                    // this overlay and shows all the others. When the page actually changes,
                    // onPageSelected also updates the highlight and the caption.
                    vpMember.setCurrentItem(finalI);
                    itemView.findViewById(R.id.ivSelect).setVisibility(View.GONE);
                    for (int index = 0; index < parent.getChildCount(); index++) {
                        if (index != finalI) {
                            parent.getChildAt(index).findViewById(R.id.ivSelect).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            parent.addView(itemView);
        }
    }

    /**
     * Fills one thumbnail with the coach's name and mini avatar, passing the two default avatar
     * drawables to PicassoManager.
     */
    final void bindPlayerItem(View view, Coach playerItem) {
        ((TextView) view.findViewById(R.id.tvName)).setText(playerItem.coachName);
        PicassoManager.setImage2(getActivity(), playerItem.coachAvaterMini,
                R.drawable.default_big_avatar_new,
                R.drawable.default_small_avatar,
                (ImageView) view.findViewById(R.id.ivAvatar), 100);
    }


    /**
     * Maps a page index to a thumbnail, hiding that thumbnail's ivSelect and showing it on every
     * other child. An index at or above list.size() is first reduced by that size, so with 3
     * coaches page 4 highlights thumbnail 1. An index of 2n or more matches no child and leaves
     * every overlay visible.
     */
    private void populateItems_isLR(LinearLayout ll, int position) {
        if (position >= list.size()) {
            for (int index = 0; index < ll.getChildCount(); index++) {
                if (index != position - list.size()) {
                    ll.getChildAt(index).findViewById(R.id.ivSelect).setVisibility(View.VISIBLE);
                } else {
                    ll.getChildAt(index).findViewById(R.id.ivSelect).setVisibility(View.GONE);
                }
            }
        } else {
            for (int index = 0; index < ll.getChildCount(); index++) {
                if (index != position) {
                    ll.getChildAt(index).findViewById(R.id.ivSelect).setVisibility(View.VISIBLE);
                } else {
                    ll.getChildAt(index).findViewById(R.id.ivSelect).setVisibility(View.GONE);
                }
            }
        }
    }

}
