/*
 * A plain list type for chat messages that adds nothing to ArrayList.
 */
package com.gallador.mobile.chat.message;

import java.util.ArrayList;

public class Messages extends ArrayList<ChatMessage> {

	public Messages (){
		super();
	}
}
