/*
 * Shows the user's shopping cart as a pull-to-refresh list, keeps a running total of the chosen
 * rows, and lets the user pay for or delete those rows. initWidget starts a load through initData,
 * whose reply fills cartList and hands it to the adapter; the adapter then calls back into
 * checkGroup, doIncrease and doDecrease, which change rows and recompute the total through
 * statistics. cartList, hashSet and flag are shared by all of these: cartList holds every loaded
 * row, hashSet the chosen rows sent to the order screen, and flag whether edit mode is on.
 * Deletion runs through deleteGoods and then deleted, which prunes the list on the main thread.
 */
package com.cymevio.taida.ui.activity.mall.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.ToastUtil;
import com.google.gson.Gson;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.DeleteCart;
import com.cymevio.taida.entity.mall.ShoppingCartList;
import com.cymevio.taida.eventbus.MainFragmentEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.activity.mall.order.OrderActivity;
import com.cymevio.taida.ui.adapter.mall.ShoppingCartAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.util.NetworkUtils;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.yixia.camera.util.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, ShoppingCartAdapter.CheckInterface,
        ShoppingCartAdapter.ModifyCountInterface, PullBaseView.OnRefreshListener {
    @Bind(R.id.fragment_shopping_cart_recyclerView)
    PullRecyclerView fragment_shopping_cart_recyclerView;
    @Bind(R.id.shopping_cart_checkbox_all)
    CheckBox shopping_cart_checkbox_all;
    @Bind(R.id.shopping_cart_price_total)
    TextView shopping_cart_price_total;
    @Bind(R.id.shopping_cart_pay)
    LinearLayout shopping_cart_pay;
    @Bind(R.id.im_finish)
    ImageView im_finish;
    @Bind(R.id.go_pay)
    TextView go_pay;
    @Bind(R.id.shopping_cart_edit)
    TextView shopping_car_edit;
    @Bind(R.id.shopping_car_complete)
    TextView shopping_car_complete;
    @Bind(R.id.shopping_car_edit_lL)
    RelativeLayout shopping_car_edit_lL;
    @Bind(R.id.shopping_cart_checkbox_iL)
    LinearLayout shopping_cart_checkbox_iL;
    @Bind(R.id.shopping_cart_empty)
    LinearLayout shopping_cart_empty;
    @Bind(R.id.shopping_cart_recyclerView_lL)
    LinearLayout shopping_cart_recyclerView_lL;
    @Bind(R.id.empty_jump_mall_home)
    Button empty_jump_mall_home;
    /**
     * One list instance for the whole activity, also held by the adapter, so changes here show
     * after a notify call.
     */
    private List<ShoppingCartList.DataBean.CartItemBean> cartList;
    private ShoppingCartAdapter shoppingCartAdapter;
    /**
     * Last sum written by statistics; it is shown but not read elsewhere.
     */
    private double totalPrice = 0.00;
    /**
     * Number of chosen rows, not of units; the pay button needs it above zero. With two rows
     * chosen at buy_num 3 and 1, it is 2.
     */
    private int totalCount = 0;
    /**
     * True while edit mode is on; go_pay then reads deleteText and the pay button deletes instead
     * of paying.
     */
    private boolean flag = false;

    /**
     * Becomes true only after a reply with at least one row, so the edit toggle stays inert until
     * the adapter exists.
     */
    private boolean isNetWork = false;
    /**
     * Page numbers start at 1; a reply for page 1 replaces the list, and any later page is
     * appended.
     */
    private int page_index = 1;
    /**
     * These two labels are compared with go_pay's current text in onClick to decide between paying
     * and deleting.
     */
    String payText = "支付";
    String deleteText = "删除";
    /**
     * Scratch buffer for chosen ids; index counts the filled slots, and only that prefix is copied
     * out and sent.
     */
    long[] deList = new long[100];
    int index = 0;


    /**
     * Chosen rows, kept in step with each row's isChoosed flag by onClick, checkGroup and deleted.
     */
    private HashSet<ShoppingCartList.DataBean.CartItemBean> hashSet = new HashSet<>();

    /**
     * Delays both pull refreshes; its pending posts are dropped in onDestroy.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, since binding looks up every view by id in it.
        setContentView(R.layout.activity_shopping_cart);
        ButterKnife.bind(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        shopping_car_edit.setVisibility(View.VISIBLE);
        initData();
        im_finish.setOnClickListener(this);
        shopping_cart_checkbox_all.setOnClickListener(this);
        shopping_cart_pay.setOnClickListener(this);
        fragment_shopping_cart_recyclerView.setOnRefreshListener(this);
        if (empty_jump_mall_home!=null) {
            empty_jump_mall_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sticky event stays stored in EventBus, so MainActivity can still receive
                    // it if it subscribes after this post.
                    EventBus.getDefault().postSticky(new MainFragmentEvent("goodCart"));
                    Intent intent = new Intent(ShoppingCartActivity.this, MainActivity.class);
                    // If MainActivity is already in the task, the activities above it are closed
                    // instead of a new copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    ShoppingCartActivity.this.finish();
                }
            });
        }
        //点击事件
        shopping_car_edit_lL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a successful non-empty load, shoppingCartAdapter is null, so returning
                // here avoids calling isShow on it.
                if (!isNetWork) {
                    return;
                }
                flag = !flag;
                //是否显示编辑布局
                if (flag) {
                    shopping_car_edit.setVisibility(View.GONE);
                    shopping_car_complete.setVisibility(View.VISIBLE);
                    shoppingCartAdapter.isShow(false);
                    go_pay.setText(deleteText);
                } else {
                    shopping_car_complete.setVisibility(View.GONE);
                    shopping_car_edit.setVisibility(View.VISIBLE);
                    shoppingCartAdapter.isShow(true);
                    go_pay.setText(payText);
                }
            }

        });
    }

    /**
     * 判断有无数据
     * */
    private void checkData() {
        // An empty cart hides the list, the bottom bar and both edit labels, and shows the empty
        // view instead.
        if (cartList.size() == 0) {
            shopping_cart_recyclerView_lL.setVisibility(View.GONE);
            shopping_cart_checkbox_iL.setVisibility(View.GONE);
            shopping_cart_empty.setVisibility(View.VISIBLE);
            shopping_car_edit.setVisibility(View.GONE);
            shopping_car_complete.setVisibility(View.GONE);
        } else {
            // In edit mode the toggle keeps reading "完成".
            shopping_car_edit.setVisibility(flag ? View.GONE : View.VISIBLE);
            shopping_cart_recyclerView_lL.setVisibility(View.VISIBLE);
            shopping_cart_checkbox_iL.setVisibility(View.VISIBLE);
            shopping_cart_empty.setVisibility(View.GONE);
        }
    }

    /**
     * 加载数据初始化
     */
    private void initData() {
        // The list is created once, and it is the instance later given to the adapter.
        if (cartList == null)
            cartList = new ArrayList<>();
        UserManager.getInstance().getUnionUserId();
        final long categroId = 3;
        final int sizePage = 5;
        if (NetworkUtils.isNetworkConnected(this)) {
            // The user id, the fixed category value and the page size are sent along with the
            // current page_index; the reply is parsed on an IO thread and delivered on the main
            // thread, and bindToLifecycle drops it once the activity's lifecycle ends.
            RestClient.getInstance().getMallService().getShoppingCrtList(UserManager.getInstance().getUnionUserId(), categroId, page_index, sizePage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ShoppingCartList>bindToLifecycle())
                    .subscribe(new Action1<ShoppingCartList>() {
                        @Override
                        public void call(ShoppingCartList shoppingCartList) {
                            // A null reply or one with no rows leaves the list, the adapter and
                            // the views as they were.
                            if (shoppingCartList != null && shoppingCartList.data.cart_item.size() > 0) {
                                if (page_index == 1)
                                    cartList.clear();
                                cartList.addAll(shoppingCartList.data.cart_item);
                                // The adapter is made and attached only on the first reply with
                                // rows; later pages reuse it.
                                if (shoppingCartAdapter == null) {
                                    shoppingCartAdapter = new ShoppingCartAdapter(ShoppingCartActivity.this);
                                    fragment_shopping_cart_recyclerView.setAdapter(shoppingCartAdapter);
                                }
                                isNetWork = true;
                                shoppingCartAdapter.setCheckInterface(ShoppingCartActivity.this);
                                shoppingCartAdapter.setModifyCountInterface(ShoppingCartActivity.this);
                                fragment_shopping_cart_recyclerView.setLayoutManager(new LinearLayoutManager(ShoppingCartActivity.this));
                                // The same cartList instance is passed every time, so the adapter
                                // always sees the merged list.
                                shoppingCartAdapter.setShoppingCartBeanList(cartList);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ToastUtil.toast("请求错误！");
                            Logger.e(throwable.getMessage());
                            // Edit mode is disabled again, and checkData shows the empty view only
                            // if nothing was loaded before.
                            isNetWork = false;
                            checkData();
                        }
                    });
        } else {
            ToastUtil.toast("网络连接失败！");
        }
    }

    /**
     * Sends the ids as a DELETE with a JSON body under the key "cart_item_id". Once the server has
     * answered, the chosen rows leave the list on the main thread.
     */
    public  void  deleteGoods(final long[] cart_item_id){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(cart_item_id);
            jsonObject.put("cart_item_id",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("http://api.shop.example/api/Cart/RemoveCartItemById?nhid=" + UserManager.getInstance().getUnionUserId())
                .delete(body)
                .build();
        // enqueue returns at once; onResponse runs on an OkHttp worker thread, so the list is
        // changed from there, on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(e.getMessage());
                deleted(false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is read into a string before parsing.
                String str = response.body().string();
                Gson gson = new Gson();
                DeleteCart deleteCart = gson.fromJson(str, DeleteCart.class);
                // Only the message "成功" counts as success.
                deleted("成功".equals(deleteCart.getMsg()));
            }
        });

    }

    /** The server's answer to deleteGoods: the chosen rows leave the list, or stay on a failure. */
    private void deleted(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    ToastUtil.toast("删除失败");
                    return;
                }
                // Removing through the iterator allows deletion while walking the list. Only rows
                // still chosen when the answer arrives are removed, and each is dropped from
                // hashSet too.
                Iterator<ShoppingCartList.DataBean.CartItemBean> item = cartList.iterator();
                while (item.hasNext()) {
                    ShoppingCartList.DataBean.CartItemBean cart = item.next();
                    if (cart.isChoosed()) {
                        item.remove();
                        hashSet.remove(cart);
                    }
                }
                if (shoppingCartAdapter != null) shoppingCartAdapter.notifyDataSetChanged();
                ToastUtil.toast("删除成功");
                statistics();
                checkData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopping_cart_checkbox_all:
                // With an empty cart the loop and the notify calls are skipped, but statistics
                // still runs and shows a zero total.
                if (cartList.size() != 0) {
                    if (shopping_cart_checkbox_all.isChecked()) {
                        for (int i = 0; i < cartList.size(); i++) {
                            cartList.get(i).setChoosed(true);
                            hashSet.add(cartList.get(i));
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < cartList.size(); i++) {
                            cartList.get(i).setChoosed(false);
                            hashSet.remove(cartList.get(i));
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    }
                }

                statistics();
                break;
            case R.id.shopping_cart_pay:
                // The two label checks are separate ifs, and at most one matches, since go_pay
                // holds either payText or deleteText.
                if (payText.equals(go_pay.getText().toString())) {
                    if (totalCount <= 0) {
                        Toast.makeText(this, "请选择要付款的商品~", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, OrderActivity.class);
                        // The chosen rows travel to OrderActivity as the extra "DATA".
                        intent.putExtra("DATA", hashSet);
                        startActivity(intent);
                    }
                }
                if(deleteText.equals(go_pay.getText().toString())){
                    // The chosen ids go in one call; the rows leave the list in deleted().
                    index = 0;
                    // Chosen ids are gathered in list order; index ends as the number gathered, so
                    // three chosen rows give a three-long array.
                    for (ShoppingCartList.DataBean.CartItemBean cart : cartList) {
                        if (cart.isChoosed()) {
                            deList[index]=cart.cart_item_id;
                            index++;
                        }
                    }
                    if(index == 0){
                        ToastUtil.toast("请选择要删除的商品");
                    } else {
                        deleteGoods(Arrays.copyOf(deList, index));
                    }

                }

                break;
            case R.id.im_finish:
                finish();
                break;
        }
    }

    /**
     * 统计操作
     * <p/>
     * 1.先清空全局计数器<br>
     * <p/>
     * 2.遍历所有子元素，只要是被选中状态的，就进行相关的计算操作<br>
     * <p/>
     * 3.给底部文字重新赋值
     */

    private void statistics() {
        // The total is rebuilt from scratch each time. For two chosen rows priced 12.5 with
        // buy_num 2 and 3 with buy_num 1, BigDecimal gives 25 + 3 = 28, and the label shows
        // "￥28.0".
        totalCount = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < cartList.size(); i++) {
            ShoppingCartList.DataBean.CartItemBean shoppingCartBean = cartList.get(i);
            if (shoppingCartBean.isChoosed()) {
                totalCount++;
                sum = sum.add(new BigDecimal(shoppingCartBean.show_price).multiply(BigDecimal.valueOf(shoppingCartBean.buy_num)));
            }
        }
        totalPrice = sum.doubleValue();
        shopping_cart_price_total.setText("￥" + totalPrice);
    }

    @Override
    public void checkGroup(int position, boolean isChecked) {
        //需判断是否已被全选，若全选了则让全选按钮也被勾上 ，若有一个未选则全选按钮不被勾中
        if (isChecked) {
            // hashSet is updated before the row's flag, and both end up agreeing with isChecked.
            hashSet.add(cartList.get(position));
        } else {
            if(hashSet.size()!=0)
            hashSet.remove(cartList.get(position));
        }
        cartList.get(position).setChoosed(isChecked);

        // Ticking the last unchosen row also ticks the select-all box, and clearing any row clears
        // it.
        if (isAllCheck()) {
            shopping_cart_checkbox_all.setChecked(true);
        } else {
            shopping_cart_checkbox_all.setChecked(false);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    /**
     * An empty list has no unchosen row, so this returns true.
     */
    private boolean isAllCheck() {
        for (ShoppingCartList.DataBean.CartItemBean bean : cartList) {
            if (!bean.isChoosed())
                return false;
        }
        return true;
    }

    @Override
    public void doIncrease(int position, View showCountView, boolean isChecked) {

        ShoppingCartList.DataBean.CartItemBean cart = cartList.get(position);
        int count = cart.buy_num;
        // The guard tests the count before adding one: 99 still passes and becomes 100, and a row
        // at 100 no longer grows.
        if (count > 99) {
            return;
        }
        // The row's store_num is compared with the count before it is raised, so the raise is
        // skipped only when the count already exceeds it.
        if (count > cart.store_num) {
            return;
        }
        count++;
        cart.setBuy_num(count);
        ((TextView) showCountView).setText(count + "");
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    @Override
    public void doDecrease(int position, View showCountView, boolean isChecked) {
        ShoppingCartList.DataBean.CartItemBean cart = cartList.get(position);
        int count = cart.buy_num;
        // A count never drops below 1 through this path; removing a row goes through delete.
        if (count == 1) {
            return;
        }
        count--;
        cart.setBuy_num(count);
        ((TextView) showCountView).setText(count + "");
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending refresh posts are dropped so none runs after the views have been unbound on the
        // next line.
        refreshHandler.removeCallbacksAndMessages(null);
        ButterKnife.unbind(this);
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        // Runs 1.5 s later on the main thread.
        refreshHandler.postDelayed(new Runnable() {
            public void run() {
                if (NetworkUtils.isNetworkConnected(ShoppingCartActivity.this)) {
                    page_index = 1;
                    initData();
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                fragment_shopping_cart_recyclerView.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        // Loads the next page after 1.5 s on the main thread; with page_index at 2, the reply's
        // rows are appended to the list.
        refreshHandler.postDelayed(new Runnable() {
            public void run() {
                if (NetworkUtils.isNetworkConnected(ShoppingCartActivity.this)) {
                    page_index += 1;
                    initData();
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                fragment_shopping_cart_recyclerView.onFooterRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void childDelete(int position) {

    }

}
