package com.cymevio.taida.ui.activity.mall;

import static com.cymevio.taida.ui.activity.mall.MallShopTest.click;
import static com.cymevio.taida.ui.activity.mall.MallShopTest.findText;
import static com.cymevio.taida.ui.activity.mall.MallShopTest.lastToast;
import static com.cymevio.taida.ui.activity.mall.MallShopTest.login;
import static com.cymevio.taida.ui.activity.mall.MallShopTest.waitFor;
import static org.junit.Assert.assertEquals;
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
import com.cymevio.taida.entity.mall.WechatPaySuccessEvent;
import com.cymevio.taida.ui.activity.mall.cart.ShoppingCartActivity;
import com.cymevio.taida.ui.activity.mall.details.CommodityDetailsActivity;
import com.cymevio.taida.ui.activity.mall.order.MyOrderActivity;
import com.cymevio.taida.ui.activity.mall.order.OrderActivity;
import com.cymevio.taida.ui.activity.mall.order.OrderAdressActivity;
import com.cymevio.taida.ui.activity.mall.order.OrderWriteActivity;
import com.cymevio.taida.ui.activity.mall.order.SelfAddressWriteActivity;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import android.support.v7.widget.RecyclerView;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

/**
 * Addresses and pickup points, the order from the default address, checkout that stays unpaid
 * (Alipay and WeChat Pay stand-ins never pay; a WeChat success delivered by the test itself is
 * checked against the order's real state), and my orders.
 */
@RunWith(RobolectricTestRunner.class)
public class MallOrderTest {

    @Before
    public void freshEventBus() throws Exception {
        new MallShopTest().freshEventBus();
    }

    @Test
    public void addressOrderCheckoutUnpaidAndMyOrders() throws Exception {
        login();
        Activity write = Robolectric.buildActivity(OrderWriteActivity.class).setup().get();
        ((TextView) write.findViewById(R.id.order_username_ed)).setText("张三");
        ((TextView) write.findViewById(R.id.order_tell_ed)).setText("13800000000");
        ((TextView) write.findViewById(R.id.adress_ed)).setText("天津市 河西区");
        ((TextView) write.findViewById(R.id.address_real_ed)).setText("友谊路1号");
        click(write.findViewById(R.id.add_dress_btn));
        assertNotNull(waitFor(() -> write.isFinishing() ? write : null));

        Activity self = Robolectric.buildActivity(SelfAddressWriteActivity.class).setup().get();
        ((TextView) self.findViewById(R.id.order_self_username_ed)).setText("李四");
        ((TextView) self.findViewById(R.id.order_self_tell_ed)).setText("13900000000");
        click(self.findViewById(R.id.add_self_dress_btn));
        assertNotNull(waitFor(() -> "添加成功".equals(lastToast()) ? self : null));

        // an item in the cart, ticked and taken to the order screen
        Activity detail = Robolectric.buildActivity(CommodityDetailsActivity.class).setup().get();
        waitFor(() -> findText(detail.getWindow().getDecorView(), "主场球衣"));
        click(detail.findViewById(R.id.goods_details_specifications));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(waitFor(() -> findText(dialog, "红色")));
        click(dialog.findViewById(R.id.goods_details_add_shopping_cart));
        assertNotNull(waitFor(() -> "添加购物车成功！".equals(lastToast()) ? "" : null));
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        assertNotNull(waitFor(() -> ((PullRecyclerView) cart.findViewById(R.id.fragment_shopping_cart_recyclerView)).getmRecyclerView().getAdapter()));
        cart.checkGroup(0, true);
        // edit and done: the bottom button reads "支付" (the generated layout has placeholder text)
        click(cart.findViewById(R.id.shopping_car_edit_lL));
        click(cart.findViewById(R.id.shopping_car_edit_lL));
        click(cart.findViewById(R.id.shopping_cart_pay));
        Intent toOrder = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());

        // the first address is the default one the order screen loads
        Activity order = Robolectric.buildActivity(OrderActivity.class, toOrder).setup().get();
        TextView name = order.findViewById(R.id.order_user_name);
        assertNotNull(waitFor(() -> name.getText().toString().contains("张三") ? name : null));
        click(order.findViewById(R.id.order_btn));
        Intent checkout = waitFor(() -> shadowOf(order).getNextStartedActivity());
        assertEquals(CheckstandActivity.class.getName(), checkout.getComponent().getClassName());
        assertNotNull(checkout.getStringExtra("order_sn"));

        Activity checkstand = Robolectric.buildActivity(CheckstandActivity.class, checkout).setup().get();
        click(checkstand.findViewById(R.id.pay_alipay));
        click(checkstand.findViewById(R.id.pay_wechat));
        // a successful WeChat result, delivered by this test: the server still reports the order unpaid
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(payResult(BaseResp.ErrCode.ERR_OK));
        waitFor(() -> null);
        assertNotEquals("支付成功", lastToast());

        // my orders: the submitted order is listed, unpaid
        Activity mine = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        PullRecyclerView list = mine.findViewById(R.id.xlNews);
        assertNotNull(waitFor(() -> list.getmRecyclerView().getAdapter() != null ? list : null));
        assertTrue(list.getmRecyclerView().getAdapter().getItemCount() >= 1);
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
