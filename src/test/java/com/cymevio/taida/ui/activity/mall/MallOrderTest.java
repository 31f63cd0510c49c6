package com.cymevio.taida.ui.activity.mall;

import static com.cymevio.taida.ui.activity.mall.MallShopTest.click;
import static com.cymevio.taida.ui.activity.mall.MallShopTest.findText;
import static com.cymevio.taida.ui.activity.mall.MallShopTest.lastToast;
import static com.cymevio.taida.ui.activity.mall.MallShopTest.login;
import static com.cymevio.taida.ui.activity.mall.MallShopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.util.ChooseAddressDialog;
import com.cymevio.taida.entity.WheelModel.CityModel;
import com.cymevio.taida.entity.WheelModel.DistrictModel;
import com.cymevio.taida.entity.WheelModel.ProvinceModel;
import com.cymevio.taida.entity.WheelModel.service.XmlParserHandler;
import com.cymevio.taida.util.wheel.WheelView;
import com.cymevio.taida.entity.mall.WechatPaySuccessEvent;
import com.cymevio.taida.ui.activity.mall.cart.ShoppingCartActivity;
import com.cymevio.taida.ui.activity.mall.details.CommodityDetailsActivity;
import com.cymevio.taida.ui.activity.mall.order.MyOrderActivity;
import com.cymevio.taida.ui.activity.mall.order.OrderActivity;
import com.cymevio.taida.ui.activity.mall.order.OrderGoodsListActivity;
import com.cymevio.taida.ui.activity.mall.order.OrderAdressActivity;
import com.cymevio.taida.ui.activity.mall.order.OrderWriteActivity;
import com.cymevio.taida.ui.activity.mall.order.SelfAddressWriteActivity;
import com.cymevio.taida.ui.activity.mall.order.fragment.OrderBaseFragment;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.net.service.MallService;
import org.json.JSONArray;
import org.json.JSONObject;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import android.support.v7.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

