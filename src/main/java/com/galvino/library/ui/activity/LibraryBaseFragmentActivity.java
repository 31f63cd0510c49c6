/*
 * Abstract FragmentActivity base that inflates the layout, rescales it by Library.screenWidthScale
 * when isRelayout() is true, and can wrap it under a tinted translucent status bar. Every content
 * path ends in setContentView(View), which attaches the view and then runs initHeader, initWidget
 * and setWidgetState in that order. The start methods stamp the intent with an "intent-state"
 * extra, 1001 for push and 1002 for present, which finish reads back from this activity's own
 * intent to choose the reverse animation. setSystemBarResource must precede setContentView(int) to
 * take effect.
 */
package com.galvino.library.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galvino.library.Library;
import com.galvino.library.R;
import com.galvino.library.ui.util.RelayoutViewTool;
import com.galvino.library.ui.util.SystemBarTintManager;

import java.io.Serializable;

/**
 * 自定义FragmentActivity的基类
 * 
 * 提供启动、关闭FragmentActivity动画
 * 提供计算屏幕比例自适应控件大小
 * 提供透明状态栏实现
 *
 */
@SuppressWarnings("unchecked")
public abstract class LibraryBaseFragmentActivity extends FragmentActivity {
	

	/**
	 * -1 means no tint. Any value above -1, including 0, routes setContentView(int) to the tinted
	 * overload.
	 */
	private int systemBarResource = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Adds or removes FLAG_TRANSLUCENT_STATUS on the window's current attributes and writes them
	 * back. The caller guards this with a KitKat check because the flag is not available earlier.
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
	 * Read only by later setContentView(int) calls; a content view that is already set stays as it
	 * is.
	 */
	protected void setSystemBarResource(int resId){
		this.systemBarResource = resId;
	}

	/**
	 * All content paths meet here. The hooks run after the view is attached, so lookups inside
	 * them find their children, and a repeat call runs them again.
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
		// Default -1 inflates plainly; a resource id of 0 or more sends the layout through the
		// tinted overload.
		if(systemBarResource > -1){
			setContentView(layoutResID, systemBarResource);
		}else{
			// Inflated without a parent, so the XML root's layout params are not applied at this
			// point.
			View view = View.inflate(this, layoutResID, null);
			 if(isRelayout()){
				 RelayoutViewTool.relayoutViewWithScale(view, Library.screenWidthScale);
			}
			// Routes through the View overload above so the three hooks run.
			this.setContentView(view);
		}
	}
	
	/**
	 * Uses systemBarResId directly and does not consult the systemBarResource field.
	 */
	public void setContentView(int layoutResID, int systemBarResId) {
		View view = View.inflate(this, layoutResID, null);

		 if(isRelayout()){
			 RelayoutViewTool.relayoutViewWithScale(view, Library.screenWidthScale);
		 }

		// Before KitKat, systemBarResId has no effect and the scaled view is attached unwrapped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout container = new LinearLayout(
					getApplicationContext());
			container.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// The window now lays content under the status bar. The container padding below
			// offsets it by the insets reported by the tint manager's config.
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(
					this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(systemBarResId);
			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();
			container.setPadding(0, config.getPixelInsetTop(true), 0,
					config.getPixelInsetBottom());
			// The wrapper goes through the View overload, so the hooks run once with the inflated
			// layout inside it.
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
	 * 获取intent传递参数
	 * 
	 * @param key
	 *            参数的key值
	 * @param defaultValue
	 *            默认值(根据默认值类型自动推断返回的数据类型)
	 * @return t
	 * 	            返回的intent参数
	 */
	protected <T> T getExtra(String key, T defaultValue) {
		// defaultValue's runtime type picks the getter. A null default matches nothing, and the
		// method returns null.
		T value = null;

		// String and the boxed types are all Serializable, so the Serializable branch must stay
		// last. A missing String key returns null rather than defaultValue.
		if (defaultValue instanceof String) {
			value = (T) getIntent().getStringExtra(key);
		} else if (defaultValue instanceof Boolean) {
			// Primitive getters fall back to the unboxed default. For example,
			// getExtra("intent-state", -1) without the key returns -1.
			value = (T) Boolean.valueOf(getIntent().getBooleanExtra(key,
					(Boolean) (defaultValue)));
		} else if (defaultValue instanceof Integer) {
			value = (T) Integer.valueOf(getIntent().getIntExtra(key,
					(Integer) defaultValue));
		} else if (defaultValue instanceof Float) {
			value = (T) Float.valueOf(getIntent().getFloatExtra(key,
					(Float) defaultValue));
		} else if (defaultValue instanceof Long) {
			value = (T) Long.valueOf(getIntent().getLongExtra(key,
					(Long) defaultValue));
		} else if (defaultValue instanceof Serializable) {
			// Here too defaultValue only chooses the getter, and an absent key yields null.
			value = (T) getIntent().getSerializableExtra(key);
		}

		return value;
	}

	/**
	 * 获取置于最前的Activity
	 * 
	 * @return activity 最前面的Activity
	 */
	public Activity getTopActivity() {
		// Climbs getParent() until it is null and returns the outermost activity, or this one when
		// there is no parent.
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
	 * @return boolean
	 *         设置为true
	 */
	protected boolean isRelayout(){
		return true;
	}

	/**
	 * 启动activity增加动画
	 * 
	 * @param intent 启动activity所需要的intent
	 */
	public void startActivityWithPush(Intent intent) {
		// finish in the launched activity turns 1001 into the slide-back-right animation.
		intent.putExtra("intent-state", 1001);
		startActivity(intent);
		// Must follow startActivity directly to apply to this launch.
		overridePendingTransition(R.anim.library_slide_in_right,
				R.anim.library_slide_out_left);
	}

	public void startActivityWithPresent(Intent intent) {
		// 1002 is reversed on finish by sliding out toward the bottom.
		intent.putExtra("intent-state", 1002);
		startActivity(intent);
		overridePendingTransition(R.anim.library_slide_in_from_bottom,
				R.anim.library_slide_out_to_top);
	}

	/**
	 * 启动activity并获取返回结果增加动画
	 * 
	 * @param intent 
	 *            启动activity的intent
	 * @param requestCode
	 *            activity跳转的请求代码
	 */
	public void startActivityForResultWithPush(Intent intent, int requestCode) {
		intent.putExtra("intent-state", 1001);
		// super bypasses any subclass override of startActivityForResult.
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
		// The options overload of startActivityForResult needs Jelly Bean. Below that the options
		// are dropped, and the two-argument version tags the intent and animates.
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

		// The exit transition is set right after super.finish(), where Android picks it up.
		super.finish();
		// -1 when this activity was not started by a tagging method; neither branch matches and
		// the system default transition stays.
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
