package com.gallador.mdx;

/**
 * Monitoring ("mdx") constants: the two kinds of report kept by MdxDbHelper.
 */
public class Mdx {

	/**
	 * PING_STATE: a reachability check of the target server. TRX_STATE: one timed transaction
	 * bracketed by MdxRecorder's start and end broadcasts.
	 */
	public enum State {
		TRX_STATE,
		PING_STATE
	}
}
