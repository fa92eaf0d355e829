/*
 * Sends the login, verification-code, password and single-page requests through the inherited
 * logic builder, and keeps the logged-in user's id, phone and flag in the Robin preferences. Each
 * request method follows the same order: resetAll, then params, target class BaseData, listener
 * and URL, then doPost. getInstance keeps one instance per process. An instance made with the
 * no-argument constructor has no preferences or context, so its storage methods do nothing and its
 * getters return an empty string. The post draft and the current circle id are handled by the
 * CircleManager and ClassManager singletons.
 */
package com.lm.robin.logics;

import android.content.Context;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.UserInfo;

/**
 * 登录、验证码、密码及当前登录用户的保存
 */
public class LoginManager extends BaseManager {

	private static LoginManager instance;
	private SharedPreferencesUtil sp;
	private Context context;

	public LoginManager() {
		super();
	}

	public LoginManager(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		this.sp = new SharedPreferencesUtil(context, "Robin");
	}

	public static synchronized LoginManager getInstance(Context context) {
		// The context from the first call is the one kept; contexts passed later are ignored.
		if (instance == null) {
			instance = new LoginManager(context);
		}
		return instance;
	}

	/** 账号密码登录 */
	public void login(String phone, String password,
			BaseLogic.NListener<BaseData> listener) {
		// resetAll comes first so that the params, listener and URL of the previous request on the
		// shared builder are not reused.
		logic.edit().resetAll().addParam("phone", phone)
				.addParam("password", password)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/appLogin.htm");
		logic.doPost();
	}

	/** 获取短信验证码 */
	public void getVCode(String phone, BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("phone", phone)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/User/getVCode.htm");
		logic.doPost();
	}

	/** 短信验证码登录 */
	public void smsLogin(String phone, String smsCode,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("phone", phone)
				.addParam("smsCode", smsCode)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/User/smsLogin.htm");
		logic.doPost();
	}

	/** 设置/修改密码 */
	public void resetPassword(String userId, String password,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("password", password)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/User/resetPassword.htm");
		logic.doPost();
	}

	/** 单页内容：1 用户须知，2 关于软件 */
	public void getSinglePage(String flag, BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("flag", flag)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/User/getSinglePage.htm");
		logic.doPost();
	}

	/** 保存登录用户 */
	public void saveUserInfo(UserInfo user) {
		if (sp != null && user != null) {
			// Null fields are stored as empty strings, and flag as its decimal text, for example 2
			// becomes "2".
			sp.saveString("userId", user.userId == null ? "" : user.userId);
			sp.saveString("phone", user.phone == null ? "" : user.phone);
			sp.saveString("flag", "" + user.flag);
		}
	}

	/** 当前登录用户ID，未登录为空串 */
	public String getUid() {
		return sp == null ? "" : sp.getStringByKey("userId");
	}

	/** 短信登录保存的用户ID（短信登录与密码登录共用 saveUserInfo 的存储） */
	public String getSmsResultUid() {
		return getUid();
	}

	/** 清除登录用户（修改密码后重新登录），保留手机号 */
	public void clearUserInfo() {
		if (sp != null) {
			// Removes userId, psw and flag; the phone is kept.
			sp.clearInfo("userId");
			sp.clearInfo("psw");
			sp.clearInfo("flag");
		}
	}

	public void setSignature(String signature) {
		if (sp != null) {
			// Null is stored as an empty string.
			sp.saveString("signature", signature == null ? "" : signature);
		}
	}

	public String getSignature() {
		return sp == null ? "" : sp.getStringByKey("signature");
	}

	/** 发帖草稿：圈子ID */
	public void saveCommunityId(String communityId) {
		if (context != null) {
			// Passed on to the CircleManager singleton, which stores the draft.
			CircleManager.getInstance(context).SaveReleaseCommunityId(communityId);
		}
	}

	/** 发帖草稿：内容 */
	public void saveContent(String content) {
		if (context != null) {
			CircleManager.getInstance(context).SaveReleaseContent(content);
		}
	}

	/** 通知草稿：内容 */
	public void saveNoticeContent(String content) {
		if (sp != null) {
			sp.saveString("noticeContent", content);
		}
	}

	/** 当前圈子ID */
	public String getCommunityId() {
		// Read from the ClassManager singleton; an empty string when this instance has no context.
		return context == null ? "" : ClassManager.getInstance(context).getCommunityId();
	}
}
