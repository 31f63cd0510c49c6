/*
 * Shows one product's details, fetched by the goods_id intent extra, and routes from them to the
 * image pager, comment screens, cart, spec dialog and order screen. initWidget wires the listeners
 * and, when a network is present, starts the details request; its success handler fills the views
 * through setData and only then sets isLoadEnd, which gates most clicks. The spec dialog's
 * callback stores chosenSpec and chosenNum, which chosenItem turns into one order item for the
 * buy-now button. The banner's click hands the collected image URLs and the tapped index to
 * BannerActivity.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.GoodsDetails;
import com.cymevio.taida.entity.mall.ShoppingCartList;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.mall.cart.ShoppingCartActivity;
import com.cymevio.taida.ui.activity.mall.comment.activity.CommentActivity;
import com.cymevio.taida.ui.activity.mall.comment.activity.CommentDetailsActivity;
import com.cymevio.taida.ui.activity.mall.comment.activity.MyCommentActivity;
import com.cymevio.taida.ui.activity.mall.comment.intface.RecyItemListener;
import com.cymevio.taida.ui.activity.mall.order.OrderActivity;
import com.cymevio.taida.ui.adapter.mall.GoodsDetailsAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.NetworkUtils;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 描述：商品详情
 */

public class CommodityDetailsActivity extends BaseActivity implements View.OnClickListener, OnBannerListener {

