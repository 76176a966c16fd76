/*
 * Runs two kinds of monitoring for as long as the service lives. Each start command resets the
 * hourly ping chain on the main-thread Handler. Each tick starts a new thread for the blocking
 * HTTP ping and schedules the next tick an hour later. The broadcast receiver pairs start and end
 * broadcasts through mStartTime, which is -1 when no transaction is open. Both kinds of report are
 * stored as JSON text with insertJson.
 */
package com.gallador.mdx.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.gallador.api.util.IpGenerator;
import com.gallador.mdx.Mdx;
import com.gallador.mdx.MdxRecorder;
import com.gallador.mdx.Time;
import com.gallador.mdx.db.MdxDbHelper;
import com.gallador.mobile.pandumudikpreview.SplashActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Long-running monitor: pings the app's server when started and then every hour (ping_report),
 * and times each transaction between MdxRecorder's start and end broadcasts (trx_report). Reports
 * are kept in MdxDbHelper's database.
 */
public class MdxService extends Service {
	private static final String TAG = "MdxService";

	private final Handler mHandler = new Handler();
	/**
	 * -1 means no open start. An end with no open start is dropped, and a second start before an
	 * end replaces the first.
	 */
	private long mStartTime = -1;

	private final Runnable mPing = new Runnable() {
		@Override
		public void run() {
			// The network call runs on its own thread because the Handler runs this runnable on
			// the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ping();
				}
			}).start();
			// Rescheduled before the ping finishes, so ticks stay an hour apart however long a
			// ping takes.
			mHandler.postDelayed(this, Time.HOUR.MILLISECOND);
		}
	};

	private final BroadcastReceiver mRecordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long now = System.currentTimeMillis();
			if (MdxRecorder.ACTION_START_RECORD.equals(intent.getAction())) {
				mStartTime = now;
			} else if (mStartTime >= 0) {
				try {
					JSONObject report = new JSONObject();
					report.put("start", mStartTime);
					report.put("end", now);
					report.put("duration", now - mStartTime);
					MdxDbHelper.getHelper(getApplicationContext()).insertJson(report.toString(), Mdx.State.TRX_STATE);
				} catch (JSONException e) {
					Log.e(TAG, "trx report", e);
				}
				// Reset even when building the report fails, so each start pairs with at most one
				// end.
				mStartTime = -1;
			}
		}
	};

	public static boolean isConnected(Context context) {
		return SplashActivity.isConnected(context);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(MdxRecorder.ACTION_START_RECORD);
		filter.addAction(MdxRecorder.ACTION_END_RECORD);
		registerReceiver(mRecordReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing the pending tick first keeps repeated start commands from running parallel
		// chains. Each start command pings at once.
		mHandler.removeCallbacks(mPing);
		mHandler.post(mPing);
		// START_STICKY asks the system to recreate the service after it is killed. onStartCommand
		// may then get a null intent, which this method never reads.
		return START_STICKY;
	}

	private void ping() {
		String target = new IpGenerator(getApplicationContext()).getIp();
		long start = System.currentTimeMillis();
		// Stays -1 when connecting fails, so a failed ping is still stored. For example, a connect
		// timeout gives response_code -1 and a latency of about 60000.
		int code = -1;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(target + "/").openConnection();
			connection.setConnectTimeout((int) Time.ONE_MINUTE.MILLISECOND);
			connection.setReadTimeout((int) Time.ONE_MINUTE.MILLISECOND);
			code = connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			Log.d(TAG, "ping failed: " + e);
		}
		try {
			JSONObject report = new JSONObject();
			report.put("target", target);
			report.put("response_code", code);
			report.put("latency", System.currentTimeMillis() - start);
			MdxDbHelper.getHelper(getApplicationContext()).insertJson(report.toString(), Mdx.State.PING_STATE);
		} catch (JSONException e) {
			Log.e(TAG, "ping report", e);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the chain before unregistering. A ping thread that is already running still stores
		// its report.
		mHandler.removeCallbacks(mPing);
		unregisterReceiver(mRecordReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
