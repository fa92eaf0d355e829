/*
 * Sends the app's community requests and keeps a cached profile and a post draft in a preference
 * store named "Robin". Each request method loads form parameters, a URL, BaseData as the reply
 * class and the caller's listener into the inherited logic object, then calls doPost, so results
 * reach the listener rather than a return value. The getFirst and getNext pairs share the
 * inherited page fields to step through paged lists. Saved values go through sp, which only the
 * Context constructor sets; after the no-argument constructor every getter yields an empty string
 * and every save does nothing.
 */
package com.lm.robin.logics;

import android.content.Context;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.PersonDetails;

import java.io.File;

public class CircleManager extends BaseManager {

	/**
	 * Shared instance, created by the first getInstance call and returned unchanged afterwards.
	 */
	private static CircleManager instance;
	/**
	 * Stays null unless the Context constructor ran, so each saver and getter checks it before
	 * use.
	 */
	private SharedPreferencesUtil sp;

	public CircleManager() {
		super();
	}

	public CircleManager(Context context) {
		this.sp = new SharedPreferencesUtil(context, "Robin");
	}

	/**
	 * Synchronized so two threads cannot both see null and create two instances; only the Context
	 * of the first call is kept, and later arguments are ignored.
	 */
	public static synchronized CircleManager getInstance(Context context) {
		if (instance == null) {
			instance = new CircleManager(context);
		}
		return instance;
	}

	public void getCircleList(String userId, String pageNo, String pageSize,
			BaseLogic.NListener<BaseData> listener) {
		// Same steps as the other requests: reset the shared logic, add parameters, name BaseData
		// as the reply type, attach the listener, set the URL, then post; the outcome arrives
		// through the listener.
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("pageNo", pageNo).addParam("pageSize", pageSize)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/getCommunityList.htm");
		logic.doPost();
	}

	public void sendJoinCircle(String userId, String invitationCode,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("invitationCode", invitationCode)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/associateInvitationCode.htm");
		logic.doPost();
	}

	public void sendInviteCodeCircle(String userId, String code,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("code", code).setBaseClass(BaseData.class)
				.setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/relate_registerCode.htm");
		logic.doPost();
	}

	public void sendCreateCircle(String circleName, String circleType,
			String role, BaseLogic.NListener<BaseData> listener) {
	}

