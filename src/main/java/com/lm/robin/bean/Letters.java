package com.lm.robin.bean;

/**
 * 消息（新通知）
 */
public class Letters {
	/** 通知的帖子ID */
	public long tieziId;
	/** 发布人ID */
	public long userId;
	/** 发布时间 yyyy-MM-dd HH:mm:ss */
	public String publishTime;
	/** 图片 */
	public String img1;
}
