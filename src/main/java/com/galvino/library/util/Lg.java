/*
 * Wraps Android logging behind a static on/off flag. Every enabled call builds its log tag from
 * the app_name string resource and prefixes the caller's tag to the message. The one-argument
 * forms pass an empty caller tag.
 */
package com.galvino.library.util;

import android.util.Log;

import com.galvino.library.Library;

/**
 * 日志打印类
 */
public class Lg{

	/**
	 * Defaults to false, so nothing is logged until setDebugMode(true) is called.
	 */
	private static boolean ISSHOW;

	/**
	 * 設置是否打印Log信息
	 * @param mode 是否顯示log
     *
     */
	public static void setDebugMode(boolean mode){
		ISSHOW = mode;
	}

	public static void d(String infor){
		d("",infor);
	}
	public static void e(String infor){
		e("",infor);
	}
	public static void i(String infor){
		i("",infor);
	}
	public static void w(String infor){
		w("",infor);
	}


	public static void d(String tag,String infor) {
		if (ISSHOW) {
			// Looks up the resource on every enabled call, so Library.resource must already be
			// set. For example, app_name "Demo", tag "Net" and message "ok" log under ">>>Demo<<<"
			// with the text "Net >> ok".
			Log.d(">>>" + Library.resource.getString(ParcelUtil.getStringId("app_name")) + "<<<", tag+" >> "+infor);
		}
	}
	public static void e(String tag,String infor) {
		if (ISSHOW) {
			Log.e(">>>" + Library.resource.getString(ParcelUtil.getStringId("app_name")) + "<<<", tag+" >> "+infor);
		}
	}
	public static void e(String tag,String infor,Throwable e) {
		if (ISSHOW) {
			Log.e(">>>" + Library.resource.getString(ParcelUtil.getStringId("app_name")) + "<<<", tag+" >> "+infor,e);
		}
	}
	public static void i(String tag,String infor) {
		if (ISSHOW) {
			Log.i(">>>" + Library.resource.getString(ParcelUtil.getStringId("app_name")) + "<<<",tag+" >> "+infor);
		}
	}
	public static void w(String tag,String infor) {
		if (ISSHOW) {
			Log.w(">>>" + Library.resource.getString(ParcelUtil.getStringId("app_name")) + "<<<",tag+" >> "+infor);
		}
	}
}
