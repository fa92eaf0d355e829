/*
 * Wraps the app's dynamic-feed and post endpoints behind one shared manager. Each public method
 * fills the inherited logic request builder with form parameters, the BaseData result class, the
 * caller's listener and a fixed URL, then calls doPost. Methods return nothing, so results reach
 * callers only through the listener. The inherited page counter is shared across calls: getFirst
 * resets it, getNext advances it and getPriaseList reads it, so praise-list paging depends on
 * calling them in that order.
 */
package com.lm.robin.logics;

import android.content.Context;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.lm.robin.bean.BaseData;

public class DynamicManager extends BaseManager {

	private SharedPreferencesUtil sp;
	/**
	 * Created lazily by getInstance and then reused, so every caller of getInstance shares this
	 * one object's request builder and page counter.
	 */
	private static DynamicManager instance;

	public DynamicManager() {
		super();
	}

	public void getWelcome(BaseLogic.NListener<BaseData> listener) {
	}

	/**
	 * The context argument is not used here, and the superclass no-argument constructor still runs
	 * implicitly.
	 */
	public DynamicManager(Context context) {
	}

	/**
	 * Synchronized so two threads arriving before the first creation cannot each build an
	 * instance. Every later call returns that first instance, whatever context it is passed.
	 */
	public static synchronized DynamicManager getInstance(Context context) {
		if (instance == null) {
			instance = new DynamicManager(context);
		}
		return instance;
	}

	public void getDynamicList(int pageNo, String pageSize, String userId,
			String sortTime, BaseLogic.NListener<BaseData> listener) {
		// Only a positive page number adds lastTime, taken from sortTime. For example, pageNo 2
		// sends "2" plus lastTime, while pageNo 0 or a negative value sends just pageNo, pageSize
		// and userId.
		if (pageNo > 0) {
			logic.edit()
					.resetAll()
					.addParam("pageNo", "" + pageNo)
					.addParam("pageSize", pageSize)
					.addParam("lastTime", sortTime).addParam("userId", userId)
					.setBaseClass(BaseData.class).setListener(listener)
					.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/getDynamicList.htm");
		} else {
			logic.edit().resetAll().addParam("pageNo", "" + pageNo)
					.addParam("pageSize", pageSize).addParam("userId", userId)
					.setBaseClass(BaseData.class).setListener(listener)
					.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/getDynamicList.htm");
		}

		logic.doPost();
	}

	public void getCardDetial(String tieziId, String userId,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().addParam("tieziId", tieziId).addParam("userId", userId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/getTieziDetails.htm");
		logic.doPost();
	}

	public void getFirst(String tieziId, String tieziType,
			BaseLogic.NListener<BaseData> listener) {
		// Resets the shared counter to 0 before fetching, so later getNext calls continue from the
		// first page.
		page.pageNo = 0;
		getPriaseList(tieziId, tieziType, listener);
	}

	public void getNext(String tieziId, String tieziType,
			BaseLogic.NListener<BaseData> listener) {
		// The counter is incremented before the check, so it stays advanced even past the end. For
		// example, with pageCount 3 and pageNo 3, pageNo becomes 4; since 4 > 3, no request is
		// sent and onAllPageLoaded(4, 3) is called.
		page.pageNo++;
		if (page.pageNo <= page.pageCount) {
			getPriaseList(tieziId, tieziType, listener);
		} else {
			listener.onAllPageLoaded(page.pageNo, page.pageCount);
		}
	}

	public void getPriaseList(String tieziId, String tieziType,
			BaseLogic.NListener<BaseData> listener) {
		// pageNo comes from the shared page state rather than an argument. pageSize is always sent
		// as "2147483647", the largest int value.
		logic.edit().resetAll().addParam("tieziId", tieziId)
				.addParam("tieziType", tieziType)
				.addParam("pageNo", "" + page.pageNo)
				.addParam("pageSize", "" + Integer.MAX_VALUE)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/getPraiseList.htm");
		logic.doPost();
	}

	public void priaseAndCancel(String flag, String userId, String tieziId,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().addParam("flag", flag).addParam("userId", userId)
				.addParam("tieziId", tieziId).setBaseClass(BaseData.class)
				.setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/praiseAndCancel.htm");
		logic.doPost();
	}

	/**
	 * Posts to a Community endpoint, unlike the other methods here, which post to Dynamic
	 * endpoints.
	 */
	public void deleteCard(String id, String flag, BaseLogic.NListener<BaseData> listener) {
		logic.edit().addParam("id", id).addParam("flag", flag)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/deleteTiezi.htm");
		logic.doPost();
	}

	public void getCommentAndReply(String pageNo, String pageSize,
			String tieziId, BaseLogic.NListener<BaseData> listener) {
		logic.edit().addParam("pageNo", pageNo).addParam("pageSize", pageSize)
				.addParam("tieziId", tieziId).setBaseClass(BaseData.class)
				.setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/getCommentReply.htm");
		logic.doPost();
	}

	public void sendCommentAndReply(String flag, String tieziId, String useId,
			String repliedUserId, String content,BaseLogic.NListener<BaseData> listener) {
		logic.edit().addParam("flag", flag).addParam("tieziId", tieziId)
				.addParam("useId", useId)
				.addParam("repliedUserId", repliedUserId)
				.addParam("content", content).setBaseClass(BaseData.class)
				.setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/commentAndReply.htm");
		logic.doPost();
	}
	
	
	/**
	 * Uses the same endpoint and fields as sendCommentAndReply, plus an extra sortTime parameter.
	 */
	public void sendReplay(String flag, String tieziId, String useId,
			String repliedUserId, String content,String sortTime,BaseLogic.NListener<BaseData> listener) {
		logic.edit().addParam("flag", flag).addParam("tieziId", tieziId)
				.addParam("useId", useId)
				.addParam("repliedUserId", repliedUserId)
				.addParam("content", content).addParam("sortTime", sortTime).setBaseClass(BaseData.class)
				.setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/commentAndReply.htm");
		logic.doPost();
	}
	
	
	public void sendReportContent(String userId, String tieziId,
			String reportType,BaseLogic.NListener<BaseData> listener) {
		// Clears the builder with resetAll before adding fields, as getDynamicList, getPriaseList
		// and the methods below also do.
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("tieziId", tieziId)
				.addParam("reportType", reportType)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/reportTiezi.htm");
		logic.doPost();
	}
	
	public void delteleCommandAndReply(String id,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("id", id)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/delete_Comment_Reply.htm");
		logic.doPost();
	}
	
	public void isMananger(String userId,String communityId,
			String tieziId,BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("communityId", communityId).addParam("tieziId", tieziId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/get_manager_flag.htm");
		logic.doPost();
	}
	
		/**
		 * Hits the same list endpoint as getDynamicList, but takes page values as strings and
		 * never sends lastTime.
		 */
		public void getFristData(String pageNo, String pageSize,
				String userId,BaseLogic.NListener<BaseData> listener) {
			logic.edit().resetAll().addParam("pageNo",pageNo)
					.addParam("pageSize", pageSize).addParam("userId",userId)
					.setBaseClass(BaseData.class).setListener(listener)
					.setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/getDynamicList.htm");
			logic.doPost();
		}

}
