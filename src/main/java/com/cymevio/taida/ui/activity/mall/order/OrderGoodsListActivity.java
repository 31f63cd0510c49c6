/*
 * Shows a read-only list of the cart items that the caller passes in for an order. onCreate reads
 * the "order_goods" extra, a HashSet of cart items, and copies its contents into listDate.
 * initWidget then gives that list to the inner adapter, which binds each item's name, picture,
 * price, quantity and first spec value into a row. Rows follow the set's iteration order, which
 * may differ from the order the caller added the items.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.ShoppingCartList;
import com.cymevio.taida.entity.mall.ShoppingCartList.DataBean.CartItemBean;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.PicassoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class OrderGoodsListActivity extends BaseActivity{
	RecyclerView order_goodslist_recv;
	LinearLayoutManager manager;
	OrderGoodsListAdapter adapter;
	/**
	 * Replaced by the set taken from the intent; listDate holds the same items as an indexable
	 * list, because the adapter reads rows by position.
	 */
	HashSet<CartItemBean> list = new HashSet<ShoppingCartList.DataBean.CartItemBean>();
	 List<CartItemBean> listDate=new ArrayList<ShoppingCartList.DataBean.CartItemBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_goods_list);
		getIntentData();
	}
	@Override
	protected void initHeader() {
		super.initHeader();
		setCommonTitle("商品清单");
		setCommonLeft(R.drawable.common_back, v -> OrderGoodsListActivity.this.finish());

	}
	
	
	public void getIntentData() {
		// The cast needs the extra to be a HashSet of CartItemBean; if the extra is absent, list
		// is null and the iterator call below throws.
		list = (HashSet<CartItemBean>) this.getIntent().getSerializableExtra("order_goods");
		Iterator<CartItemBean> it = list.iterator();
		while (it.hasNext()) {
			listDate.add(it.next());

		}
	}
	@Override
	protected void initWidget() {
		super.initWidget();
		manager = new LinearLayoutManager(this);
		adapter = new OrderGoodsListAdapter(this);
		order_goodslist_recv = ((RecyclerView) this.findViewById(R.id.order_goodslist_recv));
		order_goodslist_recv.setLayoutManager(new LinearLayoutManager(this));
		adapter = new OrderGoodsListAdapter(this);
		order_goodslist_recv.setAdapter(adapter);
		// The adapter keeps a reference to listDate itself rather than a copy, so later changes to
		// listDate show up only after another notify call.
		adapter.setData(listDate);

	}
	
	
	class OrderGoodsListAdapter extends RecyclerView.Adapter<OrderGoodsListAdapter.MyHolder> {
		Context context;
		List<CartItemBean> list;
		LayoutInflater inflater;

		public OrderGoodsListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Stores the given list reference and redraws every row.
		 */
		public void setData(List<CartItemBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public OrderGoodsListAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			return new MyHolder(inflater.inflate(R.layout.order_goodslist_adapter, parent, false));
		}

		@Override
		public void onBindViewHolder(MyHolder holder, int position) {
			holder.order_good_name.setText(list.get(position).goods_name);

			// Passes user_default_icon for both drawable arguments, so that image is shown
			// whenever the item picture is not.
			PicassoManager.setImage(context, list.get(position).main_pic_url, R.drawable.user_default_icon, R.drawable.user_default_icon, holder.order_goods);
			holder.order_goods_price.setText(list.get(position).show_price);
			// The quantity is converted to a String first, because setText(int) would treat the
			// number as a string resource id.
			holder.order_goods_num.setText(String.valueOf(list.get(position).buy_num));
			// Shows only the first goods_spec entry's attr_value, so each item must carry at least
			// one spec entry.
			holder.order_goods_coloer.setText(list.get(position).goods_spec.get(0).attr_value);

		}

		@Override
		public int getItemCount() {
			// Reports zero rows until setData has been called, so the list starts out empty.
			return list != null ? list.size() : 0;
		}

		public class MyHolder extends RecyclerView.ViewHolder {

			@Bind(R.id.order_goods)
			ImageView order_goods;
			@Bind(R.id.order_good_name)
			TextView order_good_name;
			@Bind(R.id.order_goods_coloer)
			TextView order_goods_coloer;
			@Bind(R.id.order_goods_price)
			TextView order_goods_price;
			@Bind(R.id.order_goods_num)
			TextView order_goods_num;

			public MyHolder(View itemView) {
				super(itemView);
				ButterKnife.bind(this, itemView);
			}
		}
	}
}
