/*
 * Shows the signed-in user's delivery addresses in a list and lets the user add an address, make
 * one the default or delete one. initWidget wires the RecyclerView, the add button and the
 * adapter's callbacks. Each server call runs on an IO thread, delivers its result on the main
 * thread and is bound to the activity lifecycle through bindToLifecycle. onResume reloads the
 * list, so it is also refreshed when the user comes back from the add screen. A successful default
 * change reloads the whole list, while a successful delete only removes that row from the adapter.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.AddressList;
import com.cymevio.taida.entity.mall.BaseData;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.mall.OrderAdressAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderAdressActivity extends BaseActivity{
	 private RecyclerView myadress_rec;
	 private Button add_dress_btn;
	OrderAdressAdapter adapter;
	LinearLayoutManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_adress);
	}

	@Override
	protected void initHeader() {
		super.initHeader();
		 // The back arrow in the common header finishes this screen.
		 setCommonLeft(R.drawable.common_back, v -> OrderAdressActivity.this.finish());
	        setCommonTitle("地址管理");
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		myadress_rec = ((RecyclerView) this.findViewById(R.id.myadress_rec));
		add_dress_btn=((Button)findViewById(R.id.add_dress_btn));
		adapter = new OrderAdressAdapter(this); 
		manager =new LinearLayoutManager(this);
		myadress_rec.setLayoutManager(manager);
		myadress_rec.setAdapter(adapter);
		// Opens the address entry screen with request code 1003; this class reads no result from
		// it and picks up the new address through the reload in onResume.
		add_dress_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderAdressActivity.this,OrderWriteActivity.class);
				startActivityForResult(intent, 1003);		
			}
		});
		
		adapter.setLinster(new OrderAdressAdapter.AddressLinster() {
			
			@Override
			public void setDefault() {
			}
			
			@Override
			public void selectAddress(final AddressList.DataBean addressBean) {
				// Sends nothing when the tapped row or the current user id is null; otherwise it
				// passes an empty JsonObject as the request body.
				if (addressBean!=null&&UserManager.getInstance().getUnionUserId()!=null){
					RestClient.getInstance().getMallService().DefaultAddress(addressBean.address_id, UserManager.getInstance().getUnionUserId(), new JsonObject()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
				.subscribe(new Action1<BaseData>() {

							@Override
							public void call(BaseData baseData) {
								// Code 0 means success, and the full list is fetched again so
								// every row shows the server's updated state rather than a local
								// guess.
								if (baseData.code==0){
									ToastUtil.toast("设置默认地址成功");
									getMyOrderAddress();
								}else {
									ToastUtil.toast("设置默认地址失败");
								}
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								ToastUtil.toast("设置默认地址失败");
								Logger.e(throwable.toString());
							}
						});					
				}	
			}
			
			@Override
			public void deletAddress(final AddressList.DataBean dataBean) {
				    delAddress(dataBean);	
				
			}
	
		});
		

	}
	/**
	 * Deletes on the server and, only when the code is 0, removes the same bean from the adapter
	 * without reloading; any other code is ignored and errors are only logged.
	 */
	private void delAddress(final AddressList.DataBean dataBean) {
		RestClient.getInstance().getMallService().DeleteAddress(dataBean.address_id, UserManager.getInstance().getUnionUserId())
				.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.compose(bindToLifecycle())
		.subscribe(new Action1<BaseData>() {
			@Override
			public void call(BaseData baseData) {
				if (baseData.code == 0) {
					ToastUtil.toast("删除成功");
					adapter.deletData(dataBean);
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Logger.e(throwable.toString());
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including after the address entry screen closes.
		getMyOrderAddress();
	}
	
	/**
	 * Fetches the addresses for the current user id and replaces the adapter's data only when the
	 * response and its data are both non-null, so a null response keeps the rows already shown.
	 */
	private void getMyOrderAddress() {
		String unionUserId = UserManager.getInstance().getUnionUserId();
		RestClient.getInstance().getMallService().getAddressList(unionUserId).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.compose(bindToLifecycle())
		.subscribe(new Action1<AddressList>() {
			@Override
			public void call(AddressList addressList) {
				if (addressList != null &&addressList.data!=null) {
					adapter.setData(addressList.data);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e(throwable.toString());
					}
				});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
}
