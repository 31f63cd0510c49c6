/*
 * Gives fragment-hosting screens the same plumbing as BaseActivity. A BehaviorSubject records
 * every ActivityEvent for RxLifecycle bindings, Umeng push starts on creation, Umeng page and
 * session timing brackets resume and pause, and ClubApp gets this activity on each resume. Unlike
 * BaseActivity, it neither forces portrait nor binds ButterKnife. initHeader() caches a larger
 * header with a red marker, a whole-bar container and a right-hand container. The right-side
 * setters switch between text, one-icon, two-icon and combined modes, each hiding or rewiring what
 * an earlier mode left, and setRightYear() broadcasts year changes on EventBus.
 */
package com.cymevio.taida.ui.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.library.ui.activity.LibraryBaseFragmentActivity;
import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubApp;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.eventbus.DataYearChangeEvent;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Fragment-based counterpart of BaseActivity. It lets the support library hand activity results to the
 * fragments that asked for them and updates the shared ClubConfig.year.
 */
public class BaseFragmentActivity extends LibraryBaseFragmentActivity implements ActivityLifecycleProvider {
    /**
     * All header fields are null until initHeader() runs, and each setter dereferences them.
     * common_title is protected so subclasses can style the title directly.
     */
    private ImageView common_left_image;
    private LinearLayout common_left_lLay;
    private TextView common_left_text;
    private ImageView common_right_image1;
    private ImageView common_right_image2;
    protected TextView common_title;
    private LinearLayout common_right_ll;
    private LinearLayout common_right_image_lLay1;
    private LinearLayout common_right_image_lLay2;
    private LinearLayout common_right_text_lLay1;
    private TextView common_right_text;
    private RelativeLayout common_lLay;
    private ImageView common_right_image_red;

    /**
     * Keeps the latest ActivityEvent and replays it to late subscribers; every lifecycle override
     * below feeds it.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initHeader() {
        // common_lLay is the whole header bar and common_right_ll wraps the entire right side. The
        // view common_right_text1 is cached under the shorter field name common_right_text.
        common_lLay = (RelativeLayout) findViewById(R.id.common_lLay);
        common_left_lLay = (LinearLayout) findViewById(R.id.common_left_lLay);
        common_right_ll = (LinearLayout) findViewById(R.id.common_right_ll);
        common_right_text_lLay1 = (LinearLayout) findViewById(R.id.common_right_text_lLay1);
        common_left_image = (ImageView) findViewById(R.id.common_left_image);
        common_left_text = (TextView) findViewById(R.id.common_left_text);
        common_right_text = (TextView) findViewById(R.id.common_right_text1);
        common_title = (TextView) findViewById(R.id.common_title);
        common_right_image_lLay1 = (LinearLayout) findViewById(R.id.common_right_image_lLay1);
        common_right_image1 = (ImageView) findViewById(R.id.common_right_image1);
        common_right_image_lLay2 = (LinearLayout) findViewById(R.id.common_right_image_lLay2);
        common_right_image2 = (ImageView) findViewById(R.id.common_right_image2);
        common_right_image_red = (ImageView) findViewById(R.id.common_right_image_red);

    }

    /**
     * Shows the red marker image or removes it with GONE, which also frees the space it took.
     */
    public void setRed() {
        common_right_image_red.setVisibility(View.VISIBLE);
    }

    public void setRedGone() {
        common_right_image_red.setVisibility(View.GONE);
    }

    @Override
    protected boolean isRelayout() {
        return false;
    }

    @Override
    protected void setWidgetState() {

    }

    public void setCommonGone() {

    }

    public void setCommonVisible() {

    }

    public void setCommonTitle(String title) {
        if (!CheckUtil.isEmpty(title)) {
            // The exact literal "首页" clears the text and shows the home_head_logo drawable as
            // background instead. Any other non-empty title resets the background to transparent,
            // so moving from that title to another removes the logo again.
            if (title.equals("首页")) {
                common_title.setVisibility(View.VISIBLE);
                common_title.setText("");
                common_title.setBackground(getResources().getDrawable(R.drawable.home_head_logo));
            } else {
                common_title.setVisibility(View.VISIBLE);
                common_title.setText(title);
                common_title.setBackgroundColor(Color.TRANSPARENT);
            }

        }
    }

    public void setCommonTitleColor(int color) {
        common_title.setTextColor(color);
    }

