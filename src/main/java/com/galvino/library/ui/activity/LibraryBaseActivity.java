/*
 * Abstract activity base that builds the content view from a layout, rescales it by
 * Library.screenWidthScale when isRelayout() is true, and can wrap it under a tinted translucent
 * status bar before running three abstract setup hooks. Every content path ends in
 * setContentView(View), which attaches the view and then calls initHeader, initWidget and
 * setWidgetState in that order. The start methods tag the outgoing intent with an "intent-state"
 * extra: 1001 for the right-slide push and 1002 for the bottom-up present. finish reads that extra
 * from this activity's own intent to play the matching reverse animation. setSystemBarResource
 * must be called before setContentView(int) to have any effect.
 */
package com.galvino.library.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galvino.library.Library;
import com.galvino.library.R;
import com.galvino.library.ui.util.RelayoutViewTool;
import com.galvino.library.ui.util.SystemBarTintManager;

import java.io.Serializable;

/**自定义Activity的基类
 * 提供启动、关闭Activity动画
 * 提供计算屏幕比例自适应控件大小
 * 提供透明状态栏实现
 *
 */
@SuppressWarnings("unchecked")
public abstract class LibraryBaseActivity extends Activity {

	/**
	 * Status-bar tint resource id. -1 means none, and any value above -1, 0 included, sends
	 * setContentView(int) through the tinted overload.
	 */
	private int systemBarResource = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on the window's current attributes and writes them
	 * back. The flag exists from KitKat on, which is why the only caller checks the SDK level
	 * first.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean isOpenTitle) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (isOpenTitle) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		win.setAttributes(winParams);
	}
	
	/**
	 * Only later setContentView(int) calls read this, so a content view that is already set is not
	 * rebuilt.
	 */
	protected void setSystemBarResource(int resId){
		this.systemBarResource = resId;
	}

	/**
	 * Common end point of every content path. The hooks run after super.setContentView, so the
	 * hierarchy is attached when they look up children. They run again on each call.
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void setContentView(int layoutResID) {
		// With the default -1 the layout is inflated plainly; after setSystemBarResource(id) with
		// id >= 0 it is routed through the tinted overload.
		if(systemBarResource > -1){
			setContentView(layoutResID, systemBarResource);
		}else{
			// Inflated with no parent, so the XML root's layout params are not applied at this
			// point.
			View view = View.inflate(this, layoutResID, null);
			 if(isRelayout()){
				 RelayoutViewTool.relayoutViewWithScale(view, Library.screenWidthScale);
			}
			// Goes through the View overload above, so the hooks run once per call.
			this.setContentView(view);
		}
	}
	
	/**
	 * Unlike setContentView(int), this overload ignores the systemBarResource field and uses the
	 * id passed in.
	 */
	public void setContentView(int layoutResID, int systemBarResId) {
		View view = View.inflate(this, layoutResID, null);
		 if(isRelayout()){
			 RelayoutViewTool.relayoutViewWithScale(view, Library.screenWidthScale);
		 }

		// Below KitKat there is no translucent status flag, so systemBarResId is ignored and the
		// scaled view is set directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout container = new LinearLayout(
					getApplicationContext());
			container.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// From here the content can extend under the status bar. The padding set below moves
			// it back out by the inset sizes the tint manager reports.
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(
					this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(systemBarResId);
			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();
			container.setPadding(0, config.getPixelInsetTop(true), 0,
					config.getPixelInsetBottom());
			// Goes through the View overload, so the hooks run once, against the wrapper that
			// holds the inflated layout.
			setContentView(container);
		} else {
			setContentView(view);
		}

	}

	/**
	 * 初始化头部控件
	 */
	protected abstract void initHeader();

	/**
	 * 初始化其他控件
	 */
	protected abstract void initWidget();

	/**
	 * 设置控件数据以及状态
	 */
	protected abstract void setWidgetState();

	/**
	 * 获取Activity intent传递参数
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */

	protected <T> T getExtra(String key, T defaultValue) {
        // The runtime type of defaultValue picks the Intent getter. A null default matches no
        // branch, and the method returns null.
        T value = null;

        // String, like the boxed types below, is Serializable, so the Serializable test must stay
        // last or it would catch them all. For String, a missing key gives null, not defaultValue.
        if (defaultValue instanceof String) {
            value = (T) getIntent().getStringExtra(key);
        } else if (defaultValue instanceof Boolean) {
            // The primitive getters fall back to the unboxed default. For example,
            // getExtra("intent-state", -1) on an intent without that key returns -1.
            value = (T) Boolean.valueOf(getIntent().getBooleanExtra(key, (Boolean) (defaultValue)));
        } else if (defaultValue instanceof Integer) {
            value = (T) Integer.valueOf(getIntent().getIntExtra(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Float) {
            value = (T) Float.valueOf(getIntent().getFloatExtra(key, (Float) defaultValue));
        } else if (defaultValue instanceof Long) {
            value = (T) Long.valueOf(getIntent().getLongExtra(key, (Long) defaultValue));
        } else if (defaultValue instanceof Serializable) {
            // As with String, defaultValue only selects this getter; a missing key gives null.
            value = (T) getIntent().getSerializableExtra(key);
        }
        
        return value;
    }

	/**
	 * 获取置于最前面的Activity
	 * 
	 * @return
	 */
	public Activity getTopActivity() {
		// Follows getParent() up to the outermost activity. With no parent the loop never runs and
		// this activity is returned.
		Activity activity = this;
		Activity parentActivity = activity.getParent();
		while (parentActivity != null) {
			activity = parentActivity;
			parentActivity = activity.getParent();
		}
		return activity;
	}
	
	/**
	 * 是否以百分比计算控件比例
	 * 
	 * 默认true
	 * 
	 * @return
	 */
	protected boolean isRelayout(){
		return true;
	}

	/**
	 * 启动activity增加动画
	 * 
	 * @param intent
	 */
	public void startActivityWithPush(Intent intent) {
		// 1001 marks a push; finish in the started activity reads it to slide back to the right.
		intent.putExtra("intent-state", 1001);
		startActivity(intent);
		// Called right after startActivity so the transition applies to this launch.
		overridePendingTransition(R.anim.library_slide_in_right,
				R.anim.library_slide_out_left);
	}

	public void startActivityWithPresent(Intent intent) {
		// 1002 marks a bottom-up present, which finish reverses by sliding from top to bottom.
		intent.putExtra("intent-state", 1002);
		startActivity(intent);
		overridePendingTransition(R.anim.library_slide_in_from_bottom,
				R.anim.library_slide_out_to_top);
	}

	/**
	 * 启动activity并获取返回结果增加动画
	 * 
	 * @param intent
	 * @param requestCode
	 */
	public void startActivityForResultWithPush(Intent intent, int requestCode) {
		intent.putExtra("intent-state", 1001);
		// Calling super skips any subclass override of startActivityForResult.
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.library_slide_in_right,
				R.anim.library_slide_out_left);
	}

	public void startActivityForResultWithPresent(Intent intent,
			int requestCode) {
		intent.putExtra("intent-state", 1002);
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.library_slide_in_from_bottom,
				R.anim.library_slide_out_to_top);
	}

	public void startActivityForResultWithPush(Intent intent,
			int requestCode, Bundle options) {
		// The startActivityForResult overload that takes options exists from Jelly Bean. On older
		// levels the options are dropped, and the two-argument overload tags the intent and
		// animates.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			intent.putExtra("intent-state", 1001);
			super.startActivityForResult(intent, requestCode, options);
			overridePendingTransition(R.anim.library_slide_in_right,
					R.anim.library_slide_out_left);
		} else {
			startActivityForResultWithPush(intent, requestCode);
		}
	}

	public void startActivityForResultWithPresent(Intent intent,
			int requestCode,
			Bundle options) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			intent.putExtra("intent-state", 1002);
			super.startActivityForResult(intent, requestCode, options);
			overridePendingTransition(R.anim.library_slide_in_from_bottom,
					R.anim.library_slide_out_to_top);
		} else {
			startActivityForResultWithPresent(intent, requestCode);
		}
	}

	/**
	 * 结束activity增加动画
	 */
	@Override
	public void finish() {

		// The exit transition is set right after super.finish(), which is the point where Android
		// applies it.
		super.finish();
		// Reads this activity's own launch intent. It yields -1 when the activity was not started
		// through a tagging method, and then neither branch runs and the default transition stays.
		int state = getExtra("intent-state", -1);
		if (state == 1001) {
			overridePendingTransition(R.anim.library_slide_in_left,
					R.anim.library_slide_out_right);
		} else if (state == 1002) {
			overridePendingTransition(R.anim.library_slide_in_from_top,
					R.anim.library_slide_out_to_bottom);
		}

	}
	
	
}
