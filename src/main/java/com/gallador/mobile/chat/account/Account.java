/*
 * Contract for a chat account held as a map from Field keys to values.
 */
package com.gallador.mobile.chat.account;

import java.util.HashMap;

public interface Account {
	public enum Field {
		Id, Name, Username, First_Name, Last_Name, Gcm_Id, Profile_Picture;
		
		/**
		 * Gives the lowercase constant name, so First_Name prints as first_name and Gcm_Id as
		 * gcm_id.
		 */
		public String toString() {
			return name().toLowerCase();
		}
	}
	
	public void setParams(HashMap<Field, Object> params);
	public String getValue(Field field);
	public HashMap<Field, Object> getParams();
}
