package com.lm.robin.bean;

/**
 * 评论或回复
 */
public class ReplyList {
	/** 评论ID */
	public long id;
	/** 0 评论，1 回复 */
	public int flag;
	/** 评论人ID */
	public long userId;
	/** 评论人 */
	public String userName;
	/** 评论人头像 */
	public String touxiangUrl;
	/** 评论人所在圈子ID */
	public long communityId;
	/** 被回复人 */
	public String repliedUserName;
	/** 内容 */
	public String content;
	/** 发布时间 yyyy-MM-dd HH:mm:ss */
	public String publishTime;
	/** 排序时间（回复时带回） */
	public String sortTime;
}
