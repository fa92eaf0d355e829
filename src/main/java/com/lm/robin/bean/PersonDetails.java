package com.lm.robin.bean;

/**
 * 个人信息
 */
public class PersonDetails {
	/** 用户ID */
	public long id;
	/** 用户名 */
	public String userName;
	/** 手机号 */
	public String phone;
	/** 生日 */
	public String birthday;
	/** 性别 */
	public String gender;
	/** 签名 */
	public String signature;
	/** 头像 */
	public String touxiang_Url;
	/** 背景图 */
	public String background_Url;
}
