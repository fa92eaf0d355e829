package com.lm.robin.bean;

/**
 * EventBus 消息：-1 帖子变化，-2 成员变化，-30 发现变化
 */
public class MsgEvent {
	/** 消息类型 */
	public final int what;
	/** 附带对象 */
	public final Object obj;

	public MsgEvent(int what, Object obj) {
		this.what = what;
		this.obj = obj;
	}

	public int getWhat() {
		return what;
	}
}
