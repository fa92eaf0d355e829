package com.lm.robin.bean;

/**
 * 圈子管理员身份
 */
public class Magager {
	/** 1 管理员，0 普通成员 */
	public int flag;
}
