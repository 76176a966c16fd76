/*
 * A ChatMessage that also carries a device id and a token, used to record invites.
 */
package com.gallador.mobile.chat.model;

import com.gallador.mobile.chat.message.ChatMessage;
import com.gallador.mobile.chat.message.Message;

import java.util.HashMap;

public class Invite extends ChatMessage {
	
	private String mDeviceId;
	private String mToken;
	
	/**
	 * Only way to build one, since the constructor and setters are private; both extra fields are
	 * set here and cannot change afterwards.
	 */
	public static Invite getInstance(boolean isMe, HashMap<Message.Field, Object> message, String deviceId, String token) {
		Invite invite = new Invite(isMe, message);
		invite.setDeviceId(deviceId);
		invite.setToken(token);
		return invite;
	}
	
	private Invite(boolean isMe, HashMap<Message.Field, Object> message) {
		super(isMe, message);
	}
	
	private void setDeviceId(String deviceIs) {
		mDeviceId = deviceIs;
	}
	
	private void setToken(String token) {
		mToken = token;
	}
	
	public String getDeviceId() {
		return mDeviceId;
	}
	
	public String getToken() {
		return mToken;
	}

}
