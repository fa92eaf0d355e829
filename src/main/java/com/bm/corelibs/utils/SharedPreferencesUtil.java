package com.bm.corelibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;

	public SharedPreferencesUtil(Context context, String sharedName) {
		sp = context.getSharedPreferences(sharedName, context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 保存字符串
	 */
	public boolean saveString(String key, String value) {
		Boolean bool = false;
		try {
			editor.putString(key, value);
			bool = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return bool;
	}

	/**
	 * 通过key获取对应的值
	 */
	public String getStringByKey(String key) {
		String value = null;
		try {
			value = sp.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return value;

	}

	public void clear(){
		sp.edit().clear().commit();
	}

	/**
	 * 清除SharedPeferences指定的信息
	 */
	public void clearInfo(String name) {
		try {
			sp.edit().remove(name).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
