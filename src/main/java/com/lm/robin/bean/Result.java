package com.lm.robin.bean;

/**
 * 圈子成员
 */
public class Result {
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
	/** 验证码生成时间 */
	public String smsCode_createTime;
	/** 角色：0 老师，1 学生，2 家长，3 管理员 */
	public int userRole;
	/** 1 圈子创建者 */
	public int isCreator;
}
