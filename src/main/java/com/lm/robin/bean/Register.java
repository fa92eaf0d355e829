package com.lm.robin.bean;

/**
 * 注册码（Z/P 开头）加入圈子的结果
 */
public class Register {
	/** 加入的圈子ID */
	public long communityId;
}
