/*
 * Callbacks for session events; Session.close calls onClose after clearing login keys.
 */
package com.gallador.login.session;

public interface SessionListener {
	public void onClose();
	public void onSessionCreated();
}
