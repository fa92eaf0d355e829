package com.lm.robin.bean;

/**
 * 圈子帖子（帖子、通知、成绩）
 */
public class TieziList {
	/** 帖子ID */
	public long tieziId;
	/** 帖子类型：0 帖子，1 通知，2 成绩，3 话题 */
	public int tieziType;
	/** 发帖人ID */
	public long userId;
	/** 发帖人 */
	public String userName;
	/** 发帖人头像 */
	public String touxiangUrl;
	/** 圈子ID */
	public long communityId;
	/** 内容 */
	public String content;
	/** 发布时间 yyyy-MM-dd HH:mm:ss */
	public String publishTime;
	/** 1 管理员（系统）发帖 */
	public int isAdminPublish;
	/** 赞数（通知为已确认人数） */
	public int praiseNumber;
	/** 1 已赞（通知为已确认），其他 未赞 */
	public int isPraised;
	/** 评论数 */
	public int discussNumber;
	/** 通知应收人数 */
	public int noticeNumber;
	/** 图片地址 */
	public String img1;
	public String img2;
	public String img3;
	public String img4;
	public String img5;
	public String img6;
	public String img7;
	public String img8;
	public String img9;
}
