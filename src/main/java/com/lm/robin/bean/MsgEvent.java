package com.lm.robin.bean;

/**
 * EventBus 消息：-1 帖子变化，-2 成员变化，-30 发现变化
 */
public class MsgEvent {
	/** 消息类型 */
	private final int what;

	public MsgEvent(int what, Object obj) {
		this.what = what;
	}

	public int getWhat() {
		return what;
	}
}
