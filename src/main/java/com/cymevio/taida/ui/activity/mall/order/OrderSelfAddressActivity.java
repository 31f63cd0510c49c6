/*
 * Manages the user's self-pickup addresses in the same way the delivery address screen manages
 * delivery addresses. It loads them with getPickListById, adds new ones through
 * SelfAddressWriteActivity, sets the default with DefaultPick and deletes with DeletePick. Each
 * request runs on an IO thread, delivers its result on the main thread and is bound to the
 * activity lifecycle. onResume reloads the list, and a successful default change reloads it again.
 * A successful delete only removes the row from the adapter.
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
import com.cymevio.taida.entity.mall.BaseData;
import com.cymevio.taida.entity.mall.SeflAddressList;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.mall.OrderSelfAdressAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderSelfAddressActivity extends BaseActivity{
	RecyclerView sefl_address_rec;
	Button add_btn;
	OrderSelfAdressAdapter adapter;
	LinearLayoutManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_self_address);
	}

	@Override
	protected void initHeader() {
		super.initHeader();
		setCommonTitle("自取管理");
		// The back arrow in the common header finishes this screen.
		setCommonLeft(R.drawable.common_back, v -> OrderSelfAddressActivity.this.finish());
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		adapter = new OrderSelfAdressAdapter(this);
		manager = new LinearLayoutManager(this);
		add_btn = ((Button) this.findViewById(R.id.add_btn));
		sefl_address_rec = ((RecyclerView) this.findViewById(R.id.sefl_address_rec));
		sefl_address_rec.setLayoutManager(manager);
		sefl_address_rec.setAdapter(adapter);
		adapter.setLinster(new OrderSelfAdressAdapter.AddressLinster() {

			@Override
			public void setDefault() {}

			@Override
			public void selectSelfAddress(final SeflAddressList.DataBean addressBean) {
				// Sends nothing when the tapped row or the current user id is null; otherwise it
				// passes the row's self_pick_id and an empty JsonObject as the request body.
				if (addressBean != null && UserManager.getInstance().getUnionUserId() != null) {
					RestClient.getInstance().getMallService().DefaultPick(addressBean.self_pick_id, UserManager.getInstance().getUnionUserId(), new JsonObject()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
							.subscribe(new Action1<BaseData>() {
								@Override
								public void call(BaseData baseData) {
									// Code 0 means success, and the pickup list is fetched again
									// so every row shows the server's updated state.
									if (baseData.code == 0) {
										ToastUtil.toast("设置默认地址成功");
										getSelfAddress();
									} else {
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
			public void deletAddress(final SeflAddressList.DataBean dataBean) {
				delAddress(dataBean);
			}
		});
		// Opens the pickup address entry screen with request code 1212; nothing is read back here,
		// and the new entry appears through the reload in onResume.
		add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderSelfAddressActivity.this, SelfAddressWriteActivity.class);
				startActivityForResult(intent, 1212);

			}
		});
	}

	/**
	 * Deletes the pickup address by its self_pick_id and, only when the code is 0, removes that
	 * bean from the adapter without reloading; any other code is ignored and errors are only
	 * logged.
	 */
	private void delAddress(final SeflAddressList.DataBean dataBean) {
		RestClient.getInstance().getMallService().DeletePick(dataBean.self_pick_id, UserManager.getInstance().getUnionUserId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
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
		// Runs on every return to the foreground, including after the pickup entry screen closes.
		getSelfAddress();
	}

	/**
	 * Fetches the pickup addresses for the current user id and passes the response's data to the
	 * adapter exactly as received, replacing the current rows.
	 */
	private void getSelfAddress() {
		String unionUserId = UserManager.getInstance().getUnionUserId();
		RestClient.getInstance().getMallService().getPickListById(unionUserId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
				.subscribe(new Action1<SeflAddressList>() {
					@Override
					public void call(SeflAddressList seflAddressList) {
						adapter.setData(seflAddressList.data);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e(throwable.toString());
					}
				});
	}

}
