/*
 * Abstract base for the support-library Fragment with the same final setup order as the platform
 * version. It gets the view from onLibraryCreateView, rescales it by Library.screenWidthScale when
 * isRelayout() is true, then runs initWidget, addListener and initData. Its start helpers put the
 * "intent-state" codes 1001 or 1002 on the intent and play the opening slide on the host activity.
 * It also adds an empty tabInitData hook that subclasses may override.
 */
package com.galvino.library.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvino.library.Library;
import com.galvino.library.R;
import com.galvino.library.ui.util.RelayoutViewTool;

/**自定义Fragmentd基类
 * 提供启动Activity动画
 * 提供计算屏幕比例自适应控件大小
 *
 */
@SuppressWarnings("unchecked")
public abstract class LibraryBaseFragment extends Fragment {
	
	/**
	 * Final, so subclasses cannot bypass the scaling step or change the hook order.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
	    
		View view = onLibraryCreateView(inflater, container, savedInstanceState);
		 if(isRelayout()){
			 RelayoutViewTool.relayoutViewWithScale(view, Library.screenWidthScale);
		 }
		 // Hooks run on the scaled view in a fixed sequence, so addListener and initData can use
		 // what initWidget assigned.
		 initWidget(view);
		 addListener();
		 initData();
		return view;
	}
	
	/**
	 * 初始化控件布局
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	public abstract View onLibraryCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	/**
	 * 初始化控件以及控件变量赋值
	 * 
	 * @param view
	 */
	public abstract void initWidget(View view);
	
	/**
	 * 监听事件
	 */
	public abstract void addListener();
	/**
	 * 选取数据
	 */
	public abstract void initData();
	
	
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
		// The same code the activity bases check in finish to pick the slide-back animation.
		intent.putExtra("intent-state", 1001);
		startActivity(intent);
		// The transition is set on the host activity, so the fragment must be attached or
		// getActivity() returns null.
		getActivity().overridePendingTransition(R.anim.library_slide_in_right,
				R.anim.library_slide_out_left);
	}

	public void startActivityWithPresent(Intent intent) {
		intent.putExtra("intent-state", 1002);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.library_slide_in_from_bottom,
				R.anim.library_slide_out_to_top);
		 

	}
	/**
	 * Hook for tab-hosted fragments; does nothing by default.
	 * 
	 * @param position
	 *            Fragment's position
	 * @param fragment
	 */
	public void tabInitData(int position,Fragment fragment){
	    
	}
	
	
    
}
