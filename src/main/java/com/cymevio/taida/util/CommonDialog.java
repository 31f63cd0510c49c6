/*
 * Builds the app's modal dialogs: sign success, notes, update prompt, delete confirmation, share,
 * live-room exit, photo source, a two-choice sheet, a "more" action sheet, reward screens, a guide
 * overlay and a goods-spec picker. Each method inflates a layout, wraps it with
 * UIDialogUtil.buildDialog and wires click listeners that forward to a caller-supplied callback
 * interface before or after dismissing. Callers reach one lazily created instance through
 * getInstance, so the fields act as state shared by every dialog it opens: the spec quantity,
 * selection, adapter, parsed data, in-flight HTTP calls and the add/top views of the latest "more"
 * sheet. The spec dialog chains OkHttp requests, from spec list to stock for the chosen spec to an
 * optional cart insert. Each response is parsed with Gson off the main thread and applied to views
 * through runOnUiThread.
 */
package com.cymevio.taida.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.library.ui.util.UIDialogUtil;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.Gson;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.AddCart;
import com.cymevio.taida.entity.mall.SpecData;
import com.cymevio.taida.entity.mall.StoreData;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.mall.comment.intface.RecyItemListener;
import com.cymevio.taida.ui.adapter.mall.GoodsSpecAdapter;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * 通用Dialog工具类
 *
 */
public class CommonDialog {

    /**
     * Holds the shared instance that getInstance creates on first use. Being public and non-final,
     * it can also be read or replaced directly.
     */
    public static CommonDialog instance;
    /**
     * Quantity shown in the spec dialog's count field, starting at 1. The add, reduce and
     * text-watcher handlers keep it within 1..99 and not above the stock text. It lives on the
     * shared instance, so its value carries into the next SpecificationsDialog call.
     */
    private int number=1;
    /**
     * Set true by a spec item click and reset by the spec dialog's cancel handler. Both the colour
     * report and the add-to-cart action require it.
     */
    private boolean isClick=false;//判断颜色是否被选中
    /**
     * Index of the clicked spec in the goods_spec list, with -1 meaning nothing chosen. The cancel
     * handler resets it to -1.
     */
    private int checkPosition=-1;//点击的颜色下标
    /**
     * Created only once the spec-list response arrives, so it stays null, or holds the previous
     * dialog's adapter, until then. The cancel handler clears its textList.
     */
    private GoodsSpecAdapter goodsSpecAdapter;

    /**
     * Spec list parsed from the latest spec response. The item-click and cancel handlers index
     * into it by position.
     */
    private SpecData specData;
    /**
     * Option view from the most recent CommonMore call. setAddText writes into it, so it is null
     * until CommonMore has run once.
     */
    TextView common_dialog_more_add;
    /**
     * Option view from the most recent CommonMore call. setTopText writes into it.
     */
    TextView common_dialog_more_top;
    /**
     * Count input of the most recently opened spec dialog. The handlers reach it through this
     * field rather than a local.
     */
    private EditText dialog_goods_count;

    /**
     * Spec-list, stock and cart requests are kept here so the spec dialog's cancel handler can
     * abort any still in flight. Each is set to null after cancelling.
     */
    private Call callColor;
    private Call callStore;
    private Call callCart;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * dialog opened through it shares the fields above.
     */
    public static CommonDialog getInstance() {
        if (instance == null) {
            instance = new CommonDialog();
        }
        return instance;
    }

    /**
     * 签到成功dialog
     *
     * @param context  上下文
     * @param title    标题
     * @param content  内容
     */
    public void CommonSignSuccess(Activity context, String title, String content,final SignListener signListener) {

        // Returns without building anything when the activity is null or already finishing. This
        // guards against attaching a dialog to a screen that is going away.
        if (context == null || context.isFinishing()){
            return;
        }
        // 自定义对话框
        View view = View.inflate(context, R.layout.dialog_sign_success, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, true);
        TextView tvTile = (TextView) view.findViewById(R.id.dialog_sign_success_title);
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_sign_success_content);
        TextView tvBn = (TextView) view.findViewById(R.id.dialog_sign_success_bn);

