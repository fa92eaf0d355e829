/*
 * Shows short text toasts with the application context of the activity on top of AppManager's
 * stack, and cancels the toast it showed before so only the newest one stays visible.
 */
package com.bm.corelibs.utils;

import android.app.Activity;
import android.widget.Toast;

import com.bm.corelibs.AppManager;

/**
 * Toast管理：Context取自当前Activity（AppManager），新的提示替换上一条
 */
public class ToastMgr {

	private static Toast toast;

	/** 显示文字提示 */
	public static void show(String text) {
		Activity activity = AppManager.getAppManager().currentActivity();
		// Nothing is shown when no activity is registered or the text is null or empty.
		if (activity != null && text != null && text.length() > 0) {
			show(Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT));
		}
	}

	private static void show(Toast newToast) {
		if (toast != null) {
			toast.cancel();
		}
		toast = newToast;
		toast.show();
	}
}
