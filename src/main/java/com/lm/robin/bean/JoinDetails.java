package com.lm.robin.bean;

/**
 * 个人的帖子
 */
public class JoinDetails {
	/** 帖子ID */
	public long tieziId;
	/** 发帖人ID */
	public long userId;
	/** 发帖人 */
	public String userName;
	/** 发帖人头像 */
	public String touxiangUrl;
	/** 圈子ID */
	public long communityId;
	/** 圈子名称 */
	public String communityName;
	/** 内容 */
	public String content;
	/** 发布时间 yyyy-MM-dd HH:mm:ss */
	public String publishTime;
	/** 赞数（通知为已确认人数） */
	public int praiseNumber;
	/** 1 已赞（通知为已确认），其他 未赞 */
	public int isPraised;
	/** 评论数 */
	public int discussNumber;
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