    /**
     * Swapped for the response object in setData; until then an empty instance that the gated
     * click handlers do not read.
     */
    private GoodsDetails detailsBean = new GoodsDetails();
    /**
     * setData appends each goods_img URL here; the same list feeds the banner, its first entry
     * becomes the order item's picture, and OnBannerClick passes it on as an ArrayList.
     */
    private List<String> imageUrl = new ArrayList<>();
    private int goods_id;
    /**
     * Set true only in the success handler after setData; on a failed or skipped request it stays
     * false and the gated clicks do nothing.
     */
    private boolean isLoadEnd = false;
    @Bind(R.id.share)
    ImageView share;
    @Bind(R.id.goods_details_banner)
    Banner goods_details_banner;
    @Bind(R.id.goods_details_name)
    TextView goods_details_name;
    @Bind(R.id.goods_details_price)
    TextView goods_details_price;
    @Bind(R.id.goods_details)
    LinearLayout goods_details;
    @Bind(R.id.goods_details_specifications)
    LinearLayout goods_details_specifications;
    @Bind(R.id.goods_details_evaluate_lL)
    LinearLayout goods_details_evaluate_lL;
    @Bind(R.id.goods_details_recyclerView)
    RecyclerView goods_details_recyclerView;
    @Bind(R.id.goods_details_shopping_cart)
    LinearLayout goods_details_shopping_cart;
    @Bind(R.id.goods_details_add_shopping_cart)
    LinearLayout goods_details_add_shopping_cart;
    @Bind(R.id.common_left_image)
    ImageView common_left_image;
    @Bind(R.id.goods_details_evaluate)
    TextView goods_details_evaluate;
    @Bind(R.id.goods_details_praise)
    TextView goods_details_praise;
    @Bind(R.id.goods_details_spec_text)
    TextView goods_details_spec_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the extra is absent. Read before setContentView, which runs initWidget and so
        // the details request.
        goods_id = getIntent().getIntExtra("goods_id", 0);
        setContentView(R.layout.activity_commodity_details);
        ButterKnife.bind(this);

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("商品详情");
        // The back control in the common header just finishes the activity.
        setCommonLeft(R.drawable.common_back, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        goods_details.setOnClickListener(this);
        goods_details_evaluate_lL.setOnClickListener(this);
        goods_details_specifications.setOnClickListener(this);
        goods_details_shopping_cart.setOnClickListener(this);
        goods_details_banner.setOnBannerListener(this);
        share.setOnClickListener(this);
        // Without a network only a toast is shown and no request is made, so isLoadEnd stays
        // false.
        if (NetworkUtils.isNetworkConnected(this)) {
            getDetailsData();
        } else {
            ToastUtil.toast("请检测你的网络！");
        }
        goods_details_add_shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the details have arrived, since chosenItem reads detailsBean.data.
                if (!isLoadEnd) {
                    return;
                }
                // 立即购买 orders this goods with the spec and number chosen, as the cart hands its
                // items on; without a chosen spec the spec dialog asks first.
                ShoppingCartList.DataBean.CartItemBean item = chosenItem();
                if (item == null) {
                    // Runs the shared onClick as if the spec row were tapped, opening the spec
                    // dialog; the user taps buy-now again after choosing.
                    CommodityDetailsActivity.this.onClick(goods_details_specifications);
                    return;
                }
                // HashSet is Serializable, so this takes the putExtra(String, Serializable)
                // overload.
                HashSet<ShoppingCartList.DataBean.CartItemBean> data = new HashSet<>();
                data.add(item);
                startActivity(new Intent(CommodityDetailsActivity.this, OrderActivity.class).putExtra("DATA", data));
            }
        });
    }

    /**
     * Created in setData, where the comment item listener is also set on it.
     */
    private GoodsDetailsAdapter detailsAdapter;

    /** The spec and number last chosen in the spec dialog; null and 0 until one is chosen. */
    private String chosenSpec;
    private int chosenNum;

    /** The goods as one order item of the chosen spec and number, or null when none is chosen. */
    private ShoppingCartList.DataBean.CartItemBean chosenItem() {
        // No choice yet, a cleared choice (count 0) or goods without a spec list all give null.
        if (chosenSpec == null || chosenNum == 0 || detailsBean.data.goods_spec == null) {
            return null;
        }
        for (GoodsDetails.DataBean.GoodsSpecBean spec : detailsBean.data.goods_spec) {
            // Matches by attr_value text and the first match wins; if the dialog's spec string
            // equals no attr_value the result is null and buy-now reopens the dialog.
            if (chosenSpec.equals(spec.attr_value)) {
                ShoppingCartList.DataBean.CartItemBean item = new ShoppingCartList.DataBean.CartItemBean();
                item.goods_id = detailsBean.data.goods_id;
                item.goods_name = detailsBean.data.goods_name;
                item.sales_price = detailsBean.data.sales_price;
                item.show_price = detailsBean.data.show_price;
                // The spec's products_attr_id serves as both the item's sku_id and its single spec
                // entry's id.
                item.sku_id = spec.products_attr_id;
                item.buy_num = chosenNum;
                // The first banner image becomes the item's picture; null when the goods has no
                // images.
                item.main_pic_url = imageUrl.isEmpty() ? null : imageUrl.get(0);
                ShoppingCartList.DataBean.CartItemBean.GoodsSpecBean itemSpec = new ShoppingCartList.DataBean.CartItemBean.GoodsSpecBean();
                itemSpec.products_attr_id = spec.products_attr_id;
                itemSpec.attr_value = spec.attr_value;
                itemSpec.attr_name = spec.attr_name;
                item.goods_spec = new ArrayList<>();
                item.goods_spec.add(itemSpec);
                return item;
            }
        }
        return null;
    }

    /**
     * Copies the response into the banner, name, price, comment count, praise rate and comment
     * list, then hooks item clicks on the comment adapter.
     */
    private void setData(GoodsDetails detailsbean) {
        detailsBean = detailsbean;
        if (detailsBean != null) {
            if (this.detailsBean.data.goods_img != null) {
                // URLs are appended in goods_img order.
                for (int i = 0; i < this.detailsBean.data.goods_img.size(); i++) {
                    imageUrl.add(this.detailsBean.data.goods_img.get(i).img_url);
                }
            }
            // A banner that does not auto-play, started over the URLs just collected.
            goods_details_banner.setImageLoader(new Glide())
                    .setImages(imageUrl)
                    .isAutoPlay(false)
                    .setIndicatorGravity(7)//设置指示器位置
                    .setBannerStyle(2)//设置轮播样式
                    .start();
            goods_details_name.setText(this.detailsBean.data.goods_name);
            // Shows show_price and sales_price as a range joined by ~, each after a ￥ sign.
            goods_details_price.setText("￥" + this.detailsBean.data.show_price + "~￥" + detailsbean.data.sales_price);
            goods_details_evaluate.setText("商品评价（" + this.detailsBean.data.comment_count + "）");
            // favorite_rate is scaled by 100.0, so the text is a double: a rate of 0.5 reads
            // 50.0%.
            goods_details_praise.setText(this.detailsBean.data.favorite_rate * 100.0 + "%");
            goods_details_recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
            detailsAdapter = new GoodsDetailsAdapter(this, this.detailsBean.data.goods_comment);
            goods_details_recyclerView.setAdapter(detailsAdapter);
            goods_details_recyclerView.setNestedScrollingEnabled(false);
        }
        // Tapping a comment opens CommentDetailsActivity with the whole data bean and the tapped
        // index, under type DetailsList.
        detailsAdapter.setOnItemClick(new RecyItemListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(CommodityDetailsActivity.this, CommentDetailsActivity.class);
                intent.putExtra("TYPE","DetailsList");
                intent.putExtra("INTENTDATA", detailsBean.data);
                intent.putExtra("POSITION", position);
                startActivity(intent);
            }

            @Override
            public void onItemClickListener(List<TextView> top, int position) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bound views through the matching ViewBinder's unbind.
        ButterKnife.unbind(this);
    }

    /**
     * Requests the goods by id on the io scheduler and handles the result on the main thread;
     * bindToLifecycle ends the subscription with the activity's lifecycle, so a late response does
     * not reach a destroyed screen.
     */
    private void getDetailsData() {
        // The int extra is widened to long; a missing extra sends id 0.
        RestClient.getInstance().getMallService().getGoodsDetails((long) goods_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<GoodsDetails>bindToLifecycle())
                .subscribe(new Action1<GoodsDetails>() {
                    @Override
                    public void call(GoodsDetails detailsbean) {
                        setData(detailsbean);
                        // Set after setData so a click that sees isLoadEnd true finds the views
                        // and detailsBean filled.
                        isLoadEnd=true;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged; no message is shown and isLoadEnd stays false.
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the shared listener by view id; the share and shopping cart rows work before
        // loading, the others wait for isLoadEnd.
        switch (v.getId()) {
            case R.id.share:
                startActivity(new Intent(CommodityDetailsActivity.this, MyCommentActivity.class));
                break;
            case R.id.goods_details:
                if (!isLoadEnd){
                    return;
                }
                if (detailsBean != null) {
                    Intent intent = new Intent(this, GoodsDetailsActivity.class);
                    intent.putExtra("GoodsDetails", detailsBean);
                    startActivity(intent);
                }

                break;
            case R.id.goods_details_specifications:
                if (!isLoadEnd){
                    return;
                }
                // The dialog gets the id from the loaded data, not from the goods_id extra.
                CommonDialog.getInstance().SpecificationsDialog(this,detailsBean.data.goods_id,new CommonDialog.SpecificationsListener() {
                    @Override
                    public void callBack(String spec,int num) {
                        // Stored even when cleared, so chosenItem then returns null and buy-now
                        // reopens this dialog.
                        chosenSpec = spec;
                        chosenNum = num;
                        if (spec == null||num==0){
                            goods_details_spec_text.setText("请选择规格");
                        }else {
                            // Spec S with count 2 shows 已选规格:S*2.
                            goods_details_spec_text.setText("已选规格:" +spec+"*"+num);
                        }
                    }
                });


                break;
            case R.id.goods_details_evaluate_lL:
                if (!isLoadEnd){
                    return;
                }
                // The comment list is keyed by the intent's goods_id.
                startActivity(new Intent(this, CommentActivity.class).putExtra("goods_id", goods_id));
                break;
            case R.id.goods_details_shopping_cart:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * imageUrl is the ArrayList made at construction and never reassigned, so the cast holds;
     * POSTTION is the key BannerActivity reads.
     */
    @Override
    public void OnBannerClick(int position) {

        Intent intent = new Intent(this, BannerActivity.class);
        intent.putExtra("POSTTION",position);
        intent.putStringArrayListExtra("IMAGEURL", (ArrayList<String>) imageUrl);
        startActivity(intent);
    }
}
