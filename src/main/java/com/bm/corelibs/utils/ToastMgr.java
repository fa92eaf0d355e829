package com.bm.corelibs.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bm.corelibs.AppManager;

/**
 * Toast管理：无需初始化，Context取自当前Activity（AppManager）的Application，
 * 没有Activity时取进程的Application；新的提示替换上一条
 */
public class ToastMgr {

	private static Toast toast;
	private static Handler mainHandler;

	/** 显示文字提示 */
	public static void show(final String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				if (context == null) {
					return;
				}
				showToast(Toast.makeText(context, text, Toast.LENGTH_SHORT));
			}
		});
	}

	/** 显示字符串资源提示 */
	public static void show(final int resId) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				if (context == null) {
					return;
				}
				showToast(Toast.makeText(context, resId, Toast.LENGTH_SHORT));
			}
		});
	}

	private static void showToast(Toast newToast) {
		if (toast != null) {
			toast.cancel();
		}
		toast = newToast;
		toast.show();
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			synchronized (ToastMgr.class) {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
			}
			mainHandler.post(r);
		}
	}

	private static Context getContext() {
		Activity activity = AppManager.getAppManager().currentActivity();
		if (activity != null) {
			return activity.getApplicationContext();
		}
		try {
			// 没有登记的Activity时，取进程的Application
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			return (Context) activityThread.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
