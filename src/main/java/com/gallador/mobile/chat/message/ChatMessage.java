/*
 * Wraps a message's field map together with an isMe flag that the chat adapter uses to choose the
 * own-message layout.
 */
package com.gallador.mobile.chat.message;

import com.gallador.mobile.chat.account.Account;

import java.util.HashMap;

public class ChatMessage implements Message {

	public boolean isMe ;
	private HashMap<Field, Object> message ;
	
	public ChatMessage(boolean oMe, HashMap<Field, Object> params) {
		isMe = oMe;
		// Keeps the caller's map itself, so later changes through setState or by the caller show
		// on both sides.
		message = params;
	}
	
	/**
	 * Builds a message marked as received from someone else.
	 */
	public static ChatMessage getInstance(HashMap<Field, Object> params) {
		return new ChatMessage(false, params);
	}

	@Override
	public void setParams(HashMap<Field, Object> params) {
		message = params;
	}

	@Override
	public HashMap<Field, Object> getParams() {
		return message;
	}

	@Override
	public void setState(State state){
		// Puts the enum into the same map under State; the adapter shows it through toString.
		message.put(Field.State, state);
	}

	@Override
	public State getState() {
		return null;
	}

	@Override
	public void setAccount(Account account) {
		return;
	}

	@Override
	public Account getAccount() {
		return (Account)message.get(Field.Account);
	}

}