    /**
     * Hides the whole header bar; nothing in this class makes it visible again.
     */
    public void setLayout() {
        common_lLay.setVisibility(View.GONE);
    }

    public void setCommonLeft(int imgId, String title, View.OnClickListener imageClick) {
        // As in BaseActivity, the left container always becomes visible and carries the listener
        // for the whole area.
        common_left_lLay.setVisibility(View.VISIBLE);
        if (!CheckUtil.isEmpty(imgId)) {
            common_left_image.setVisibility(View.VISIBLE);
            common_left_image.setImageResource(imgId);
        }

        if (!CheckUtil.isEmpty(title)) {
            common_left_text.setVisibility(View.VISIBLE);
            common_left_text.setText(title);
        }
        if (!CheckUtil.isEmpty(imageClick)) {
            common_left_lLay.setOnClickListener(imageClick);
        }
    }

    public void setCommonLeft(int imgId, View.OnClickListener imageClick) {
        common_left_lLay.setVisibility(View.VISIBLE);
        if (!CheckUtil.isEmpty(imgId)) {
            common_left_image.setVisibility(View.VISIBLE);
            common_left_image.setImageResource(imgId);
        }
        if (!CheckUtil.isEmpty(imageClick)) {
            common_left_lLay.setOnClickListener(imageClick);
        }

    }


    /**
     * Enters two-icon mode. It first removes the container-wide listener that the combined
     * text/icon setter attaches and hides the text slot. Any nonzero id passes the image check,
     * whatever CheckUtil returns. Each icon container is shown only when its listener is given;
     * for example, (iconA, iconB, click, null) shows only the first slot.
     */
    public void setCommonRight(int imgId1, int imgId2, View.OnClickListener imageClick1, View.OnClickListener imageClick2) {
        common_right_ll.setOnClickListener(null);
        common_right_text_lLay1.setVisibility(View.GONE);
        if (!CheckUtil.isEmpty(imgId1) || imgId1 != 0) {
            common_right_image1.setImageResource(imgId1);
        }
        if (!CheckUtil.isEmpty(imageClick1)) {
            common_right_image_lLay1.setVisibility(View.VISIBLE);

            common_right_image_lLay1.setOnClickListener(imageClick1);
        }

        if (!CheckUtil.isEmpty(imgId2) || imgId2 != 0) {
            common_right_image2.setImageResource(imgId2);

        }
        if (!CheckUtil.isEmpty(imageClick2)) {
            common_right_image_lLay2.setVisibility(View.VISIBLE);

            common_right_image_lLay2.setOnClickListener(imageClick2);
        }
    }

    public void setCommonRight1Gone() {
        common_right_image_lLay1.setVisibility(View.GONE);
    }

    public void setCommonRight2Gone() {
        common_right_image_lLay2.setVisibility(View.GONE);
        common_right_text_lLay1.setVisibility(View.GONE);
    }

    /**
     * Single-icon mode on the second slot: it hides the text, sets the icon for any nonzero id and
     * shows the container only when a listener is given. The first slot and common_right_ll's
     * listener are left as they were.
     */
    public void setCommonRight(int imgId2, View.OnClickListener imageClick2) {
        common_right_text_lLay1.setVisibility(View.GONE);
        if (!CheckUtil.isEmpty(imgId2) || imgId2 != 0) {
            common_right_image2.setImageResource(imgId2);
        }
        if (!CheckUtil.isEmpty(imageClick2)) {
            common_right_image_lLay2.setVisibility(View.VISIBLE);
            common_right_image_lLay2.setOnClickListener(imageClick2);
        }
    }

    /**
     * Switches to the first slot: its image and container are shown, while the second image view
     * (not its container) is hidden. The listener is attached even when no image was set.
     */
    public void setComonRightNew(int mrRightImageViewId, View.OnClickListener imageClick1) {
        if (!CheckUtil.isEmpty(mrRightImageViewId) || mrRightImageViewId != 0) {
            common_right_image1.setVisibility(View.VISIBLE);
            common_right_image_lLay1.setVisibility(View.VISIBLE);
            common_right_image2.setVisibility(View.GONE);
            common_right_image1.setImageResource(mrRightImageViewId);
        }
        if (!CheckUtil.isEmpty(imageClick1)) {
            common_right_image_lLay1.setOnClickListener(imageClick1);
        }
    }

