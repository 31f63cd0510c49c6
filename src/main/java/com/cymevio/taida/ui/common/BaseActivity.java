/*
 * Common base for the app's activities: it locks the screen to portrait, starts Umeng push on
 * creation, reports page and session timing to Umeng analytics, and hands itself to ClubApp on
 * every resume. Each lifecycle callback also pushes the matching ActivityEvent into one
 * BehaviorSubject. That subject backs lifecycle(), bindToLifecycle() and bindUntilEvent(), so Rx
 * subscriptions can end with the screen. initHeader() looks up the shared header views once. The
 * setCommon* methods then fill, show and wire the left, title and right slots of that header.
 */
package com.cymevio.taida.ui.common;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvino.library.ui.activity.LibraryBaseActivity;
import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubApp;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class BaseActivity extends LibraryBaseActivity implements ActivityLifecycleProvider {
    /**
     * All header fields stay null until initHeader() runs, and every setCommon* and enable method
     * dereferences them, so calling one earlier throws NullPointerException.
     */
    private ImageView common_left_image;
    private LinearLayout common_left_lLay;
    private TextView common_left_text;
    private ImageView common_right_image1;
    private ImageView common_right_image2;
    private LinearLayout common_right_image_lLay1;
    private LinearLayout common_right_image_lLay2;
    private LinearLayout common_right_text_lLay1;
    private TextView common_right_text1;
    private TextView common_title;

    @Override
    protected boolean isRelayout() {
        return false;
    }

    /**
     * Keeps the latest ActivityEvent and replays it to each new subscriber, so an observer
     * attached after onResume still sees RESUME. RxLifecycle reads this state to decide when bound
     * streams complete.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();


    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // CREATE is emitted only after super.onCreate has returned, so subscribers never see it
        // before the library base class is set up.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏

        // Runs on every creation of any subclass, not only the first screen of the app.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        // Each return to the foreground registers this instance with ClubApp again, so coming back
        // from another screen makes it current once more.
        ClubApp.getInstance().setCurrentActivity(this);

        // The page name is the runtime subclass's simple name; for example, a subclass
        // LoginActivity is reported as "LoginActivity". onPause ends the same name, so starts and
        // ends pair up per screen.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void initHeader() {
        common_left_lLay = (LinearLayout) findViewById(R.id.common_left_lLay);
        common_left_image = (ImageView) findViewById(R.id.common_left_image);
        common_left_text = (TextView) findViewById(R.id.common_left_text);
        common_title = (TextView) findViewById(R.id.common_title);
        common_right_image_lLay1 = (LinearLayout) findViewById(R.id.common_right_image_lLay1);
        common_right_image1 = (ImageView) findViewById(R.id.common_right_image1);
        common_right_image_lLay2 = (LinearLayout) findViewById(R.id.common_right_image_lLay2);
        common_right_image2 = (ImageView) findViewById(R.id.common_right_image2);
        common_right_text_lLay1 = (LinearLayout) findViewById(R.id.common_right_text_lLay1);
        common_right_text1 = (TextView) findViewById(R.id.common_right_text1);
    }

    @Override
    protected void initWidget() {
        // ButterKnife fills the annotated view fields declared in the runtime subclass, so it only
        // finds views that exist in the content view already set.
        ButterKnife.bind(this);
    }

    @Override
    protected void setWidgetState() {

    }

    public void setCommonTitle(String title) {
        // When CheckUtil reports the title empty, nothing changes, so this method can neither
        // clear nor hide an earlier title.
        if (!CheckUtil.isEmpty(title)) {
            common_title.setVisibility(View.VISIBLE);
            common_title.setText(title);
        }
    }

    public void setCommonTittleColor(int color) {
        common_title.setTextColor(color);
    }

    public void setCommonLeft(int imgId, String title, View.OnClickListener imageClick) {
        // The left container is made visible even when neither image nor text qualifies. The
        // listener goes on the whole container rather than the image, so the text area is tappable
        // too.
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

    /**
     * Same as the three-argument form but never touches the text view, so any text set earlier
     * stays as it was.
     */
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

    public void setCommonRight(String title, View.OnClickListener imageClick) {

        // The text is written, but its container is only made visible when a listener is given. A
        // title with no listener stays hidden unless the container was already visible.
        if (!CheckUtil.isEmpty(title)) {
            common_right_text1.setText(title);
        }
        if (!CheckUtil.isEmpty(imageClick)) {
            common_right_text_lLay1.setVisibility(View.VISIBLE);
            common_right_text_lLay1.setOnClickListener(imageClick);
        }
    }

    /**
     * These two toggle only the right text container; the text view's own enabled state is
     * untouched.
     */
    public void setEnableTure() {
        common_right_text_lLay1.setEnabled(true);
    }

    public void setEnableFalse() {
        common_right_text_lLay1.setEnabled(false);
    }

    /**
     * Image 1's listener goes on its container, which is also made visible. Image 2's listener
     * goes on the image view itself, and its container's visibility is not changed here.
     */
    public void setCommonRight(int imgId1, int imgId2, View.OnClickListener imageClick1, View.OnClickListener imageClick2) {
        if (!CheckUtil.isEmpty(imgId1)) {
            common_right_image1.setVisibility(View.VISIBLE);
            common_right_image1.setImageResource(imgId1);
        }
        if (!CheckUtil.isEmpty(imageClick1)) {
            common_right_image_lLay1.setVisibility(View.VISIBLE);
            common_right_image_lLay1.setOnClickListener(imageClick1);
        }
        if (!CheckUtil.isEmpty(imgId2)) {
            common_right_image2.setImageResource(imgId2);
            common_right_image2.setVisibility(View.VISIBLE);
        }
        if (!CheckUtil.isEmpty(imageClick2)) {
            common_right_image2.setOnClickListener(imageClick2);
        }
    }

    /**
     * Applies b to the second container, the second image and the first container together; the
     * first image view and the text container keep their state.
     */
    public void setCommonRightEnable(boolean b) {
        if(b) {
            common_right_image_lLay2.setEnabled(true);
        }else {
            common_right_image_lLay2.setEnabled(false);
        }
        common_right_image2.setEnabled(b);
        common_right_image_lLay1.setEnabled(b);
    }

    /**
     * Only swaps the first icon, without changing visibility or listeners.
     */
    public void setCommonRightImage(int imgId1){
        if (!CheckUtil.isEmpty(imgId1)) {
            common_right_image1.setImageResource(imgId1);
        }
    }

    /**
     * Writes the second image and its listener without changing visibility, so they only show if
     * the image was made visible earlier.
     */
    public void setCommonRight(int imgId, View.OnClickListener imageClick) {
        if (!CheckUtil.isEmpty(imgId)) {
            common_right_image2.setImageResource(imgId);
        }
        if (!CheckUtil.isEmpty(imageClick)) {
            common_right_image2.setOnClickListener(imageClick);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike PAUSE and STOP, DESTROY is emitted after the super call. Streams bound while in
        // CREATE or STOP complete here.
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
    }

    @Override
    @NonNull
    @CheckResult
    public final Observable<ActivityEvent> lifecycle() {
        // Callers get a read-only view and cannot push events into the subject.
        return lifecycleSubject.asObservable();
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> Observable.Transformer<T, T> bindUntilEvent(@NonNull ActivityEvent event) {
        // The stream completes when the given event is next emitted. For example,
        // bindUntilEvent(PAUSE) applied in onCreate ends at the first pause.
        return RxLifecycle.bindUntilActivityEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> Observable.Transformer<T, T> bindToLifecycle() {
        // The end event follows the last one recorded. A stream bound after CREATE ends at
        // DESTROY, after START at STOP, and after RESUME at PAUSE.
        return RxLifecycle.bindActivity(lifecycleSubject);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onPause() {
        // PAUSE and STOP go out before the super call, so streams bound to end on them complete
        // before the framework pauses or stops the activity.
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

}
