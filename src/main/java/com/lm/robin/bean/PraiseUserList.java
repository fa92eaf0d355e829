package com.lm.robin.bean;

/**
 * 点赞人 / 通知确认人
 */
public class PraiseUserList {
	/** 用户ID */
	public long userId;
	/** 用户名 */
	public String userName;
	/** 头像 */
	public String touxiangUrl;
	/** 角色：0 老师，1 学生，2 家长 */
	public int userRole;
	/** 1 已确认 */
	public int flag;
}
