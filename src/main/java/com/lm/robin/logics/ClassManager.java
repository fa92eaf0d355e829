/*
 * Caches the signed-in user's profile and the current community in a preference store named
 * "Robin", the same name CircleManager opens. The save methods write each field as text under a
 * fixed key, and the get methods read them back, with getSavedResult and getsaveCommunityList
 * parsing the numeric ones into Result and CommunityList objects. Only the Context constructor
 * creates sp; without it the saves do nothing and the getters return empty strings.
 */
package com.lm.robin.logics;

import android.content.Context;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.lm.robin.bean.CommunityList;
import com.lm.robin.bean.Result;

public class ClassManager extends BaseManager {

	private SharedPreferencesUtil sp;
	/**
	 * Created once by getInstance from the first Context passed, then reused.
	 */
	private static ClassManager instance;

	public ClassManager() {
		super();
	}

	public ClassManager(Context context) {
		sp = new SharedPreferencesUtil(context, "Robin");
	}

	public static synchronized ClassManager getInstance(Context context) {
		if (instance == null) {
			instance = new ClassManager(context);
		}
		return instance;
	}

	public String getUserName() {
		return sp == null ? "" : sp.getStringByKey("userName");
	}

	public String getBirthday() {
		return sp == null ? "" : sp.getStringByKey("birthday");
	}

	public String getPhone() {
		return sp == null ? "" : sp.getStringByKey("phone");
	}

	public String getTouxiangUrl() {
		return sp == null ? "" : sp.getStringByKey("touxiang_Url");
	}

	public String getBackground() {
		return sp == null ? "" : sp.getStringByKey("background_Url");
	}

	public String getGender() {
		return sp == null ? "" : sp.getStringByKey("gender");
	}

	public String getSignaturee() {
		return sp == null ? "" : sp.getStringByKey("signature");

	}

	public String getId() {
		if (sp == null) {
			return "";
		} else if (sp.getStringByKey("id").length() <= 0) {
			return "0";
		} else {
			return sp.getStringByKey("id");
		}
	}

	public String getCreateTime() {
		return sp == null ? "" : sp.getStringByKey("smsCode_createTime");
	}

	/**
	 * As with getId, a blank stored role reads as "0".
	 */
	public String getUserRole() {
		if (sp == null) {
			return "";
		} else if (sp.getStringByKey("userRole").length() <= 0) {
			return "0";
		} else {
			return sp.getStringByKey("userRole");
		}
	}

	/**
	 * Writes ten fields as text; null fields are stored as "null" and numbers in decimal.
	 */
	public void saveResultInfo(Result person) {
		if (sp != null) {
			sp.saveString("userName", "" + person.userName);
			sp.saveString("birthday", "" + person.birthday);
			sp.saveString("phone", "" + person.phone);
			sp.saveString("background_Url", "" + person.background_Url);
			sp.saveString("touxiang_Url", "" + person.touxiang_Url);
			sp.saveString("gender", "" + person.gender);
			sp.saveString("signature", "" + person.signature);
			sp.saveString("id", "" + person.id);
			sp.saveString("smsCode_createTime", "" + person.smsCode_createTime);
			sp.saveString("userRole", "" + person.userRole);
		}
	}

	public Result getSavedResult() {
		Result user = new Result();
		try {
			// Blank or non-numeric ids fall back to 0.
			user.id = Long.valueOf(getId());
		} catch (Exception e) {
			user.id = 0L;
		}
		user.userName = getUserName();
		user.birthday = getBirthday();
		user.phone = getPhone();
		user.touxiang_Url = getTouxiangUrl();
		user.background_Url = getBackground();
		user.gender = getGender();
		user.signature = getSignaturee();
		user.smsCode_createTime = getCreateTime();
		// getUserRole turns a blank stored role into "0", which Integer.valueOf reads as 0.
		user.userRole = Integer.valueOf(getUserRole());
		return user;

	}

	/**
	 * Stores the chosen community's five fields as text under keys of the same names.
	 */
	public void saveCommunityList(CommunityList communtity) {
		if (sp != null) {
			sp.saveString("comCreateUserId", "" + communtity.comCreateUserId);
			sp.saveString("communityId", "" + communtity.communityId);
			sp.saveString("communityName", "" + communtity.communityName);
			sp.saveString("comUserNumber", "" + communtity.comUserNumber);
			sp.saveString("communityType", "" + communtity.communityType);
		}
	}

	/**
	 * Parses creator id, community id and member count back into numbers and copies the name and
	 * type as text.
	 */
	public CommunityList getsaveCommunityList() {
		CommunityList communtity = new CommunityList();
		try {
			communtity.comCreateUserId = Long.valueOf(getComCreateUserId());
		} catch (Exception e) {
			communtity.comCreateUserId = 0L;
		}
		// Community id and member count share one try: if the count fails after the id parsed, the
		// id is overwritten with 0 as well, and comUserNumber keeps the value the new
		// CommunityList started with.
		try {
			communtity.communityId = Long.valueOf(getCommunityId());
			communtity.comUserNumber = Integer.valueOf(getComUserNumber());
		} catch (Exception e) {
			communtity.communityId = 0L;
		}
		communtity.communityName = getCommunityName();
		communtity.communityType = getCommunityType();
		return communtity;
	}
	
	
	/**
	 * This getter, like getCommunityId, getCommunityType and getComUserNumber, maps a blank stored
	 * value to "0", so the parses in getsaveCommunityList get a number; a null sp still yields "".
	 */
	public String getComCreateUserId() {
		if (sp == null) {
			return "";
		} else if (sp.getStringByKey("comCreateUserId").length() <= 0) {
			return "0";
		} else {
			return sp.getStringByKey("comCreateUserId");
		}
	}
	
	public String getCommunityId() {
		if (sp == null) {
			return "";
		} else if (sp.getStringByKey("communityId").length() <= 0) {
			return "0";
		} else {
			return sp.getStringByKey("communityId");
		}
	}

	public String getCommunityName() {
		return sp == null ? "" : sp.getStringByKey("communityName");
	}

	public String getCommunityType() {
		if (sp == null && sp == null) {
			return "";
		} else if (sp.getStringByKey("communityType").length() <= 0) {
			return "0";
		} else {
			return sp.getStringByKey("communityType");
		}
	}

	public String getComUserNumber() {
		if (sp == null) {
			return "";
		} else if (sp.getStringByKey("comUserNumber").length() <= 0) {
			return "0";
		} else {
			return sp.getStringByKey("comUserNumber");
		}
	}

}