/**
 * Addresses (the region from the wheel) and pickup points, the order built from each user's cart to
 * the default address, checkout that stays unpaid (the Alipay client and WeChat Pay stand-ins never
 * pay; a WeChat success delivered by the test itself is checked against the order's real state), and
 * each user's own orders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MallOrderTest {

    @Before
    public void freshEventBus() throws Exception {
        new MallShopTest().freshEventBus();
    }

    @Test
    public void addressOrderCheckoutUnpaidAndMyOrders() throws Exception {
        // two users, each ordering what their own cart holds to their own new address
        orderFromCart("mall-order-a", "张三", 35, "黑色", "队徽水杯", 88);
        orderFromCart("mall-order-b", "李四", 33, "蓝色", "球迷围巾", 59);

        Activity self = Robolectric.buildActivity(SelfAddressWriteActivity.class).setup().get();
        ((TextView) self.findViewById(R.id.order_self_username_ed)).setText("李四");
        ((TextView) self.findViewById(R.id.order_self_tell_ed)).setText("13900000000");
        Screens.readable(Screens.draw(self, "mall-self-address-write"));
        click(self.findViewById(R.id.add_self_dress_btn));
        assertNotNull(waitFor(() -> "添加成功".equals(lastToast()) ? self : null));
    }

    private void orderFromCart(String user, String addressee, int goodsId, String colour, String goods, int price) throws Exception {
        login(user);
        // a new address, its region chosen on the wheel
        Activity write = Robolectric.buildActivity(OrderWriteActivity.class).setup().get();
        ((TextView) write.findViewById(R.id.order_username_ed)).setText(addressee);
        ((TextView) write.findViewById(R.id.order_tell_ed)).setText("13800000000");
        ((TextView) write.findViewById(R.id.address_real_ed)).setText("友谊路1号");
        click(write.findViewById(R.id.adress_ll));
        Intent wheel = shadowOf(write).getNextStartedActivity();
        Activity choose = Robolectric.buildActivity(ChooseAddressDialog.class, wheel).setup().get();
        click(choose.findViewById(R.id.tvDone));
        shadowOf(write).receiveResult(wheel, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        String province = ((TextView) write.findViewById(R.id.adress_ed)).getText().toString().split(" ")[0];
        assertFalse(province.isEmpty());
        View form = Screens.draw(write, "mall-address-write");
        Screens.readable(form);
        Screens.shownText(form, province);
        click(write.findViewById(R.id.add_dress_btn));
        assertNotNull(waitFor(() -> write.isFinishing() ? write : null));

        // the goods in the cart, ticked and taken to the order screen
        // the details' range starts at the price the order is made at
        String range = MallShopTest.addToCart(goodsId, colour);
        assertEquals(price, Double.parseDouble(range.substring(1, range.indexOf('~'))), 0);
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        PullRecyclerView rows = cart.findViewById(R.id.fragment_shopping_cart_recyclerView);
        assertNotNull(waitFor(() -> rows.getmRecyclerView().getAdapter()));
        Screens.draw(cart, "mall-cart-" + user);
        click(rows.getmRecyclerView().getChildAt(0).findViewById(R.id.shopping_cart_goods_checkbox));
        click(cart.findViewById(R.id.shopping_cart_pay));
        Intent toOrder = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());

        // the new (first) address is the default the order screen shows, with its region and the cart's prices
        Activity order = Robolectric.buildActivity(OrderActivity.class, toOrder).setup().get();
        TextView name = order.findViewById(R.id.order_user_name);
        assertNotNull(waitFor(() -> name.getText().toString().contains(addressee) ? name : null));
        View screen = Screens.draw(order, "mall-order");
        Screens.readable(screen);
        Screens.shownText(screen, province);
        assertEquals("￥" + price + ".0", Screens.shown((TextView) order.findViewById(R.id.order_goods_price_sum)).getText().toString());
        assertEquals("￥" + price + ".0", Screens.shown((TextView) order.findViewById(R.id.order_goosd_price_real)).getText().toString());
        click(order.findViewById(R.id.order_btn));
        Intent checkout = waitFor(() -> shadowOf(order).getNextStartedActivity());
        assertEquals(CheckstandActivity.class.getName(), checkout.getComponent().getClassName());
        assertNotNull(checkout.getStringExtra("order_sn"));

        // checkout: the Alipay client (a stand-in) pays nothing; a WeChat success delivered by this
        // test is checked against the server, which still reports the order unpaid
        Activity checkstand = Robolectric.buildActivity(CheckstandActivity.class, checkout).setup().get();
        Screens.readable(Screens.draw(checkstand, "mall-checkstand"));
        click(Screens.shown(checkstand.findViewById(R.id.pay_alipay)));
        click(checkstand.findViewById(R.id.pay_wechat));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(payResult(BaseResp.ErrCode.ERR_OK));
        waitFor(() -> null);
        assertNotEquals("支付成功", lastToast());

        // my orders: this user's order alone, unpaid
        ActivityController<MyOrderActivity> mine = Robolectric.buildActivity(MyOrderActivity.class).setup();
        PullRecyclerView list = mine.get().findViewById(R.id.xlNews);
        assertNotNull(waitFor(() -> list.getmRecyclerView().getAdapter() != null ? list : null));
        assertEquals(1, list.getmRecyclerView().getAdapter().getItemCount());
        View orders = Screens.draw(mine.get(), "mall-my-orders");
        Screens.readable(orders);
        Screens.shownText(orders, goods);
        Screens.shownText(orders, "待支付");
        assertEquals(String.valueOf(price), Screens.shown((TextView) orders.findViewById(R.id.order_price)).getText().toString());
        mine.pause().stop().destroy();
    }

    @Test
    public void myOrdersTakeAPullUpToTheNextFive() throws Exception {
        login("mall-order-pages");
        addAddress("孙七");
        MallService mall = RestClient.getInstance().getMallService();
        int address = mall.getDefaultAddressById("mall-order-pages").toBlocking().first().data.address_id;
        for (int i = 0; i < 6; i++) {
            JSONObject scarf = new JSONObject().put("goods_id", 33).put("product_attr_id", 2).put("buy_num", 1).put("goods_name", "球迷围巾");
            JSONObject order = new JSONObject().put("nhid", "mall-order-pages").put("shop_id", 3).put("address_id", address).put("total_price", 59.0)
                    .put("delivery_type", 0).put("order_item", new JSONArray().put(scarf));
            assertEquals(0, mall.InsertOrder(order).toBlocking().first().code);
        }
        MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        PullRecyclerView list = mine.findViewById(R.id.xlNews);
        assertNotNull(waitFor(() -> list.getmRecyclerView().getAdapter() != null ? list : null));
        assertEquals(5, list.getmRecyclerView().getAdapter().getItemCount());
        for (android.support.v4.app.Fragment tab : mine.getSupportFragmentManager().getFragments()) {
            if (tab instanceof OrderBaseFragment && tab.getView() != null && tab.getView().findViewById(R.id.xlNews) == list) {
                ((OrderBaseFragment) tab).onFooterRefresh(null);
            }
        }
        // the sixth order comes below the first five
        assertNotNull(waitFor(() -> list.getmRecyclerView().getAdapter().getItemCount() == 6 ? list : null));
        Screens.readable(Screens.draw(mine, "mall-my-orders-page-2"));
    }

    @Test
    public void buyNowOrdersTheChosenGoodsAndSpec() throws Exception {
        login("mall-buy-now-user");
        addAddress("周七");
        Activity detail = Robolectric.buildActivity(CommodityDetailsActivity.class,
                new Intent().putExtra("goods_id", 33)).setup().get();
        waitFor(() -> findText(detail.getWindow().getDecorView(), "球迷围巾"));
        View bar = Screens.draw(detail, "mall-details");
        Screens.readable(bar);

        // no spec chosen yet: 立即购买 asks for one first
        click(Screens.shownText(bar, "立即购买"));
        assertNull(shadowOf(detail).getNextStartedActivity());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(waitFor(() -> findText(dialog, "蓝色")));
        TextView store = dialog.findViewById(R.id.dialog_goods_num);
        // the stock left (other orders of this run take from it)
        assertNotNull(waitFor(() -> Integer.parseInt(store.getText().toString()) > 1 ? store : null));
        click(dialog.findViewById(R.id.dialog_goods_add));
        // the count typed away before closing: the last count stays
        ((TextView) dialog.findViewById(R.id.dialog_goods_count)).setText("");
        click(dialog.findViewById(R.id.dialog_goods_cancel));
        Screens.shownText(Screens.draw(detail, "mall-details-spec"), "已选规格:蓝色*2");

        click(Screens.shownText(bar, "立即购买"));
        Intent toOrder = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());
        Activity order = Robolectric.buildActivity(OrderActivity.class, toOrder).setup().get();
        TextView name = order.findViewById(R.id.order_user_name);
        assertNotNull(waitFor(() -> name.getText().toString().contains("周七") ? name : null));
        View screen = Screens.draw(order, "mall-order-buy-now");
        Screens.readable(screen);
        Screens.shownText(screen, "共1件");
        assertEquals("￥118.0", Screens.shown((TextView) order.findViewById(R.id.order_goosd_price_real)).getText().toString());
        // 商品清单 lists the goods with the chosen spec
        click(order.findViewById(R.id.order_goods_ll));
        Activity goodsList = Robolectric.buildActivity(OrderGoodsListActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        View goodsScreen = Screens.draw(goodsList, "mall-order-goods-list");
        Screens.readable(goodsScreen);
        Screens.shownText(goodsScreen, "球迷围巾");
        Screens.shownText(goodsScreen, "蓝色");
        click(order.findViewById(R.id.order_btn));
        Intent checkout = waitFor(() -> shadowOf(order).getNextStartedActivity());
        assertEquals(CheckstandActivity.class.getName(), checkout.getComponent().getClassName());
        Screens.readable(Screens.draw(Robolectric.buildActivity(CheckstandActivity.class, checkout).setup().get(), "mall-checkstand-buy-now"));
    }

    @Test
    public void addressWheelOffersEveryDistrict() throws Exception {
        Activity write = Robolectric.buildActivity(OrderWriteActivity.class).setup().get();
        // 取消 leaves the form as it was
        click(write.findViewById(R.id.adress_ll));
        Intent cancelled = shadowOf(write).getNextStartedActivity();
        Activity closed = Robolectric.buildActivity(ChooseAddressDialog.class, cancelled).setup().get();
        click(closed.findViewById(R.id.tvClose));
        assertTrue(closed.isFinishing());
        shadowOf(write).receiveResult(cancelled, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        assertEquals("", ((TextView) write.findViewById(R.id.adress_ed)).getText().toString());

        click(write.findViewById(R.id.adress_ll));
        Intent wheel = shadowOf(write).getNextStartedActivity();
        Activity choose = Robolectric.buildActivity(ChooseAddressDialog.class, wheel).setup().get();
        // each wheel turned to its place's row, the rows being the places as the app reads them
        XmlParserHandler places = new XmlParserHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(choose.getAssets().open("province_data.xml"), places);
        List<ProvinceModel> provinces = places.getDataList();
        int p = provinces.stream().map(ProvinceModel::getName).collect(Collectors.toList()).indexOf("广东省");
        List<CityModel> cities = provinces.get(p).getCityList();
        int c = cities.stream().map(CityModel::getName).collect(Collectors.toList()).indexOf("广州市");
        int d = cities.get(c).getDistrictList().stream().map(DistrictModel::getName).collect(Collectors.toList()).indexOf("天河区");
        ((WheelView) choose.findViewById(R.id.wvProvince)).setCurrentItem(p);
        ((WheelView) choose.findViewById(R.id.wvCity)).setCurrentItem(c);
        ((WheelView) choose.findViewById(R.id.wvDistrict)).setCurrentItem(d);
        Screens.draw(choose, "mall-address-wheel");
        click(choose.findViewById(R.id.tvDone));
        shadowOf(write).receiveResult(wheel, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        Screens.shownText(Screens.draw(write, "mall-address-wheel-chosen"), "广东省 广州市 天河区");
    }

    @Test
    public void addressListSetsDefaultAndDeletes() throws Exception {
        login("mall-address-user");
        addAddress("王五");
        addAddress("赵六");
        Activity list = Robolectric.buildActivity(OrderAdressActivity.class).setup().get();
        RecyclerView rec = list.findViewById(R.id.myadress_rec);
        assertNotNull(waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getItemCount() == 2 ? rec : null));

        // the second address becomes the default the order screen shows
        click(row(rec, 1).findViewById(R.id.address_ll));
        assertNotNull(waitFor(() -> "设置默认地址成功".equals(lastToast()) ? "" : null));
        Activity order = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("DATA", new HashSet<>())).setup().get();
        TextView name = order.findViewById(R.id.order_user_name);
        assertNotNull(waitFor(() -> name.getText().toString().contains("赵六") ? name : null));

        // the list reloads after the new default: the row is taken once that has settled
        int[] settle = {0};
        waitFor(() -> ++settle[0] > 10 ? "" : null);
        click(row(rec, 0).findViewById(R.id.delet_tv));
        assertNotNull(waitFor(() -> rec.getAdapter().getItemCount() == 1 ? rec : null));
    }

    @Test
    public void wechatPayResultPostsSuccessOnlyForAPaidResult() throws Exception {
        PaySuccessCounter checkout = new PaySuccessCounter();
        EventBus.getDefault().register(checkout);
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        cancelled.onResp(payResult(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(0, checkout.events);
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        paid.onResp(payResult(BaseResp.ErrCode.ERR_OK));
        assertEquals(1, checkout.events);
        assertTrue(paid.isFinishing());
        EventBus.getDefault().unregister(checkout);
    }

    @Test
    public void orderWithoutAnAddressIsNotCreated() throws Exception {
        login("mall-no-address-user");
        Activity order = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("DATA", new HashSet<>())).setup().get();
        waitFor(() -> null);
        click(order.findViewById(R.id.order_btn));
        assertNull(waitFor(() -> shadowOf(order).getNextStartedActivity()));
    }

    /** Listens for the pay success event as the checkout screen does. */
    public static class PaySuccessCounter {
        int events;

        public void onEvent(WechatPaySuccessEvent event) {
            events++;
        }
    }

    private static BaseResp payResult(final int errCode) {
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return ConstantsAPI.COMMAND_PAY_BY_WX;
            }
        };
        resp.errCode = errCode;
        return resp;
    }

    private static void addAddress(String addressee) throws Exception {
        Activity write = Robolectric.buildActivity(OrderWriteActivity.class).setup().get();
        ((TextView) write.findViewById(R.id.order_username_ed)).setText(addressee);
        ((TextView) write.findViewById(R.id.order_tell_ed)).setText("13800000000");
        ((TextView) write.findViewById(R.id.adress_ed)).setText("天津市 河西区");
        ((TextView) write.findViewById(R.id.address_real_ed)).setText("友谊路1号");
        click(write.findViewById(R.id.add_dress_btn));
        assertNotNull(waitFor(() -> write.isFinishing() ? write : null));
    }

    /** The list's row at the position, made and bound the way the RecyclerView does. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rec, int position) {
        RecyclerView.Adapter adapter = rec.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rec, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
