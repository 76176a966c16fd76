package com.gallador.mdx;

import android.content.Context;
import android.content.Intent;

/**
 * Marks the start and the end of a network transaction. MdxService listens for both broadcasts,
 * times the transaction and stores it as a TRX_STATE report.
 */
public class MdxRecorder {

	public static final String ACTION_START_RECORD = "com.gallador.mdx.MdxRecorder.START_RECORD";
	public static final String ACTION_END_RECORD = "com.gallador.mdx.MdxRecorder.END_RECORD";

	public static void sendBroadcastStartRecord(Context context) {
		context.sendBroadcast(new Intent(ACTION_START_RECORD));
	}

	public static void sendBroadcastEndRecord(Context context) {
		context.sendBroadcast(new Intent(ACTION_END_RECORD));
	}
}
