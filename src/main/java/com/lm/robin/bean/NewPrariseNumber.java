package com.lm.robin.bean;

/**
 * 点赞/取消后的最新赞数
 */
public class NewPrariseNumber {
	/** 赞数 */
	public int praiseNumber;
}
