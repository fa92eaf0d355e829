package com.lm.robin.bean;

/**
 * 邀请码加入圈子的结果
 */
public class InviCode {
	/** 加入的圈子ID */
	public long communityId;
}
