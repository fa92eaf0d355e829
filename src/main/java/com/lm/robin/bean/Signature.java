package com.lm.robin.bean;

/**
 * 个性签名
 */
public class Signature {
	/** 签名内容 */
	public String content;
}