        // An empty title or content leaves the layout's own text in place.
        if (!CheckUtil.isEmpty(title)) {
            tvTile.setText(title);
        }
        if (!CheckUtil.isEmpty(content)) {
            tvContent.setText(content);
        }

        // Runs the optional callback first and then dismisses. A null listener still closes the
        // dialog.
        tvBn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(signListener!=null){
                    signListener.ConfirmClick();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 兑换注意事项dialog
     *
     * @param context  上下文
     * @param content  内容
     */
    public void CommonAttentionExplain(Activity context, String content) {

        // 自定义对话框
        View view = View.inflate(context, R.layout.dialog_attention_explain, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, true);
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_attention_explain_content);
        Button bnYW = (Button) view.findViewById(R.id.dialog_attention_explain_bn);

        // Content replaces the layout text only when non-empty. The single button just dismisses,
        // with no callback.
        if (!CheckUtil.isEmpty(content)) {
            tvContent.setText(content);
        }
        bnYW.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 升级版本dialog
     *
     * @param context  上下文
     * @param versionName  新版本名
     * @param updateContent 升级内容
     * @param isTooOld  是否是太老的版本
     * @param size 版本大小
     */
    public void CommonUpdata(Activity context, String versionName, String updateContent,boolean isTooOld, String size,final CommonUpdata commonUpdata) {

        // 自定义对话框
        View view = View.inflate(context, R.layout.dialog_updata, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, !isTooOld);
        // For the back key this returns isTooOld, so back is consumed and ignored when the version
        // is too old. Otherwise false lets the dialog handle back normally. Other keys always pass
        // through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return isTooOld;
                }
                return false;
            }
        });
        TextView ivTitle = (TextView) dialog.findViewById(R.id.dialog_updata_title);
        TextView ivContent = (TextView) dialog.findViewById(R.id.dialog_updata_content);
        TextView tvSize = (TextView) dialog.findViewById(R.id.dialog_updata_size);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.dialog_updata_cancel);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.dialog_updata_confirm);
        // The title is a fixed prefix with versionName appended. For versionName "2.1" it shows
        // the prefix followed by "2.1", and with no version name it shows the prefix alone.
        if (!CheckUtil.isEmpty(versionName)) {
            ivTitle.setText("发现新版本"+versionName);
        }else {
            ivTitle.setText("发现新版本");
        }

        // Update notes are shown only when present. Otherwise the view is removed from layout with
        // GONE.
        if (!CheckUtil.isEmpty(updateContent)) {
            ivContent.setVisibility(View.VISIBLE);
            ivContent.setText(updateContent);
        } else {
            ivContent.setVisibility(View.GONE);
        }
        // The size line is hidden entirely when no size is given.
        if (!CheckUtil.isEmpty(size)) {
            tvSize.setText("版本大小" + size);
        } else {
            tvSize.setVisibility(View.GONE);
        }
        // When the version is too old, hiding cancel and blocking back leave confirm as the only
        // way out.
        if (isTooOld) {
            tvCancel.setVisibility(View.GONE);
        }
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               // Callback and close happen only when a callback exists. With a null commonUpdata,
               // tapping confirm does nothing and the dialog stays open.
               if(commonUpdata!=null) {
                   commonUpdata.updata();
                   dialog.cancel();
               }
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses cancel() rather than dismiss(), so any cancel listener registered on the
                // dialog also fires.
                dialog.cancel();
            }
        });
    }

    /**
     * 是否删除dialog
     *
     * @param context  上下文
     * @param deleteListener   点击事件
     */
    public void DeleteDialog(Activity context,final DeleteListener deleteListener) {

        // Asks for confirmation before a deletion. Confirm forwards to the listener, and cancel
        // only closes.
        View view = View.inflate(context, R.layout.dialog_delete, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, true);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.dialog_delete_confirm);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.dialog_delete_cancel);

        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, confirm neither calls back nor dismisses, so only cancel
                // can close the dialog.
                if (deleteListener != null) {
                    deleteListener.DeleteClick();
                    dialog.dismiss();
                }
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 直播间退出dialog
     *
     * @param activity  上下文
     * @param listener  回调
     */

    public void TokTvDialog(Activity activity,String nickName, final TokTvListener listener) {

        View view = View.inflate(activity, R.layout.tok_tv_logout, null);
        // Built with false as the third argument, unlike most dialogs here, which pass true.
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(activity, view, false);
        TextView tv_nick = (TextView) dialog.findViewById(R.id.tok_tv_logout_nick_tv);
        TextView tv_logout = (TextView) dialog.findViewById(R.id.tok_tv_logout_tv);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tok_tv_logout_cancel_tv);

        // When nickName is empty, the layout's default nickname text stays.
        if (!CheckUtil.isEmpty(nickName)) {
            tv_nick.setText(nickName);
        }

        tv_logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before calling Logout, the reverse of most handlers here. Logout
                // therefore runs with the dialog already closing.
                if (listener != null) {
                    dialog.dismiss();
                    listener.Logout();
                }
            }
        });

        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public interface TokTvListener {
        void Logout();
    }

    public interface DeleteListener {
        void DeleteClick();
    }

    public interface SignListener {
        void ConfirmClick();
    }

    /**
     * 分享dialog
     *
     * @param context  上下文
     * @param shareListener  分享事件
     */
    public void ShareDialog(Activity context, final ShareListener shareListener) {

        // Two share options, each forwarding to its own ShareListener method.
        View view = View.inflate(context, R.layout.dialog_share, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, true);
        LinearLayout wxFri = (LinearLayout) dialog.findViewById(R.id.share_wx_fri);
        LinearLayout wx = (LinearLayout) dialog.findViewById(R.id.share_wx);

        // A tap on the root view, outside the two option rows, closes the dialog without any
        // callback. Taps on the rows go to their own listeners instead.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        wxFri.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes the option tap do nothing, including not closing the
                // dialog.
                if (shareListener != null) {
                    shareListener.WXFriClick();
                    dialog.dismiss();
                }
            }
        });
        wx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareListener != null) {
                    shareListener.WXClick();
                    dialog.dismiss();
                }
            }
        });
    }

    public interface ShareListener {
        void WXFriClick();

        void WXClick();
    }

    /**
     * 规格dialog
     *
     * @param activity  上下文
     */
    public void SpecificationsDialog(final Activity activity, final int goods_id, final SpecificationsListener specificationsListener) {

        // One-element array so the anonymous listeners below can write the selected spec's
        // attribute id. It stays 0 until a spec item is clicked.
        final int[] products_attr_id = new int[1];
        View view = View.inflate(activity, R.layout.dialog_specifications, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(activity, view, true);

        LinearLayout dialog_goods_add=(LinearLayout)view.findViewById(R.id.dialog_goods_add);
        LinearLayout dialog_goods_reduce=(LinearLayout)view.findViewById(R.id.dialog_goods_reduce);
        ImageView dialog_goods_image=(ImageView)view.findViewById(R.id.dialog_goods_image);
        dialog_goods_count=(EditText) view.findViewById(R.id.dialog_goods_count);
        final TextView dialog_goods_num=(TextView)view.findViewById(R.id.dialog_goods_num);
        TextView dialog_goods_price=(TextView)view.findViewById(R.id.dialog_goods_price);
        final RecyclerView dialog_goods_color_list=(RecyclerView)view.findViewById(R.id.dialog_goods_color_list);
        TextView dialog_goods_cancel=(TextView)view.findViewById(R.id.dialog_goods_cancel);
        //查看商品详情中的按钮
        LinearLayout goods_details_shopping_cart=(LinearLayout)view.findViewById(R.id.goods_details_shopping_cart);
        LinearLayout goods_details_add_shopping_cart=(LinearLayout)view.findViewById(R.id.goods_details_add_shopping_cart);
        // Hides the cart-view button and leaves only the add-to-cart button visible.
        goods_details_shopping_cart.setVisibility(View.GONE);

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the quantity EditText
        // inside the dialog window.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Fetches the spec list for goods_id asynchronously. The call is stored so the cancel
        // handler can abort it.
        callColor = new OkHttpClient().newCall(new Request.Builder().get()
                .url("http://test-api-shop.example//api/Goods/GoodsSpec?goods_id="+goods_id).build());
        callColor.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On failure the error is only logged, and the spec grid stays empty.
                Logger.e(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Runs on OkHttp's background thread. It parses into the shared specData and
                // switches to the UI thread for the adapter work. A non-success response or
                // missing body is ignored silently.
                if (response.isSuccessful() && response.body() != null) {
                    String result=response.body().string();
                    Gson gson = new Gson();
                    specData = gson.fromJson(result, SpecData.class);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Lays specs out five per row. A new adapter replaces any from an
                            // earlier dialog.
                            dialog_goods_color_list.setLayoutManager(new GridLayoutManager(activity, 5));
                            goodsSpecAdapter = new GoodsSpecAdapter(activity, specData);
                            dialog_goods_color_list.setAdapter(goodsSpecAdapter);

                            goodsSpecAdapter.setOnItemClick(new RecyItemListener() {
                                @Override
                                public void onItemClickListener(List<TextView> list, int position) {

                                    // Highlights only the clicked entry and resets the rest. For
                                    // three entries and position 1, entries 0 and 2 get the "no"
                                    // background and entry 1 gets the "yes" background.
                                    for(int i = 0; i < list.size(); i++){
                                        if(position==i){

                                            list.get(position).setBackgroundResource(R.drawable.spec_dialog_color_yes);
                                        }else{
                                            list.get(i).setBackgroundResource(R.drawable.spec_dialog_color_no);
                                        }
                                    }
                                    // Records the selection for the cancel and add-to-cart
                                    // handlers, then refreshes the grid.
                                    checkPosition=position;
                                    isClick=true;
                                    goodsSpecAdapter.notifyDataSetChanged();

                                    // Reads the attribute id from goods_spec at the same position
                                    // the adapter reported. This relies on the adapter listing
                                    // specs in goods_spec order.
                                    products_attr_id[0]=specData.getData().getGoods_spec().get(position).getProducts_attr_id();

                                    if (products_attr_id.length!=0){

                                        //请求颜色尺寸对应的库存
                                        OkHttpClient mOkHttpClient = new OkHttpClient();
                                        // Requests stock for this goods and spec pair. Each click
                                        // overwrites callStore, so only the latest stock request
                                        // can be cancelled.
                                        Request request = new Request.Builder()
                                                .get()
                                                .url("http://test-api-shop.example/api/Goods/CheckGoodsStore?goods_id="+goods_id+"&products_attr_id="+products_attr_id[0])
                                                .build();
                                        callStore = mOkHttpClient.newCall(request);
                                        callStore.enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Request request, IOException e) {
                                                Logger.e(e.getMessage());
                                            }
                                            @Override
                                            public void onResponse(Response response) throws IOException {
                                                if (response.isSuccessful() && response.body() != null) {
                                                    String result=response.body().string();
                                                    Gson gson = new Gson();
                                                    // The parsed stock value is written as text into
                                                    // dialog_goods_num. The add button and the text
                                                    // watcher later parse that text as the upper
                                                    // quantity limit.
                                                    final StoreData storeData=gson.fromJson(result,StoreData.class);

                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (storeData!=null){
                                                                dialog_goods_num.setText(String.valueOf(storeData.data));
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }

                                // Plain item clicks are not used, and selection is handled only
                                // through onItemClickListener.
                                @Override
                                public void onItemClick(int position) {

                                }
                            });
                        }
                    });
                }
            }
        });

        // Shows the current shared quantity when the dialog opens, which may be left over from a
        // previous opening.
        if (dialog_goods_count !=null){
            dialog_goods_count.setText(String.valueOf(number));
        }

        // The cancel button ends the spec dialog. It aborts pending requests, reports the choice
        // through the listener, then resets quantity and selection state before dismissing.
        dialog_goods_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (callColor!=null){
                    callColor.cancel();
                    callColor=null;
                }
                if (callStore!=null){
                    callStore.cancel();
                    callStore=null;
                }
                if (callCart!=null){
                    callCart.cancel();
                    callCart=null;
                }
                if (goodsSpecAdapter!=null){
                    // Clears the adapter's collected item views so stale views are not kept after
                    // the dialog closes.
                    goodsSpecAdapter.textList.clear();
                }

                //颜色点击了才返回颜色信息，否则颜色为空
                if (isClick && checkPosition!=-1){

                    // Stays null unless the spec at checkPosition has an attribute name equal to
                    // the colour literal, in which case it takes that spec's attribute value.
                    String color=null;
                    for (int i=0;i<specData.getData().getGoods_spec().size();i++){
                        if (specData.getData().getGoods_spec().get(checkPosition).getAttr_name().equals("颜色")){
                            color=specData.getData().getGoods_spec().get(checkPosition).getAttr_value();
                        }
                    }
                    // An empty count field falls back to the shared number. Otherwise the field
                    // text is parsed, so "3" reports 3.
                    specificationsListener.callBack(color,TextUtils.isEmpty(dialog_goods_count.getText()) ? number : Integer.valueOf(dialog_goods_count.getText().toString()));
                }else{
                    specificationsListener.callBack(null,0);
                }
                // Setting the text to "1" also runs the text watcher below, which copies 1 into
                // number when it does not exceed the stock text.
                dialog_goods_count.setText(String.valueOf(1));
                checkPosition=-1;
                isClick=false;
                dialog.dismiss();
            }
        });

        //查看商品详情中的按钮，点击添加购物车
        goods_details_add_shopping_cart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adding to the cart needs a logged-in user. Otherwise it shows a toast and opens
                // LoginActivity without closing the dialog.
                if (UserManager.getInstance().isLogined()) {
                    // Requires a spec to have been clicked. Otherwise it asks the user to choose
                    // colour or size.
                    if (products_attr_id.length != 0 && isClick) {

                        //添加购物车
                        OkHttpClient mOkHttpClient = new OkHttpClient();
                        // Posts a form with the goods id, the raw count-field text as buy_num, the
                        // selected attribute id, a fixed shop_id of "3" and the user id from
                        // UserManager.
                        RequestBody body = new FormEncodingBuilder()
                                .add("goods_id", String.valueOf(goods_id))
                                .add("buy_num", dialog_goods_count.getText().toString())
                                .add("product_attr_id", String.valueOf(products_attr_id[0]))
                                .add("shop_id", "3")
                                .add("nhid", UserManager.getInstance().getUnionUserId())
                                .build();

                        Request request = new Request.Builder()
                                .url("http://test-api-shop.example/api/Cart/InsertCart")
                                .post(body)
                                .build();

                        // Stored in callCart so the cancel handler can abort it. Failures are only
                        // logged.
                        callCart = mOkHttpClient.newCall(request);
                        callCart.enqueue(new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                Logger.e(e.getMessage());
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                if (response.isSuccessful() && response.body() != null) {
                                    String result = response.body().string();
                                    Gson gson = new Gson();
                                    final AddCart addCartBean=gson.fromJson(result,AddCart.class);

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Picks the toast by comparing the response message
                                            // with a fixed success literal. Any other message
                                            // shows the failure toast.
                                            if (addCartBean.getMsg().equals("成功")){
                                                ToastUtil.toast("添加购物车成功！");
                                            }else{
                                                ToastUtil.toast("添加购物车失败！");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        ToastUtil.toast("请选择颜色或尺寸！");
                    }
                }else {
                    ToastUtil.toast("请先登录！");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        //加商品
        dialog_goods_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increments first, then clamps the value to 99 and then to the stock text. In
                // either clamped case the field is left unchanged. With stock "5" and number 5, it
                // goes to 6, is clamped back to 5, and the field still shows 5.
                number++;
                if (number > 99) {
                    number = 99;
                } else {
                    if(number>Integer.valueOf(dialog_goods_num.getText().toString())){
                        number=Integer.valueOf(dialog_goods_num.getText().toString());
                    }else {
                        dialog_goods_count.setText(String.valueOf(number));
                    }
                }
            }
        });
        //减商品
        dialog_goods_reduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrements with a floor of 1. At 1 it drops to 0, is put back to 1, and the
                // field is not rewritten.
                number--;
                if (number < 1) {
                    number = 1;
                } else {
                    dialog_goods_count.setText(String.valueOf(number));
                }
            }
        });
        //编辑商品数量
        if (dialog_goods_count.getText().toString()!=null){
            // Keeps typed quantities within 99 and within stock, and copies valid entries into
            // number.
            dialog_goods_count.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty text is ignored and number keeps its last value. Each setText here
                    // re-enters this watcher. With stock "20" and input "150", the text becomes
                    // "99" with a toast, then "20" with a stock toast, and the third pass sets
                    // number to 20.
                    String num=dialog_goods_count.getText().toString();
                    if (num.length()>0){
                        int count=Integer.valueOf(num);
                        if (count>99){
                            dialog_goods_count.setText(String.valueOf(99));
                            ToastUtil.toast("添加商品不可超过99");
                        }else {
                            if(count>Integer.valueOf(dialog_goods_num.getText().toString())){
                                dialog_goods_count.setText(dialog_goods_num.getText().toString());
                                ToastUtil.toast("添加商品不可超过库存");
                            }else {
                                number = count;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the chosen colour, possibly null, and the quantity when the spec dialog is
     * cancelled, or (null, 0) when no spec was selected.
     */
    public interface SpecificationsListener {
        void callBack(String color,int count);
    }

    /**
     *修改两个选项的
     * @param context
     * @param one
     * @param two
     * @param listener
     */
    public void commonTwoChoiceDialog(Activity context, String one, String two, final TwoChoiceListener listener){
        // Bottom-anchored sheet using the dialog_animation style with two relabelable options and
        // a cancel row.
        View view = View.inflate(context, R.layout.common_photograph_new, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view,
                Gravity.BOTTOM, R.style.dialog_animation, true);
        RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.parent_rl);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.common_photograph_cancel);
        TextView camera = (TextView) view.findViewById(R.id.common_photograph_camera);
        TextView album = (TextView) view.findViewById(R.id.common_photograph_album);
        // Text one labels the album view, which triggers upperClick. Text two labels the camera
        // view, which triggers lowerClick. An empty text keeps the layout label.
        if(!TextUtils.isEmpty(one)){
            album.setText(one);
        }
        if(!TextUtils.isEmpty(two)){
            camera.setText(two);
        }
        // Tapping the surrounding parent area counts as cancel, the same as the cancel row.
        rl_parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.cancalClick();
                }
                dialog.dismiss();
            }
        });

        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.cancalClick();
                }
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every option here dismisses even when the listener is null.
                if(listener != null){
                    listener.lowerClick();
                }
                dialog.dismiss();
            }
        });
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.upperClick();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 拍照相册dialog
     *
     * @param context  上下文
     * @param photographListener   拍照事件
     */
    public void CommonPhotograph(final Activity context,final PhotoGraphListener photographListener) {

        View view = View.inflate(context, R.layout.common_photograph, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, true);

        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.common_photograph_cancel);
        TextView camera = (TextView) view.findViewById(R.id.common_photograph_camera);
        TextView album = (TextView) view.findViewById(R.id.common_photograph_album);
        // Back is always consumed by returning true. The dialog closes on back only when a
        // listener exists, after dimiss() is called, so with a null listener back does nothing.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (photographListener != null) {
                        photographListener.dimiss();
                        dialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike back, the cancel row dismisses even without a listener.
                if (photographListener != null) {
                    photographListener.dimiss();
                }
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photographListener != null) {
                    photographListener.CameraClick();
                }
                dialog.dismiss();
            }
        });
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photographListener != null) {
                    photographListener.AlbumClick();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Callbacks for commonTwoChoiceDialog: cancel (parent area or cancel row), the camera-view
     * option, and the album-view option.
     */
    public interface TwoChoiceListener {
        void cancalClick();
        void lowerClick();
        void upperClick();
    }
    /**
     * Callbacks for CommonPhotograph. dimiss() runs for both the cancel row and the back key.
     */
    public interface PhotoGraphListener {
        void AlbumClick();

        void CameraClick();

        void dimiss();
    }

    /**
     * 更多dialog
     *
     * @param context  上下文
     * @param moreListener   事件回调
     */
    public void CommonMore(Activity context, String likeText, String shareText, String deleteText,
                           String addText, String topText, String reportText,
                           String cancelText, String lockText, String flashbackText,
                           final MoreListener moreListener) {

        // Action sheet where each non-empty label shows one option and each empty label hides that
        // option and its divider.
        View view = View.inflate(context, R.layout.common_dialog_more, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, true);
        // Reports CancelClick when the dialog is cancelled. The cancel button and parent area call
        // CancelClick and then dismiss(), which does not fire this listener, so each path reports
        // once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (moreListener != null) {
                    moreListener.CancelClick();
                }
            }
        });

        RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.dialog_parent);
        TextView tvLike = (TextView) view.findViewById(R.id.common_dialog_more_like);
        TextView tvShare = (TextView) view.findViewById(R.id.common_dialog_more_share);
        TextView tvDelete = (TextView) view.findViewById(R.id.common_dialog_more_delete);
        // Stored in fields rather than locals so setAddText and setTopText can relabel them while
        // this sheet is open.
        common_dialog_more_add = (TextView) view.findViewById(R.id.common_dialog_more_add);
        common_dialog_more_top = (TextView) view.findViewById(R.id.common_dialog_more_top);

        TextView cancel = (TextView) view.findViewById(R.id.common_dialog_more_cancel);
        TextView report = (TextView) view.findViewById(R.id.common_dialog_more_report);
        TextView flashback = (TextView) view.findViewById(R.id.common_dialog_more_flashback);
        TextView lock = (TextView) view.findViewById(R.id.common_dialog_more_lock);

        View view_like = view.findViewById(R.id.common_dialog_more_like_view);
        View view_share = view.findViewById(R.id.common_dialog_more_share_view);
        View view_delete = view.findViewById(R.id.common_dialog_more_delete_view);
        View view_add = view.findViewById(R.id.common_dialog_more_add_view);
        View view_report = view.findViewById(R.id.common_dialog_more_report_view);
        View view_flashback = view.findViewById(R.id.common_dialog_more_flashback_view);
        View view_lock = view.findViewById(R.id.common_dialog_more_like_lock_view);


        // Each option row and its divider view are hidden with GONE when its text is empty.
        if (!CheckUtil.isEmpty(likeText)) {
            tvLike.setText(likeText);
        }else {
            tvLike.setVisibility(View.GONE);
            view_like.setVisibility(View.GONE);
        }
        if (!CheckUtil.isEmpty(shareText)) {
            tvShare.setText(shareText);
        }else {
            tvShare.setVisibility(View.GONE);
            view_share.setVisibility(View.GONE);
        }
        if (!CheckUtil.isEmpty(deleteText)) {
            tvDelete.setText(deleteText);
        }else {
            tvDelete.setVisibility(View.GONE);
            view_delete.setVisibility(View.GONE);
        }
        if (!CheckUtil.isEmpty(addText)) {
            common_dialog_more_add.setText(addText);
        }else {
            common_dialog_more_add.setVisibility(View.GONE);
            view_add.setVisibility(View.GONE);
        }
        if (!CheckUtil.isEmpty(topText)) {
            common_dialog_more_top.setText(topText);
        }else {
            common_dialog_more_top.setVisibility(View.GONE);
            view_report.setVisibility(View.GONE);
        }
        if (!CheckUtil.isEmpty(reportText)) {
            report.setText(reportText);
        }else {
            report.setVisibility(View.GONE);
            view_report.setVisibility(View.GONE);
        }
        // The cancel option is always visible, and only its label changes.
        if (!CheckUtil.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }

        if (!CheckUtil.isEmpty(flashbackText)) {
            flashback.setText(flashbackText);
        }else {
            flashback.setVisibility(View.GONE);
            view_flashback.setVisibility(View.GONE);
        }
        if (!CheckUtil.isEmpty(lockText)) {
            lock.setText(lockText);
        }else {
            lock.setVisibility(View.GONE);
            view_lock.setVisibility(View.GONE);
        }


        // Passes the clicked view, cast to TextView, so the listener can read or change that
        // option.
        flashback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.FlashbackClick((TextView) view);
                    dialog.dismiss();
                }
            }
        });
        lock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.LockInvitation();
                    dialog.dismiss();
                }
            }
        });
        // A tap on the parent area is treated as cancel. As with every option here, a null
        // listener means the tap neither calls back nor closes the dialog.
        rl_parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.CancelClick();
                    dialog.dismiss();
                }
            }
        });
        tvLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.LikeClick();
                    dialog.dismiss();
                }
            }
        });
        tvShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.ShareClick();
                    dialog.dismiss();
                }
            }
        });
        tvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.DeleteClick();
                    dialog.dismiss();
                }
            }
        });
        common_dialog_more_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.AddClick();
                    dialog.dismiss();
                }
            }
        });
        common_dialog_more_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.TopClick();
                    dialog.dismiss();
                }
            }
        });
        report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.ReportClick();
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.CancelClick();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * One callback per option of CommonMore. CancelClick covers the cancel button, the parent area
     * and dialog cancellation.
     */
    public interface MoreListener {
        void AddClick();

        void TopClick();

        void ReportClick();

        void CancelClick();

        void LikeClick();

        void DeleteClick();

        void ShareClick();

        void LockInvitation();

        void FlashbackClick(TextView flashback);
    }

    /**
     * 红包拆开
     * @param context
     * @param image_resource
     * @param count
     * @param listener
     */
    public void OpenReward(Activity context, int image_resource, String count, final OpenRewardListener
            listener){
        // Built with false as the third argument. Only the close icon has a listener.
        View view = View.inflate(context, R.layout.common_open, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, false);

        ImageView iv_close = (ImageView) dialog.findViewById(R.id.commonCloseOpenIv);
        ImageView iv = (ImageView) dialog.findViewById(R.id.categrey);
        TextView tv_count = (TextView) dialog.findViewById(R.id.count);
        TextView tv = (TextView) dialog.findViewById(R.id.common_open_text);
        // A resource id of 0 keeps the layout's image, and an empty count keeps its text.
        if(image_resource != 0){
            iv.setImageResource(image_resource);
        }
        if(!TextUtils.isEmpty(count)){
            tv_count.setText(count);
        }
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing requires a listener: Determine runs first, then the dialog is dismissed.
                // With a null listener the close icon does nothing.
                if(listener != null){
                    listener.Determine();
                    dialog.dismiss();
                }
            }
        });
    }


    public interface  OpenRewardListener{
        void Determine();
    }

    /**
     * 新年未拆dialog
     * @param context
     * @param remarkListener
     */
    public void NewYearDialog(Activity context,final NewYearListener remarkListener) {

        // The background image triggers Determine and the close icon triggers Cancel. Both require
        // a non-null listener before the dialog is dismissed.
        View view = View.inflate(context, R.layout.common_unopen, null);
        final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, false);

        ImageView iv_start = (ImageView) dialog.findViewById(R.id.commonNotOpenBg);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.common_close_open_iv);

        iv_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remarkListener != null) {
                    remarkListener.Determine();
                    dialog.dismiss();
                }
            }
        });
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remarkListener != null) {
                    remarkListener.Cancel();
                    dialog.dismiss();
                }
            }
        });
    }

    public interface NewYearListener{
        void Determine();
        void Cancel();
    }


   /**
    * Shows a full-screen guide image that closes when tapped. This method calls show() itself, and
    * does nothing for a null context.
    */
   public void GuideViewDialog(Activity context){
        if (context!=null){
            View view = View.inflate(context, R.layout.cuideview, null);
            final Dialog dialog = UIDialogUtil.getInstance().buildDialog(context, view, false);
            dialog.show();
            ImageView iv_tick=(ImageView)view.findViewById(R.id.guide_bg);
            iv_tick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Callback for the update dialog's confirm button.
     */
    public interface CommonUpdata {
        void updata();
    }

    /**
     * Relabels the add option of the most recently built "more" sheet and ignores empty text. It
     * needs CommonMore to have run first, since that call sets the field.
     */
    public void setAddText(String addText) {
        if (!CheckUtil.isEmpty(addText)) {
            common_dialog_more_add.setText(addText);
        }
    }
    /**
     * Relabels the top option of the latest "more" sheet in the same way, even though the
     * parameter is named addText.
     */
    public void setTopText(String addText) {
        if (!CheckUtil.isEmpty(addText)) {
            common_dialog_more_top.setText(addText);
        }
    }

}
