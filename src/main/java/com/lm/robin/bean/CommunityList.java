package com.lm.robin.bean;

/**
 * 圈子
 */
public class CommunityList {
	/** 圈子ID */
	public long communityId;
	/** 圈子名称 */
	public String communityName;
	/** 圈子类型：0 班级，1 家庭 */
	public String communityType;
	/** 创建者ID */
	public long comCreateUserId;
	/** 成员数 */
	public int comUserNumber;
}
