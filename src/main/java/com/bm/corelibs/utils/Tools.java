/*
 * Small static helpers: phone-number check, trimmed text from a TextView, dp-to-pixel conversion,
 * and the app's own version name and code read through the package manager.
 */
package com.bm.corelibs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Tools {

	/** 中国大陆手机号：1开头，第二位3-9，共11位 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 验证手机号码 */
	public static boolean validatePhone(String phone) {
		// matches() must fit the whole string, so "15000000000" passes while the same digits with
		// a leading "+86" fail; a null phone throws NullPointerException.
		return PHONE.matcher(phone).matches();
	}

	/** 获取TextView（EditText）中去掉首尾空格的文字 */
	public static String getTextViewText(TextView tv) {
		return tv.getText().toString().trim();
	}

	/** dip转px */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5 instead of a truncated 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 获取当前版本名 */
	public static String getVerName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/** 获取当前版本号 */
	public static int getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? -1 : info.versionCode;
	}

	/**
	 * Returns null instead of throwing when the lookup fails, which getVerName turns into "" and
	 * getVerCode into -1.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
