package com.lm.robin.bean;

/**
 * 发现文章（列表项与详情）
 */
public class Find {
	/** 文章ID */
	public long id;
	/** 标题 */
	public String title;
	/** 摘要 */
	public String content;
	/** 详情页地址 */
	public String filePath;
	/** 发布时间 yyyy-MM-dd HH:mm:ss */
	public String publishTime;
	/** 赞数 */
	public int praiseNumber;
	/** 1 已赞，其他 未赞 */
	public int isPraised;
	/** 图片地址 */
	public String img1;
	public String img2;
	public String img3;
	public String img4;
	public String img5;
	public String img6;
	public String img7;
	public String img8;
	public String img9;
}
