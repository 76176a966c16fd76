/*
 * Account backed by the map passed to its constructor; getParams returns that same map and
 * getValue calls toString on one entry.
 */
package com.gallador.mobile.chat.account;

import java.util.HashMap;

public class UserAccount implements Account {
	HashMap<Field, Object> account;
	
	public UserAccount() {
		
	}
	
	public UserAccount(HashMap<Field, Object> params) {
		this.account = params;
	}

	@Override
	public void setParams(HashMap<Field, Object> params) {
		
	}

	@Override
	public String getValue(Field field) {
		// A field absent from the map, or the null map left by the no-argument constructor, throws
		// NullPointerException here.
		return account.get(field).toString();
	}

	@Override
	public HashMap<Field, Object> getParams() {
		return account;
	}
}
