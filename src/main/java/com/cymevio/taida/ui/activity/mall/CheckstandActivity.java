/*
 * Checkout screen that turns the order number passed in the launching intent as the "order_sn"
 * extra into an Alipay or WeChat payment. A tap on either row reads that number into Wx_order_sn,
 * asks the mall service for payment parameters, and on code 0 hands them to the Alipay wrapper or
 * to WXApiConnector. Success is then confirmed by asking the server for the order's pay status
 * with the same Wx_order_sn. The Alipay path does this from its listener, and the WeChat path does
 * it when a WechatPaySuccessEvent is delivered through EventBus, to which the activity is
 * registered from onCreate to onDestroy.
 */
package com.cymevio.taida.ui.activity.mall;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.alipay.Alipay;
import com.cymevio.taida.entity.mall.APay;
import com.cymevio.taida.entity.mall.BaseData;
import com.cymevio.taida.entity.mall.WechatPaySuccessEvent;
import com.cymevio.taida.entity.mall.WxPay;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.wxapi.WXApiConnector;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CheckstandActivity extends BaseActivity implements View.OnClickListener {
    private TextView total_price;
    private RelativeLayout pay_alipay, pay_wechat;
    /**
     * Created on the first Alipay tap and reused on later taps.
     */
    private Alipay alipay;
    /**
     * Order number read from the "order_sn" extra on each payment tap and shared by both payment
     * paths and the status queries; null until the first tap.
     */
    private String Wx_order_sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkstand);
        // Lets EventBus deliver WechatPaySuccessEvent to onEvent; undone in onDestroy so the bus
        // stops holding this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("收银台");
        setCommonLeft(R.drawable.common_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        total_price = (TextView) findViewById(R.id.total_price);
        pay_alipay = (RelativeLayout) findViewById(R.id.pay_alipay);
        pay_wechat = (RelativeLayout) findViewById(R.id.pay_wechat);

        // Both rows share this activity as listener, and onClick tells them apart by view id.
        pay_alipay.setOnClickListener(this);
        pay_wechat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_alipay:
                payForAliPay();
                Logger.e("pay_alipay");
                break;
            case R.id.pay_wechat:
                payForWeChat();
                break;
        }
    }

    /**
     * Called by EventBus for each posted WechatPaySuccessEvent; success is not taken from the
     * event itself but from an OrderPayStatus query, and nothing happens while the order number is
     * null or blank.
     */
    public void onEvent(WechatPaySuccessEvent event) {
        Logger.e("mess");
        if (Wx_order_sn != null && !Wx_order_sn.trim().equals("")) {
            // bindToLifecycle ties the request to the activity lifecycle, so its callbacks stop
            // once the screen goes away.
            RestClient.getInstance().getMallService().OrderPayStatus(Wx_order_sn)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<BaseData>() {
                                   @Override
                                   public void call(BaseData baseData) {
                                       // Only a status code of 4001 shows the success toast; other
                                       // codes pass silently and request errors are only logged.
                                       if(baseData.code==4001){
                                           ToastUtil.toast("支付成功");
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e(throwable.toString());
                                }
                            });
        }
    }

    /**
     * 支付宝支付
     */
    private void payForAliPay() {
        // The extra is read again on every tap; when it is missing or blank no request is sent,
        // but the listener below is still attached.
        Wx_order_sn = getIntent().getStringExtra("order_sn");
        if (alipay == null) {
            alipay = new Alipay(CheckstandActivity.this);
        }
        if (Wx_order_sn != null && !Wx_order_sn.trim().equals("")) {
            // The reply is observed on the main thread, which is also running this click handler,
            // so its callback runs only after this method returns and the listener below has been
            // set.
            RestClient.getInstance().getMallService().Alipay(Wx_order_sn)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(new Action1<APay>() {
                                   @Override
                                   public void call(APay aPay) {
                                       Logger.e(aPay +"");
                                       // Only code 0 passes the reply to alipay.pay; any other
                                       // code shows the payment-error toast.
                                       if (aPay.code==0){
                                           alipay.pay(aPay);
                                       }else{
                                           ToastUtil.toast("支付异常");
                                       }

                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e(throwable.toString());
                                }
                            });
        }
        // 设置支付宝的回调
        alipay.setOnAlipayListener(new Alipay.OnAlipayListener() {
            @Override
            public void onPaySuccess() {
                // After a reported Alipay success the server is asked for the pay status, with the
                // same 4001 check as onEvent.
                RestClient.getInstance().getMallService().OrderPayStatus(Wx_order_sn)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(new Action1<BaseData>() {
                                       @Override
                                       public void call(BaseData baseData) {
                                           if(baseData.code==4001){
                                               ToastUtil.toast("支付成功");
                                           }
                                       }
                                   },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Logger.e(throwable.toString());
                                    }
                                });

            }

            @Override
            public void onResultConfirming() {

            }

            @Override
            public void onPayFailed(String cause) {
                // A failure is only logged; the user sees no message.
                Logger.e(cause+"");
            }
        });
    }

    /**
     * 微信支付
     */
    private void payForWeChat() {
        // Only the parameter request is made here; the outcome returns later as a
        // WechatPaySuccessEvent handled by onEvent.
        Wx_order_sn = getIntent().getStringExtra("order_sn");
        Logger.e(Wx_order_sn +"");
        if (Wx_order_sn != null && !Wx_order_sn.trim().equals("")) {
            RestClient.getInstance().getMallService().WeChat(Wx_order_sn)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(new Action1<WxPay>() {
                                   @Override
                                   public void call(WxPay wxPay) {
                                       // Only code 0 starts the WeChat payment through
                                       // WXApiConnector; other codes show the payment-error toast.
                                       if(wxPay.code==0){
                                           WXApiConnector.getInstance().pay(wxPay);
                                       }else{
                                           ToastUtil.toast("支付异常");
                                       }


                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e(throwable.toString());
                                }
                            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, and the order number is cleared along with it.
        EventBus.getDefault().unregister(this);
        Wx_order_sn = null;
    }
}
