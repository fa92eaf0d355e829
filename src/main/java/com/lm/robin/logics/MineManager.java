/*
 * Sends the "mine" (我的) requests: profile, a user's posts, signature and name changes, and pushed
 * messages. Every method follows one pattern. It starts from `logic.edit().resetAll()`, adds its
 * form fields, sets BaseData, the listener and a fixed endpoint, and finally calls `doPost()`. The
 * reply reaches the caller only through the `NListener` passed in; nothing is returned.
 */
package com.lm.robin.logics;

import android.content.Context;

import com.bm.corelibs.logic.BaseLogic;
import com.lm.robin.bean.BaseData;

/**
 * 我的：个人资料、我的帖子、签名、消息
 */
public class MineManager extends BaseManager {

	public MineManager() {
		super();
	}

	/**
	 * The context argument is ignored. The implicit `super()` call gives the same setup as the
	 * no-argument constructor.
	 */
	public MineManager(Context context) {
	}

	/** 个人资料 */
	public void getPersonInfo(String userId, BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Mine/getPersonInfo.htm");
		logic.doPost();
	}

	/** 某用户发布的帖子 */
	public void getMineList(String pageNo, String pageSize, String userId,
			BaseLogic.NListener<BaseData> listener) {
		// Paging values are plain strings sent as given. No range or number check happens here, so
		// "0" or an empty string reaches the server unchanged.
		logic.edit().resetAll().addParam("pageNo", pageNo)
				.addParam("pageSize", pageSize).addParam("userId", userId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Mine/getMineList.htm");
		logic.doPost();
	}

	/** 修改签名 */
	public void alterSignature(String userId, String content,
			BaseLogic.NListener<BaseData> listener) {
		// The new signature text is posted as is, with no length, empty or null check on this
		// side.
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("content", content)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Mine/alterSignature.htm");
		logic.doPost();
	}

	/** 修改姓名 */
	public void alterUserName(String userId, String userName,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("userName", userName)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Mine/alterUserName.htm");
		logic.doPost();
	}

	/** 推送消息列表 */
	public void getMinePlushMessage(String userId, String pageNo,
			String pageSize, BaseLogic.NListener<BaseData> listener) {
		// Form parameters are sent by name, so the argument order here, with userId first, differs
		// from `getMineList` without effect on the request.
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("pageNo", pageNo).addParam("pageSize", pageSize)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Mine/getPushMessage.htm");
		logic.doPost();
	}
}
