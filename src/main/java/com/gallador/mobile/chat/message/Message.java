/*
 * Defines the keys of a message's field map and the delivery states, both printing as their
 * lowercase names, plus accessors that implementations back with that map.
 */
package com.gallador.mobile.chat.message;

import com.gallador.mobile.chat.account.Account;

import java.util.HashMap;

public interface Message {
	
	public enum Field {
		Id,
		Account,
		Message,
		Media,
		Time,
		State,
		IdRombongan,
		ShareInfo;
		
		/**
		 * For example, Field.IdRombongan prints as "idrombongan".
		 */
		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}
	
	
	public enum State {
		Terkirim,
		Failed,
		Mengirim,
		Read;
		
		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}
	
	
	
	public void setParams(HashMap<Field, Object> paramsHash);
	public HashMap<Field, Object> getParams();
	public void setState(State state);
	public State getState();
	public void setAccount(Account account);
	public Account getAccount();
}
