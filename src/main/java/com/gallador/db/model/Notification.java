/*
 * Mutable holder for one notification: a local int id, and a string notification id, sender,
 * subject, message, type, content and time, plus a read flag. There is no constructor beyond the
 * default one, so every field starts as null, 0 or false and is filled through the setters.
 */
package com.gallador.db.model;

public class Notification {

	/**
	 * Separate from notifId; it stays 0 until set_id is called.
	 */
	private int _id;
	private String notifId;
	private String notifSender;
	private String notifSubject;
	private String notifMessage;
	private String notifType;
	private String notifContent;
	private String notifTime;
	private boolean isRead;
	
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getNotifId() {
		return notifId;
	}

	public void setNotifId(String notifId) {
		this.notifId = notifId;
	}

	public String getNotifSender() {
		return notifSender;
	}

	public void setNotifSender(String notifSender) {
		this.notifSender = notifSender;
	}

	public String getNotifSubject() {
		return notifSubject;
	}

	public void setNotifSubject(String notifSubject) {
		this.notifSubject = notifSubject;
	}

	public String getNotifMessage() {
		return notifMessage;
	}

	public void setNotifMessage(String notifMessage) {
		this.notifMessage = notifMessage;
	}

	public String getNotifType() {
		return notifType;
	}

	public void setNotifType(String notifType) {
		this.notifType = notifType;
	}

	public String getNotifContent() {
		return notifContent;
	}

	public void setNotifContent(String notifContent) {
		this.notifContent = notifContent;
	}

	public String getNotifTime() {
		return notifTime;
	}

	public void setNotifTime(String notifTime) {
		this.notifTime = notifTime;
	}

	/**
	 * False until setRead(true) is called, so a newly built notification reads as unread.
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
