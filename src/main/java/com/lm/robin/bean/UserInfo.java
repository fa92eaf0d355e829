package com.lm.robin.bean;

/**
 * 登录用户信息
 */
public class UserInfo {
	/** 用户ID */
	public String userId;
	/** 手机号 */
	public String phone;
	/** 密码 */
	public String password;
	/** 短信登录：0 新用户（需设置密码并关联邀请码），2 已有用户 */
	public int flag;
}