    /**
     * The second image is set and shown only when the first id qualifies. Neither listener is
     * attached unless both are given, and the second goes on the image view rather than its
     * container.
     */
    public void setComonRightNewDouble(int mrRightImageViewId, int mrRightImageViewId1, View.OnClickListener imageClick1, View.OnClickListener imageClick2) {
        if (!CheckUtil.isEmpty(mrRightImageViewId) || mrRightImageViewId != 0) {
            common_right_image1.setVisibility(View.VISIBLE);
            common_right_image_lLay1.setVisibility(View.VISIBLE);
            common_right_image2.setVisibility(View.VISIBLE);
            common_right_image1.setImageResource(mrRightImageViewId);
            common_right_image2.setImageResource(mrRightImageViewId1);
        }
        if (!CheckUtil.isEmpty(imageClick1) && !CheckUtil.isEmpty(imageClick2)) {
            common_right_image_lLay1.setOnClickListener(imageClick1);
            common_right_image2.setOnClickListener(imageClick2);
        }
    }

    /**
     * Combined mode: with a listener, the second icon container is shown with its own listener
     * cleared, the first is hidden, and the whole right container takes the tap. The two-icon
     * setter removes that container listener again. Text is shown only when CheckUtil finds it
     * non-empty.
     */
    public void setCommonRight(String mrRightTextId, int mrRightImageViewId, View.OnClickListener imageClick) {
        // set Image
        if (!CheckUtil.isEmpty(mrRightImageViewId) || mrRightImageViewId != 0) {
            common_right_image2.setImageResource(mrRightImageViewId);
        }

        if (!CheckUtil.isEmpty(imageClick)) {
            common_right_image_lLay2.setVisibility(View.VISIBLE);
            common_right_image_lLay1.setVisibility(View.GONE);
            common_right_image_lLay2.setOnClickListener(null);
            common_right_ll.setOnClickListener(imageClick);
        }

        //set text
        if (!CheckUtil.isEmpty(mrRightTextId)) {
            common_right_text_lLay1.setVisibility(View.VISIBLE);
            common_right_text.setText(mrRightTextId);
        }
    }


    /**
     * Unlike the other setters, the title is not checked, and concatenating with "" shows a null
     * title as the text "null". The listener goes on the text view itself, and a null listener
     * keeps any earlier one.
     */
    public void setCommonRightText(String title, View.OnClickListener imageClick) {
        common_right_text.setVisibility(View.VISIBLE);
        common_right_text.setText("" + title);
        common_right_text_lLay1.setVisibility(View.VISIBLE);
        if (imageClick != null) {
            common_right_text.setOnClickListener(imageClick);
        }
    }

    @Override
    @NonNull
    @CheckResult
    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> Observable.Transformer<T, T> bindUntilEvent(@NonNull ActivityEvent event) {
        // The stream completes the next time the given event is emitted into the subject.
        return RxLifecycle.bindUntilActivityEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> Observable.Transformer<T, T> bindToLifecycle() {
        // The end event is chosen from the last recorded one; for example, a stream bound after
        // RESUME ends at PAUSE.
        return RxLifecycle.bindActivity(lifecycleSubject);
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CREATE is emitted only after super.onCreate has returned.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        if (null != this) {
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
        }
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        // ClubApp receives this instance on every resume, not only the first.
        ClubApp.getInstance().setCurrentActivity(this);

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    @CallSuper
    protected void onPause() {
        // PAUSE and STOP are sent before the matching super call, so streams bound to end on them
        // complete first.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        // Here DESTROY is sent before super.onDestroy(), the reverse of the order in BaseActivity.
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    /**
     * A DataYearChangeEvent is posted only on an actual change. With ClubConfig.year at 2016, a
     * call with 2017 stores 2017 and posts one event, while a second call with 2017 posts nothing.
     * The year is a static shared by all screens, and the event carries an empty string, so
     * subscribers must read the new value from ClubConfig.year.
     */
    public void setRightYear(int mYear) {
        if (!CheckUtil.isEmpty(mYear)) {
            if(ClubConfig.year!=mYear){
                ClubConfig.year=mYear;
                EventBus.getDefault().post(new DataYearChangeEvent(""));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The support library hands a fragment's result to the fragment that asked for it, nested
        // ones included.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
