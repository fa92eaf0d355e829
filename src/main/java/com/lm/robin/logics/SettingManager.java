/*
 * Posts the settings requests, feedback and the version check, through the shared `logic` helper.
 * Each call resets it, fills parameters, the BaseData type, listener and endpoint, then calls
 * `doPost()`.
 */
package com.lm.robin.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.lm.robin.bean.BaseData;

/**
 * 设置：意见反馈、版本更新
 */
public class SettingManager extends BaseManager {

	public SettingManager() {
		super();
	}

	/** 意见反馈 */
	public void advise(String userId, String content, String phone,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("content", content).addParam("phone", phone)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Setting/feedback.htm");
		logic.doPost();
	}

	/** 检查新版本，versionCode 为本机版本号 */
	public void getNewVersion(String versionCode,
			BaseLogic.NListener<BaseData> listener) {
		// No version comparison happens here. Only the local code is sent, and the reply is handed
		// to the listener.
		logic.edit().resetAll().addParam("versionCode", versionCode)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Setting/getNewVersion.htm");
		logic.doPost();
	}
}
