package com.cymevio.taida.ui.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.activity.mall.cart.ShoppingCartActivity;
import com.cymevio.taida.ui.activity.mall.comment.activity.CommentActivity;
import com.cymevio.taida.ui.activity.mall.details.BannerActivity;
import com.cymevio.taida.ui.activity.mall.details.CommodityDetailsActivity;
import com.cymevio.taida.ui.activity.mall.details.GoodsDetailsActivity;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.util.UserManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import com.youth.banner.listener.OnBannerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/**
 * The mall from the main screen's tab: goods and roll banner, the tapped goods' details, its pages
 * and comments, the spec dialog's stock check and add to cart, and each user's own shopping cart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MallShopTest {

    @Test
    public void mallTabListsGoodsAndBannerThenDetailsAndComments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(findText(main.getWindow().getDecorView(), "商城"));
        View goods = waitFor(() -> findText(main.getWindow().getDecorView(), "球迷围巾"));
        assertNotNull(goods);
        // the roll banner shows the stand-in's rolls through the mall's image loader
        ViewGroup banner = main.findViewById(R.id.mall_banner);
        assertTrue(countImages(banner) >= 2);
        View mall = Screens.draw(main, "mall-goods");
        Screens.readable(mall);
        Screens.shown(banner);
        Screens.shownText(mall, "\u00A559.00");
        // each banner page opens the goods it advertises
        java.util.Set<Integer> advertised = new java.util.TreeSet<>();
        for (ImageView page : bannerPages(banner)) {
            page.performClick();
            advertised.add(shadowOf(main).getNextStartedActivity().getIntExtra("goods_id", 0));
        }
        assertEquals("[27, 33]", advertised.toString());

        // the goods tapped (not the first of the list) is the one the details and comments show
        click(((View) goods.getParent()).findViewById(R.id.goods_img));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityDetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(CommodityDetailsActivity.class, details).setup().get();
        assertNotNull(waitFor(() -> findText(detail.getWindow().getDecorView(), "商品评价（1）")));
        View screen = Screens.draw(detail, "mall-details");
        Screens.readable(screen);
        Screens.shownText(screen, "球迷围巾");
        Screens.shownText(screen, "100.0%");
        Screens.shownText(screen, "围巾很厚实");

        // goods details: the introduce page's pictures, the parameter page's name and colour
        click(detail.findViewById(R.id.goods_details));
        Intent goodsDetails = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), goodsDetails.getComponent().getClassName());
        Activity introduce = Robolectric.buildActivity(GoodsDetailsActivity.class, goodsDetails).setup().get();
        waitFor(() -> null);
        RecyclerView pictures = introduce.findViewById(R.id.goods_introduce_recyclerView);
        assertNotNull(pictures.getAdapter());
        Screens.readable(Screens.draw(introduce, "mall-goods-introduce"));
        Screens.shown(pictures);
        introduce.findViewById(R.id.goods_parameter).performClick();
        waitFor(() -> null);
        View parameters = Screens.draw(introduce, "mall-goods-parameter");
        Screens.readable(parameters);
        Screens.shownText(parameters, "蓝色");

        ((OnBannerListener) detail).OnBannerClick(0);
        Intent picture = shadowOf(detail).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), picture.getComponent().getClassName());
        Activity pictureScreen = Robolectric.buildActivity(BannerActivity.class, picture).setup().get();
        View pictureView = Screens.draw(pictureScreen, "mall-banner");
        View counter = (View) Screens.shown(pictureView.findViewById(R.id.goods_details_banner_begin)).getParent();
        assertEquals("1 / 1", String.join("", Screens.readable(counter)));

        click(detail.findViewById(R.id.goods_details_evaluate_lL));
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        CommentActivity list = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
        String[] tabs = {"全部评价", "好评"};
        for (String tab : tabs) {
            click(findText(list.getWindow().getDecorView(), tab));
            Fragment shown = null;
            for (Fragment f : list.getSupportFragmentManager().getFragments()) {
                if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.xlNews) != null) shown = f;
            }
            PullRecyclerView recv = shown.getView().findViewById(R.id.xlNews);
            assertNotNull(tab, waitFor(() -> recv.getmRecyclerView().getAdapter()));
            assertEquals(tab, 1, recv.getmRecyclerView().getAdapter().getItemCount());
        }
        // each tab's indicator shows its own count
        for (String tab : tabs) {
            View indicator = (View) findText(list.getWindow().getDecorView(), tab).getParent();
            assertEquals(tab, "1", ((TextView) indicator.findViewById(R.id.tvIndicatorCount)).getText().toString());
        }
        View commentScreen = Screens.draw(list, "mall-comments");
        Screens.readable(commentScreen);
        Screens.shownText(commentScreen, "围巾很厚实");
    }

    @Test
    public void eachUserHasTheirOwnCartAndDeletesFromIt() throws Exception {
        login("mall-cart-a");
        addToCart(35, "黑色");
        addToCart(33, "蓝色");
        login("mall-cart-b");
        addToCart(33, "蓝色");
        ShoppingCartActivity b = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        PullRecyclerView bList = b.findViewById(R.id.fragment_shopping_cart_recyclerView);
        assertNotNull(waitFor(() -> bList.getmRecyclerView().getAdapter()));
        assertEquals(1, bList.getmRecyclerView().getAdapter().getItemCount());

        login("mall-cart-a");
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        PullRecyclerView list = a.findViewById(R.id.fragment_shopping_cart_recyclerView);
        assertNotNull(waitFor(() -> list.getmRecyclerView().getAdapter()));
        assertEquals(2, list.getmRecyclerView().getAdapter().getItemCount());
        View cart = Screens.draw(a, "mall-cart");
        Screens.readable(cart);
        Screens.shownText(cart, "队徽水杯");
        Screens.shownText(cart, "球迷围巾");
        Screens.shownText(cart, "支付");
        assertFalse(a.findViewById(R.id.empty_jump_mall_home).isShown());

        // edit, tick the first row and delete it: the row leaves once the server has removed it
        click(a.findViewById(R.id.shopping_car_edit_lL));
        click(list.getmRecyclerView().getChildAt(0).findViewById(R.id.shopping_cart_goods_checkbox));
        click(a.findViewById(R.id.shopping_cart_pay));
        assertNotNull(waitFor(() -> "删除成功".equals(lastToast()) ? "" : null));
        assertEquals(1, list.getmRecyclerView().getAdapter().getItemCount());
        View left = Screens.draw(a, "mall-cart-deleted");
        Screens.shownText(left, "球迷围巾");
        assertNull(findText(left, "队徽水杯"));
        ShoppingCartActivity again = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        PullRecyclerView againList = again.findViewById(R.id.fragment_shopping_cart_recyclerView);
        assertNotNull(waitFor(() -> againList.getmRecyclerView().getAdapter()));
        assertEquals(1, againList.getmRecyclerView().getAdapter().getItemCount());

        // a pull-up at the cart's end (no further page) keeps its row: ticking it adds up its price
        again.onFooterRefresh(null);
        Screens.idle(2000);
        click(againList.getmRecyclerView().getChildAt(0).findViewById(R.id.shopping_cart_goods_checkbox));
        assertEquals("\uFFE559.0", Screens.shown((TextView) again.findViewById(R.id.shopping_cart_price_total)).getText().toString());
        Screens.readable(Screens.draw(again, "mall-cart-ticked-after-pull-up"));
    }

    /**
     * The goods' details screen, its spec dialog: the colour ticked and added to the signed-in user's cart.
     * Answers the price range the details screen shows.
     */
    static String addToCart(int goodsId, String colour) throws Exception {
        Activity detail = Robolectric.buildActivity(CommodityDetailsActivity.class,
                new Intent().putExtra("goods_id", goodsId)).setup().get();
        waitFor(() -> findText(detail.findViewById(R.id.goods_details_price), "\uFFE5"));
        String range = Screens.shown((TextView) Screens.draw(detail, "mall-details-" + goodsId).findViewById(R.id.goods_details_price)).getText().toString();
        click(detail.findViewById(R.id.goods_details_specifications));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(waitFor(() -> findText(dialog, colour)));
        click(dialog.findViewById(R.id.goods_details_add_shopping_cart));
        assertNotNull(waitFor(() -> "添加购物车成功！".equals(lastToast()) ? "" : null));
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().dismiss();
        return range;
    }

    @Test
    public void specDialogChecksStockAndAddsToCart() throws Exception {
        login();
        Activity detail = Robolectric.buildActivity(CommodityDetailsActivity.class,
                new Intent().putExtra("goods_id", 27)).setup().get();
        waitFor(() -> findText(detail.getWindow().getDecorView(), "主场球衣"));
        click(detail.findViewById(R.id.goods_details_specifications));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        // white is out of stock: the stand-in refuses it
        click(waitFor(() -> findText(dialog, "白色")));
        TextView store = dialog.findViewById(R.id.dialog_goods_num);
        assertNotNull(waitFor(() -> "0".equals(store.getText().toString()) ? store : null));
        click(dialog.findViewById(R.id.goods_details_add_shopping_cart));
        assertNotNull(waitFor(() -> "添加购物车失败！".equals(lastToast()) ? "" : null));

        click(findText(dialog, "红色"));
        assertNotNull(waitFor(() -> "5".equals(store.getText().toString()) ? store : null));
        click(dialog.findViewById(R.id.goods_details_add_shopping_cart));
        assertNotNull(waitFor(() -> "添加购物车成功！".equals(lastToast()) ? "" : null));

        click(detail.findViewById(R.id.goods_details_shopping_cart));
        Intent cart = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
        Activity cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class, cart).setup().get();
        PullRecyclerView list = cartScreen.findViewById(R.id.fragment_shopping_cart_recyclerView);
        assertNotNull(waitFor(() -> list.getmRecyclerView().getAdapter() != null ? list : null));
        assertEquals(1, list.getmRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void emptiedCartSendsBackToTheMallTab() throws Exception {
        login();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        waitFor(() -> null);
        // delete whatever an earlier test left, through the screen's own delete call
        long[] ids = new long[100];
        for (int i = 0; i < 100; i++) ids[i] = i;
        cart.deleteGoods(ids);
        waitFor(() -> null);

        ShoppingCartActivity empty = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        View emptyView = empty.findViewById(R.id.shopping_cart_empty);
        assertNotNull(waitFor(() -> emptyView.getVisibility() == View.VISIBLE ? emptyView : null));
        click(empty.findViewById(R.id.empty_jump_mall_home));
        Intent back = shadowOf(empty).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertNotNull(waitFor(() -> findText(main.getWindow().getDecorView(), "主场球衣")));
    }

    /** Each test starts with its own event bus: main screens of earlier tests stay registered on the old one. */
    @Before
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The text of the latest toast (the app's toasts carry their own text view). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.item_toast_text)).getText().toString();
    }

    static void login() {
        login("mall-test-user");
    }

    static void login(String unionUserId) {
        User user = new User();
        user.unionuserid = unionUserId;
        UserManager.getInstance().login(user, "token", false);
    }

    static int countImages(View view) {
        if (view instanceof ImageView) return 1;
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += countImages(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    static java.util.List<ImageView> bannerPages(View view) {
        java.util.List<ImageView> pages = new java.util.ArrayList<>();
        if (view instanceof ImageView && view.hasOnClickListeners()) pages.add((ImageView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pages.addAll(bannerPages(((ViewGroup) view).getChildAt(i)));
        }
        return pages;
    }

    /** Clicks the view, or the nearest parent that listens for clicks. */
    static void click(View view) {
        View v = view;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        T value = probe.get();
        for (int i = 0; i < 150 && value == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = probe.get();
        }
        return value;
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
