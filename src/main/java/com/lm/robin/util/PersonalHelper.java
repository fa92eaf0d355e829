/*
 * Process-wide singleton over the private Robin_personal preferences, kept apart from the Robin
 * preferences used by LoginManager. The phone is stored as given, while the password goes through
 * SharedPreferencesUtil.encrypt on write and decrypt on read. Writes use commit, so they are saved
 * when the setter returns.
 */
package com.lm.robin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bm.corelibs.utils.SharedPreferencesUtil;

/**
 * 记住的账号和密码（密码加密保存；单独保存，退出登录清空 Robin 时仍保留，用于登录页回填）
 */
public class PersonalHelper {

	private static PersonalHelper instance;
	private final SharedPreferences sp;

	private PersonalHelper(Context context) {
		this.sp = context.getApplicationContext().getSharedPreferences("Robin_personal",
				Context.MODE_PRIVATE);
	}

	public static synchronized PersonalHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PersonalHelper(context);
		}
		return instance;
	}

	public void setUserPhone(String phone) {
		sp.edit().putString("userPhone", phone).commit();
	}

	public String getUserPhone() {
		// Null until a phone has been saved.
		return sp.getString("userPhone", null);
	}

	public void setUserPassWord(String passWord) {
		sp.edit().putString("userPassWord", SharedPreferencesUtil.encrypt(passWord)).commit();
	}

	public String getUserPassWord() {
		return SharedPreferencesUtil.decrypt(sp.getString("userPassWord", null));
	}
}
