/*
 * Builds the order-confirmation screen from a set of cart items, lets the user choose between
 * delivery and self pick-up, and submits the order. onCreate reads the items from the intent,
 * shows up to three thumbnails and computes the total. initWidget wires the clicks and the two
 * CheckBoxes that act as one choice. Each onResume fetches the default delivery address or pick-up
 * point from the server and keeps its id in address_id1 or address_id2. initOrder reads which
 * address panel is visible, builds an Order from the items and posts it, then on success opens the
 * checkstand with the returned order number.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.AddressList;
import com.cymevio.taida.entity.mall.BaseData;
import com.cymevio.taida.entity.mall.DefaultAddress;
import com.cymevio.taida.entity.mall.Order;
import com.cymevio.taida.entity.mall.SeflAddressList;
import com.cymevio.taida.entity.mall.SelfAddress;
import com.cymevio.taida.entity.mall.ShoppingCartList;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.mall.CheckstandActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 订单生成
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are filled by ButterKnife.bind in initWidget and cleared by unbind in onDestroy; they
     * stay package-private because the binder assigns them directly.
     */
    @Bind(R.id.order_dress_emptys)
    TextView order_dress_emptys;
    @Bind(R.id.order_user_setdress)
    ImageView order_user_setdress;
    @Bind(R.id.order_goods1)
    ImageView order_goods1;
    @Bind(R.id.order_goods2)
    ImageView order_goods2;
    @Bind(R.id.order_goods3)
    ImageView order_goods3;
    @Bind(R.id.order_goods_more)
    TextView order_goods_more;
    @Bind(R.id.order_goods_sum)
    TextView order_goods_sum;
    @Bind(R.id.order_goods_price)
    TextView order_goods_price;
    @Bind(R.id.order_goods_ll)
    LinearLayout order_goods_ll;
    @Bind(R.id.address_ll)
    RelativeLayout address_ll;
    @Bind(R.id.noself)
    CheckBox noself;
    @Bind(R.id.self)
    CheckBox self;
    @Bind(R.id.user_address_ll)
    LinearLayout user_address_ll;
    @Bind(R.id.order_user_name)
    TextView order_user_name;
    @Bind(R.id.order_user_tell)
    TextView order_user_tell;
    @Bind(R.id.order_user_adress)
    TextView order_user_adress;
    @Bind(R.id.user_address_self_ll)
    LinearLayout user_address_self_ll;
    @Bind(R.id.user_address_self_name)
    TextView user_address_self_name;
    @Bind(R.id.user_address_self_tell)
    TextView user_address_self_tell;
    @Bind(R.id.order_distribution)
    TextView order_distribution;
    @Bind(R.id.order_distribution_set)
    ImageView order_distribution_set;
    @Bind(R.id.order_goods_price_sum)
    TextView order_goods_price_sum;
    @Bind(R.id.order_goosd_price_real)
    TextView order_goosd_price_real;
    @Bind(R.id.order_btn)
    TextView order_btn;

    /**
     * Re-read from UserManager on each onResume and used as the key for both address requests.
     */
    private String user_id = "";
    /**
     * 0 means delivery and 1 means self pick-up; initOrder decides it from which address panel is
     * visible.
     */
    private int delivery_type = 0;//运送方式
    /**
     * Set once in onCreate from the items and sent unchanged by initOrder.
     */
    private double total_price = 0;//订单总金额
    /**
     * The joined address from the last successful delivery-address fetch, sent as the order
     * description for deliveries.
     */
    private String description1 = "";
    /**
     * A HashSet has no defined iteration order, so the thumbnails and the order lines follow no
     * fixed order of items.
     */
    HashSet<ShoppingCartList.DataBean.CartItemBean> sets = new HashSet<>();
    /**
     * Picture URLs in the set's iteration order, filled in onCreate.
     */
    List<String> urls = new ArrayList<>();
    private AddressList.DataBean data;
    private SeflAddressList.DataBean selfData;
    /**
     * Ids of the fetched delivery address and pick-up point. Each stays 0 until a fetch fills it,
     * and initOrder treats a delivery id of 0 as no address chosen.
     */
    private int address_id1;
    private int address_id2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Both callers, the cart and 立即购买 on the goods details, pass a HashSet of cart items
        // under "DATA".
        sets = (HashSet<ShoppingCartList.DataBean.CartItemBean>) getIntent().getSerializableExtra("DATA");
        // Expects a non-null set under DATA, since the loop reads it without a check.
        for (ShoppingCartList.DataBean.CartItemBean data : sets
                ) {
            urls.add(data.main_pic_url);
        }
        // Only the first three URLs get a picture. With 2 items, goods1 and goods2 are set and
        // goods3 keeps its layout image. With 5 items, the first three are set and the count reads
        // 共5件. An empty set leaves all pictures and the count untouched.
        if (sets.size() != 0) {
            if (sets.size() == 1) {
                PicassoManager.setImage(this, urls.get(0), R.drawable.user_default_icon, R.drawable.user_default_icon, order_goods1);
            }
            if (sets.size() == 2) {
                PicassoManager.setImage(this, urls.get(0), R.drawable.user_default_icon, R.drawable.user_default_icon, order_goods1);
                PicassoManager.setImage(this, urls.get(1), R.drawable.user_default_icon, R.drawable.user_default_icon, order_goods2);
            }
            if (sets.size() >= 3) {
                PicassoManager.setImage(this, urls.get(0), R.drawable.user_default_icon, R.drawable.user_default_icon, order_goods1);
                PicassoManager.setImage(this, urls.get(1), R.drawable.user_default_icon, R.drawable.user_default_icon, order_goods2);
                PicassoManager.setImage(this, urls.get(2), R.drawable.user_default_icon, R.drawable.user_default_icon, order_goods3);
            }
            order_goods_sum.setText("共" + sets.size() + "件");
        }
        // The cart's prices (show_price, as the cart counts them) times the numbers bought.
        BigDecimal sum = BigDecimal.ZERO;
        for (ShoppingCartList.DataBean.CartItemBean item : sets) {
            // Each price is built from its string form so it stays exact as written. For 19.9 × 2
            // and 0.1 × 3 the sum is 39.8 + 0.3 = 40.1, shown as ￥40.1. With plain doubles, 0.1 ×
            // 3 alone gives 0.30000000000000004.
            sum = sum.add(new BigDecimal(String.valueOf(item.show_price)).multiply(BigDecimal.valueOf(item.buy_num)));
        }
        // Converted back to a double for display and for the order; an empty set gives ￥0.0.
        total_price = sum.doubleValue();
        order_goods_price.setText("￥" + total_price);
        order_goods_price_sum.setText("￥" + total_price);
        order_goosd_price_real.setText("￥" + total_price);
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("填写订单");
        setCommonLeft(R.drawable.common_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Fills every @Bind field; the listeners below need those views in place.
        ButterKnife.bind(this);
        order_btn.setOnClickListener(this);
        order_user_setdress.setOnClickListener(this);
        order_goods_ll.setOnClickListener(this);
        order_btn.setOnClickListener(this);
        address_ll.setOnClickListener(this);
        order_distribution.setOnClickListener(this);
        user_address_self_ll.setOnClickListener(this);
        // Checking either box unchecks the other and shows its own address panel. Unchecking runs
        // no branch, so the nested setChecked(false) does not loop back. Tapping the box that is
        // already checked leaves both boxes unchecked and the panels as they were.
        noself.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    self.setChecked(false);
                    user_address_ll.setVisibility(View.VISIBLE);
                    user_address_self_ll.setVisibility(View.GONE);
                    order_distribution.setText("运费到付");
                }
            }
        });

        self.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    noself.setChecked(false);
                    user_address_self_ll.setVisibility(View.VISIBLE);
                    user_address_ll.setVisibility(View.GONE);
                    order_distribution.setText("自取");
                }
            }
        });
    }

    /**
     * With only noself checked, only the delivery default is reloaded; with only self checked,
     * only the pick-up point is reloaded. Coming back from the address pages passes through here,
     * so a newly chosen default shows up. With neither box checked, as on first show, delivery
     * gets checked, its listener shows the delivery panel, and both addresses are fetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        user_id = UserManager.getInstance().getUnionUserId();
        //判断当前看见
        if (noself.isChecked() && !self.isChecked()) {
            getDeFaultAddress();
        } else if (self.isChecked() && !noself.isChecked()) {
            getSelfFaultAddress();
        } else {
            noself.setChecked(true);
            initData();
        }
    }

    /**
     * Fetches both addresses, so either panel already has data when the user switches.
     */
    private void initData() {
        //获取用户id
        user_id = UserManager.getInstance().getUnionUserId();
        Logger.e(user_id);
        getDeFaultAddress();
        getSelfFaultAddress();
    }

    @Override
    public void onClick(View v) {
        // The two address rows open their pick pages. The goods row opens the full list only when
        // there are items, passing the set under order_goods. The button submits the order.
        switch (v.getId()) {
            case R.id.address_ll:
                startActivity(new Intent(this, OrderAdressActivity.class));
                break;
            case R.id.user_address_self_ll:
                startActivity(new Intent(this, OrderSelfAddressActivity.class));
                break;
            case R.id.order_goods_ll:
                if (sets.size()!=0){
                    Intent intent=new Intent(this,OrderGoodsListActivity.class);
                    intent.putExtra("order_goods",sets);
                    startActivity(intent);
                }
                break;
            case R.id.order_btn:
                initOrder();
                break;
        }
    }

    /**
     * Stops with a toast unless the pick-up panel is visible, or the delivery panel is visible
     * with a nonzero address id. For example, delivery visible while address_id1 is still 0 shows
     * 请选择收货地址.
     */
    private void initOrder() {
        //生成订单
        if (user_address_self_ll.getVisibility()!=View.VISIBLE
                && (user_address_ll.getVisibility()!=View.VISIBLE || address_id1==0)) {
            Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
            return;
        }
        Order ord=new Order();
        // The two checks run in order, so if both panels were visible, the pick-up branch runs
        // second and decides the type and the id.
        if (user_address_ll.getVisibility()==View.VISIBLE){
            delivery_type=0;
            ord.address_id=address_id1;
        }

        if (user_address_self_ll.getVisibility()==View.VISIBLE){
            delivery_type=1;
            ord.address_id=address_id2;
        }
        ord.delivery_type=delivery_type;
        ord.total_price=total_price;
        ord.shop_id=3;
        ord.nhid= UserManager.getInstance().getUnionUserId();
        // The goods ticked in the cart, each with its spec and number.
        ord.order_item=new ArrayList<>();
        for (ShoppingCartList.DataBean.CartItemBean item : sets) {
            Order.OrderItemBean orderItemBean=new Order.OrderItemBean();
            orderItemBean.buy_num=item.buy_num;
            orderItemBean.goods_id=item.goods_id;
            orderItemBean.product_attr_id=item.sku_id;
            orderItemBean.goods_name=item.goods_name;
            ord.order_item.add(orderItemBean);
        }
        ord.description=delivery_type==1 ? user_address_self_name.getText().toString() : description1;
        // By this point the description holds the pick-up contact name for pick-up orders, or the
        // joined delivery address otherwise.
        Gson gson=new Gson();
        String json=gson.toJson(ord);
        try {
            // The Gson output is parsed again into a JSONObject because InsertOrder takes one; if
            // parsing fails, the error is only printed and nothing is sent.
            JSONObject object=new JSONObject(json);
            Logger.e(object.toString());
            // The request runs on the IO scheduler, its result arrives on the main thread, and it
            // is tied to this activity's lifecycle. A failed request is only logged and shows the
            // user no message.
            RestClient.getInstance().getMallService().InsertOrder(object).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<BaseData>bindToLifecycle()).subscribe(new Action1<BaseData>() {
                @Override
                public void call(BaseData data) {
                    // Only code 0 moves on. Its data is sent to the checkstand as "order_sn".
                    // Other codes show a short message.
                    if (data.code==0){
                        Logger.e(data.data+"");
                        Intent intent=new Intent(OrderActivity.this,CheckstandActivity.class);
                        intent.putExtra("order_sn",data.data.toString());
                        startActivity(intent);
                    } else {
                        Toast.makeText(OrderActivity.this, "订单提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger.e(throwable.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound views, so no code may touch them after this point.
        ButterKnife.unbind(this);
        data = null;
        selfData = null;
    }

    /**
     * 获取配送地址
     */
    public void getDeFaultAddress() {
        // On a response with data, shows the delivery panel, hides the empty hint, and records
        // address_id1 and description1 for initOrder. With no data, the panel is hidden and the
        // hint shown, and address_id1 keeps any earlier value; a delivery order then stops in
        // initOrder because the panel is hidden. A failed request changes nothing on screen.
        RestClient.getInstance().getMallService().getDefaultAddressById(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(this.<DefaultAddress>bindToLifecycle())
                .subscribe(new Action1<DefaultAddress>() {
                               @Override
                               public void call(DefaultAddress data) {
                                   if (data.data != null) {
                                       user_address_ll.setVisibility(View.VISIBLE);
                                       order_dress_emptys.setVisibility(View.GONE);
                                       order_user_name.setText(data.data.addressee);
                                       order_user_tell.setText(data.data.phone_num);
                                       // The parts are joined with no separator, in the order
                                       // province, city, area, direction.
                                       description1 = data.data.province + data.data.city + data.data.area + data.data.direction;
                                       order_user_adress.setText(description1);
                                       address_id1=data.data.address_id;
                                   } else {
                                       user_address_ll.setVisibility(View.GONE);
                                       order_dress_emptys.setVisibility(View.VISIBLE);
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                               }
                           }
                );

    }


    /**
     * 获取自取地址
     */
    public void getSelfFaultAddress() {
        // Fills the pick-up contact and phone and records address_id2; it never changes which
        // panel is visible, since the CheckBoxes control that. With no data or an error, the
        // earlier values stay, and an error is logged.
        RestClient.getInstance().getMallService().getDefaultPickById(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(this.<SelfAddress>bindToLifecycle())
                .subscribe(new Action1<SelfAddress>() {
                               @Override
                               public void call(SelfAddress data) {
                                   if (data != null && data.data != null) {
                                       user_address_self_name.setText(data.data.contacts+"");
                                       user_address_self_tell.setText(data.data.phone_num+"");
                                       address_id2=data.data.self_pick_id;
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   Logger.e(throwable.toString());
                               }
                           }
                );
    }
}
