/*
 * Sends the discovery (发现) requests to the server. Each public method configures the request
 * helper `logic`, inherited from BaseManager, in one chain: it calls `edit().resetAll()`, adds the
 * form parameters, then sets BaseData as the result type, the caller's listener and a fixed
 * endpoint. Only after that chain does it call `doPost()`, so every setting has to be in place
 * before the post.
 */
package com.lm.robin.logics;

import android.content.Context;

import com.bm.corelibs.logic.BaseLogic;
import com.lm.robin.bean.BaseData;

/**
 * 发现：文章列表、详情、点赞
 */
public class FindManager extends BaseManager {

	public FindManager() {
		super();
	}

	/**
	 * The context argument is neither stored nor used. Java still runs BaseManager's no-argument
	 * constructor here, so this builds the same object as `FindManager()`.
	 */
	public FindManager(Context context) {
	}

	/** 发现列表 */
	public void getFindList(String pageNo, String pageSize, String userId,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("pageNo", pageNo)
				.addParam("pageSize", pageSize).addParam("userId", userId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Find/getFindList.htm");
		logic.doPost();
	}

	/** 发现详情 */
	public void getFindDetail(String discoveryId, String userId,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("discoveryId", discoveryId)
				.addParam("userId", userId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Find/getFindDetails.htm");
		logic.doPost();
	}

	/** 点赞/取消点赞：flag 1 点赞，-1 取消 */
	public void findPraiseAndCancel(String flag, String userId,
			String discoveryId, BaseLogic.NListener<BaseData> listener) {
		// The flag is forwarded as the caller's string with no check here; the doc comment gives 1
		// for like and -1 for cancel.
		logic.edit().resetAll().addParam("flag", flag)
				.addParam("userId", userId)
				.addParam("discoveryId", discoveryId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Find/praiseAndCancel.htm");
		logic.doPost();
	}
}
