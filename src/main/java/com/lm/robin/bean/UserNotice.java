package com.lm.robin.bean;

/**
 * 单页内容（用户须知、关于软件）
 */
public class UserNotice {
	/** html 内容 */
	public String content;
}
