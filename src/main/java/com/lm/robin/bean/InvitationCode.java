package com.lm.robin.bean;

/**
 * 生成的邀请码
 */
public class InvitationCode {
	/** 角色：0 老师，1 学生，2 家长 */
	public String roler;
	/** 邀请码 */
	public String invitationCode;
}
