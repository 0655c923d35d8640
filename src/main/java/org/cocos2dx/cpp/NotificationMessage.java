/*
 * The text and the time in seconds of a local notification, serializable so it can travel as an
 * Intent extra.
 */
package org.cocos2dx.cpp;

import java.io.Serializable;

/**
 * 本地通知消息：内容和到达时间(秒)
 */
public class NotificationMessage implements Serializable {
	/**
	 * Fixed, so that an instance written out and read back agrees on the class's serialized form.
	 */
	private static final long serialVersionUID = 1L;
	private String message;
	private long mark;

	public NotificationMessage(String message, long mark) {
		this.message = message;
		this.mark = mark;
	}

	public String getMessage() {
		return message;
	}

	public long getMark() {
		return mark;
	}
}