	public void createCommunity(String communityName, String communityType,
			String roler, String userId, BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("communityName", communityName)
				.addParam("communityType", communityType)
				.addParam("roler", roler).addParam("userId", userId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/createCommunity.htm");
		logic.doPost();
	}
	
	
	
	/**
	 * pageNo and pageSize come from the inherited page state, not from arguments, and are sent as
	 * decimal strings, so callers move between pages with getFirst and getNext.
	 */
	public void circleClassAll(String flag,String communityId, String userId,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("pageSize", "" + page.pageSize)
				.addParam("flag", flag).addParam("pageNo", "" + page.pageNo)
				.addParam("communityId", communityId)
				.addParam("userId", userId).setBaseClass(BaseData.class)
				.setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/getCommunityDetail.htm");
		logic.doPost();
	}
	
	/**
	 * Restarts at page 0 and loads it. The member-list overloads use the same page fields, so
	 * mixing the two lists moves each other's position.
	 */
	public void getFirst(String flag,String communityId, String userId,BaseLogic.NListener<BaseData> listener) {
		page.pageNo = 0;
		System.out.println("pageNo:" + page.pageNo + " pageCount:"
				+ page.pageCount);
		circleClassAll(flag,communityId, userId, listener);
	}

	/**
	 * Advances one page and posts while pageNo is within pageCount, otherwise calls
	 * onAllPageLoaded instead of posting. With pageCount 3 after getFirst, three calls fetch pages
	 * 1, 2 and 3; the fourth makes pageNo 4, which exceeds 3, and each further call keeps raising
	 * pageNo and signals again.
	 */
	public void getNext(String flag,String communityId, String userId,BaseLogic.NListener<BaseData> listener) {
		page.pageNo++;
		System.out.println("pageNo:" + page.pageNo + "next pageCount:"
				+ page.pageCount);
		if (page.pageNo <= page.pageCount) {
			circleClassAll(flag,communityId, userId, listener);
		} else {
			listener.onAllPageLoaded(page.pageNo, page.pageCount);
		}
	}
	
	public void getFirst(String communityId,BaseLogic.NListener<BaseData> listener) {
			System.out.println(" pageCount:"
					+ page.pageCount);
			page.pageNo = 0;
			circleMemeberList(communityId,listener);
		
	}

	/**
	 * Same stepping as the detail getNext, applied to member pages.
	 */
	public void getNext(String communityId,BaseLogic.NListener<BaseData> listener) {
		page.pageNo++;
		if (page.pageNo <= page.pageCount) {
			circleMemeberList(communityId,listener);
		} else {
			listener.onAllPageLoaded(page.pageNo, page.pageCount);
		}
	}
	
	/**
	 * Sends the current pageNo but a page size of Integer.MAX_VALUE, written as "2147483647", the
	 * largest size an int can express.
	 */
	public void circleMemeberList(String communityId,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("communityId", communityId)
				.addParam("pageNo", "" + page.pageNo)
				.addParam("pageSize", "" + Integer.MAX_VALUE).
				 setBaseClass(BaseData.class)
				.setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/getCommunityUserList.htm");
		logic.doPost();
	}
	
	public void alterCircleName(String communityId,String communityName,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("communityId", communityId)
				.addParam("communityName", communityName)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/updateCommunityName.htm");
		logic.doPost();
	}
	

	/**
	 * Text fields are added as form parameters and the images are attached afterwards, before
	 * doPost. imgs must not be null; an empty array posts the text alone.
	 */
	public void createNoticeOrPost(String userId,
			String communityId, String tieziType,
			String content, String roler,File[] imgs,BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("communityId", communityId)
				.addParam("tieziType", ""+tieziType)
				.addParam("content", content)
				.addParam("roler", roler)
				.setBaseClass(BaseData.class)
				.setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/createTiezi.htm");
		// Field names start at img1, hence i + 1; three files become img1, img2 and img3.
		for (int i = 0; i < imgs.length; i++) {
			logic.addFile("img" + (i + 1), imgs[i]);
		}
		logic.doPost();
	}

	/**
	 * Posts the same parameters to the same URL as createInviteCode.
	 */
	public void generateInvitationCode(String userId, String communityId,String roler,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
		.addParam("communityId", communityId).addParam("roler", roler)
				.setBaseClass(BaseData.class)
				.setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/createInviCode.htm");
		logic.doPost();
	}
	

	public void lookOtherDetail(String userId,BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/viewOtherInformation.htm");
		logic.doPost();
	}
	
	public void exitCircle(String userId,String communityId,
			BaseLogic.NListener<BaseData> listener) {
		logic.edit().resetAll().addParam("userId", userId)
				.addParam("communityId", communityId)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/exitCommunity.htm");
		logic.doPost();
	}
	
	
	public void createInviteCode(String userId,String communityId,String roler,
			BaseLogic.NListener<BaseData> listener){
		logic.edit().resetAll().addParam("userId", userId)
		.addParam("communityId", communityId).addParam("roler", roler)
				.setBaseClass(BaseData.class).setListener(listener)
				.setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/createInviCode.htm");
		logic.doPost();
	}
	
	public void getTieziDetails(String tieziId,String userId,BaseLogic.NListener<BaseData> listener){
		logic.edit().resetAll().addParam("tieziId", tieziId).addParam("userId", userId).setBaseClass(BaseData.class)
		.setListener(listener).setUrl("http://203.0.113.10:8080/zhigengniao/app/Dynamic/getTieziDetails.htm");
        logic.doPost();
	}

	public void deleteMemember(String userId,String communityId,BaseLogic.NListener<BaseData> listener){
		logic.edit().resetAll().addParam("userId", userId).addParam("communityId", communityId).setBaseClass(BaseData.class)
		.setListener(listener).setUrl("http://203.0.113.10:8080/zhigengniao/app/Community/delete_communityUser.htm");
        logic.doPost();
	}
	
	
	/**
	 * Draft text is kept under the key "content"; nothing is written when sp is null.
	 */
	public void SaveReleaseContent(String Content) {
		if (sp != null) {
			sp.saveString("content", Content);
		}
	}
	
	public void SaveReleaseCommunityId(String CommunityId) {
		if (sp != null) {
			sp.saveString("CommunityId", CommunityId);
		}
	}
	
	/**
	 * Like the getters below, returns "" when sp is null and otherwise whatever the store holds
	 * for the key.
	 */
	public String getReleaseContent() {
		return sp == null ? "" : sp.getStringByKey("content");
	}

	public String getReleaseCommunityId() {
		return sp == null ? "" : sp.getStringByKey("CommunityId");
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

	/**
	 * Unlike the other getters, a blank stored id reads as "0", so a never-saved id later parses
	 * to 0; a null sp still gives "".
	 */
	public String getId() {
		if (sp == null) {
			return "";
		} else if (sp.getStringByKey("id").length() <= 0) {
			return "0";
		} else {
			return sp.getStringByKey("id");
		}
	}
	
	/**
	 * Each field becomes text through string concatenation, so a null field is stored as the four
	 * letters "null" and is read back that way, while the numeric id is stored in decimal.
	 */
	public void savePersonInfo(PersonDetails personInfo) {
		if (sp != null) {

			sp.saveString("background_Url", "" + personInfo.background_Url);
			sp.saveString("birthday", "" + personInfo.birthday);
			sp.saveString("gender", "" + personInfo.gender);
			sp.saveString("signature", "" + personInfo.signature);
			sp.saveString("touxiang_Url", "" + personInfo.touxiang_Url);
			sp.saveString("userName", "" + personInfo.userName);
			sp.saveString("phone", "" + personInfo.phone);
			sp.saveString("id", "" + personInfo.id);
		}
	}
	
	/**
	 * Rebuilds a PersonDetails from the stored strings. An id of "" (sp null) or any non-numeric
	 * text makes Long.valueOf throw and falls back to 0; a stored "42" gives 42.
	 */
	public PersonDetails getSavedPerson(){
		PersonDetails user = new PersonDetails();
		try {
			user.id=Long.valueOf(getId());
		} catch (Exception e) {
			user.id=0L;
		}
		user.background_Url=getBackground();
		user.birthday=getBirthday();
		user.gender=getGender();
		user.signature=getSignaturee();
		user.touxiang_Url=getTouxiangUrl();
		user.userName=getUserName();
		user.phone=getPhone();
		return user;
		
	}	

}
