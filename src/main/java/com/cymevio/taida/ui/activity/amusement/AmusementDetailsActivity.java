/*
 * Hosts a three-tab detail screen for one AmusementDetail passed in the intent under "Amusement",
 * with the intro, vote and result fragments all given that same object. initWidget binds the
 * views, builds the tab indicators and fragments, and adds them to the tab bar. A page-change
 * listener shows the share icon only on the first tab. Tapping share opens a share dialog whose
 * two callbacks build a share URL from the activity content and the union user id and pass it to
 * WXApiConnector.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.AmusementDetail;
import com.cymevio.taida.ui.common.BaseFragmentActivity;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.UserManager;
import com.cymevio.taida.wxapi.WXApiConnector;

import java.util.ArrayList;
import java.util.List;

public class AmusementDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	@Bind(R.id.tabbar)
	LibraryTabbar tabbar;

	@Bind(R.id.share)
	ImageView share;

	/**
	 * Written by the share callbacks each time a share option is picked.
	 */
	String url,nhid,userid,share_url;

	private AmusementDetail amusementDetail;
	private AmusementDetailFragment amusementDetailFragment;
	private PeopleVoteFragment peopleVoteFragment;
	private SignUpResultFragment signUpResultFragment;
	private String acname = "";
	private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<LibraryTabbar.TabInfo>();
	private int activityId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amusement_details);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		// Must run before share is used, since the generated ViewBinder fills tabbar and share
		// here.
		ButterKnife.bind(this);
		share.setOnClickListener(this);
		View indicatorAmusementView = getTabIndicator("活动介绍");
		View indicatorPeopleView = getTabIndicator("大众投票");
		View indicatorResultView = getTabIndicator("投票结果");
		amusementDetail = (AmusementDetail) getIntent().getSerializableExtra("Amusement");
		acname = getIntent().getStringExtra("acname");
		amusementDetailFragment = new AmusementDetailFragment();
		peopleVoteFragment = new PeopleVoteFragment();
		signUpResultFragment = new SignUpResultFragment();
		// Each fragment receives the detail before the tab bar creates their views, because their
		// view setup reads it.
		amusementDetailFragment.setAmusementDetail(amusementDetail);
		peopleVoteFragment.setAmusementDetail(amusementDetail, acname);
		signUpResultFragment.setAmusementDetail(amusementDetail);
		tabInfos.add(new LibraryTabbar.TabInfo(indicatorAmusementView, amusementDetailFragment));
		tabInfos.add(new LibraryTabbar.TabInfo(indicatorPeopleView, peopleVoteFragment));
		tabInfos.add(new LibraryTabbar.TabInfo(indicatorResultView, signUpResultFragment));
		tabbar.addTabs(tabInfos, getSupportFragmentManager());
		tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {

			@Override
			public boolean onPageSelected(int position, Fragment fragment) {
				// The share icon is visible only on tab 0, the activity introduction.
				if (position != 0) {
					share.setVisibility(View.GONE);
				} else {
					share.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

	}

	private View getTabIndicator(String string) {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null parent, so each indicator is a separate view passed to a TabInfo.
		View view = inflater.inflate(R.layout.tab_indicator_amusement_view, null);

		TextView tviIndicator = (TextView) view.findViewById(R.id.tvIndicatorAmusement);
		tviIndicator.setText(string);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:{
			// The content URL is read at click time, so the share link uses the current detail
			// object.
			url = amusementDetail.getActivityContent();
			CommonDialog.getInstance().ShareDialog(AmusementDetailsActivity.this, new CommonDialog.ShareListener() {
				
				@Override
				public void WXFriClick() {
					// Both share options stop with a toast when WeChat is not installed.
					if (!WXApiConnector.getInstance().isWXInstalled()) {
						ToastUtil.toast("未安装微信");
						return;
					}
					nhid = UserManager.getInstance().getUnionUserId();
					userid = UserManager.getInstance().getUnionUserId();
					if(nhid == null){
						share_url = url+"?nhid="+ "&userid=";
					}else{
						share_url = url+"?nhid="+nhid+ "&userid="+userid;
					}
					// The first argument is true here and false in WXClick; the rest is the same
					// title, abstract and picture.
					WXApiConnector.getInstance().shareArticle(true, share_url, acname,
							amusementDetail.getActivityAbstract(),amusementDetail.getActivityPicture());
				}
				
				@Override
				public void WXClick() {
					if (!WXApiConnector.getInstance().isWXInstalled()) {
						ToastUtil.toast("未安装微信");
						return;
					}
					nhid = UserManager.getInstance().getUnionUserId();
					userid = UserManager.getInstance().getUnionUserId();
					if(nhid == null){
						share_url = url+"?nhid="+ "&userid=";
					}else{
						share_url = url+"?nhid="+nhid+ "&userid="+userid;
					}
					WXApiConnector.getInstance().shareArticle(false, share_url, acname,
							amusementDetail.getActivityAbstract(),amusementDetail.getActivityPicture());
					}
			});
			break;
		}
		}
	}
	
	@Override
	protected void initHeader() {
		super.initHeader();
		setCommonTitle("活动详情");
		// The back button in the common header just finishes this activity.
		setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {

			@Override
			public void onClick(View buttonView) {
				finish();

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
