package com.lm.robin.bean;

/**
 * 发现点赞/取消的结果
 */
public class FindResult {
	/** 赞数 */
	public int praiseNumber;
	/** 1 已赞，其他 未赞 */
	public int isPraised;
}
