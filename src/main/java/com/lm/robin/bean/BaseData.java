package com.lm.robin.bean;

import java.util.List;

/**
 * 服务器返回的基础数据：{"status":1,"msg":"…","data":{…},"page":{…}}
 */
public class BaseData {
	/** 状态：1 成功，0 失败 */
	public int status;
	/** 提示信息 */
	public String msg;
	/** 数据 */
	public Data data;
	/** 分页 */
	public Page page;

	/** data 中各接口返回的内容，键名即字段名 */
	public static class Data {
		/** 登录用户 */
		public UserInfo UserInfo;
		/** 用户须知 / 关于软件 */
		public UserNotice UserNotice;
		/** 邀请码加入圈子 */
		public InviCode InviCode;
		/** 注册码加入圈子 */
		public Register Register;
		/** 生成的邀请码 */
		public InvitationCode InvitationCode;

		/** 圈子列表 */
		public List<CommunityList> CommunityList;
		/** 圈子成员列表 */
		public List<Result> result;
		/** 圈子管理员身份 */
		public Magager Magager;

		/** 圈子详情：名称 */
		public String communityName;
		/** 圈子详情：成员数 */
		public int comUserNumber;
		/** 圈子详情：圈子ID */
		public long communityId;
		/** 圈子详情：圈子类型 0 班级 1 家庭 */
		public int communityType;
		/** 圈子详情：帖子列表 */
		public List<TieziList> TieziList;

		/** 帖子详情 */
		public CardDetail CardDetail;
		/** 点赞后的最新赞数 */
		public NewPrariseNumber NewPrariseNumber;
		/** 评论回复列表 */
		public List<ReplyList> ReplyList;
		/** 刚发表的评论或回复 */
		public ReplyList CommentResult;
		/** 动态列表 */
		public List<Dynamic> Dynamic;
		/** 点赞人 / 通知反馈列表 */
		public List<PraiseUserList> PraiseUserList;

		/** 个人信息 */
		public PersonDetails PersonDetails;
		/** 个人帖子列表 */
		public List<JoinDetails> JoinDetails;
		/** 修改后的签名 */
		public Signature Signature;
		/** 消息列表 */
		public List<Letters> Letters;

		/** 发现列表 */
		public List<Find> Find;
		/** 发现详情 */
		public Find FindDetails;
		/** 发现点赞结果 */
		public FindResult FindResult;

		/** 版本检查：0 有新版本，1 已是最新 */
		public int flag;
		/** 新版本下载地址 */
		public String versionUrl;
	}

	/** 分页信息 */
	public static class Page {
		/** 当前页（从0开始） */
		public int pageNo;
		/** 总页数 */
		public int pageCount;
		/** 总条数 */
		public int totalCount;
	}
}
