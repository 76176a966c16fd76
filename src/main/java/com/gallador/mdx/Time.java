/*
 * Named durations in milliseconds; HOUR equals 60 × ONE_MINUTE.
 */
package com.gallador.mdx;

public enum Time {
	HOUR(3600000),
	
	// 1 minute
	ONE_MINUTE(60000);
	
	public final long MILLISECOND;
	
	private Time(long milis) {
		MILLISECOND = milis;
	}
}
