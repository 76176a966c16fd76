package com.gallador.mobile.pandumudikpreview.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.util.Commercial;

/**
 * Handles two actions, fetching commercials and counting a click. They run one at a time on the
 * worker thread, in arrival order.
 */
public class CommercialIntentService extends IntentService {

	/**
	 * This is the same string as CityIntentService's fetch action. Both services build intents
	 * with an explicit class, so each receives only its own.
	 */
	private static final String ACTION_FETCH = "com.gallador.mobile.pandumudikpreview.services.action.FETCH";
	private static final String ACTION_COUNT_CLICK_ON_COMMERCIAL = "com.gallador.mobile.pandumudikpreview.services.action.COUNT";
	private static final String TAG = CommercialIntentService.class.getSimpleName();

	private static final String EXTRA_SINCE_ID = "com.gallador.mobile.pandumudikpreview.services.extra.SINCE_ID";
	private static final String EXTRA_COMMERCIAL_ID = "com.gallador.mobile.pandumudikpreview.services.extra.COMMERCIAL_ID";
	private static final String EXTRA_TYPE_BANNER = "com.gallador.mobile.pandumudikpreview.services.extra.TYPE_BANNER";
	private static final String EXTRA_DEVICE_ID = "com.gallador.mobile.pandumudikpreview.services.extra.DEVICE_ID";
	private static final String EXTRA_TYPE = "com.gallador.mobile.pandumudikpreview.services.extra.TYPE";

	/**
	 * Starts this service to perform action fetch commercial. If the service is
	 * already performing a task this action will be queued.
	 * 
	 * @param context
	 * @param sinceId
	 */
	public static void startActionFetchCommercial(Context context, String sinceId) {
		Intent intent = new Intent(context, CommercialIntentService.class);
		intent.setAction(ACTION_FETCH);
		intent.putExtra(EXTRA_SINCE_ID, sinceId);
		context.startService(intent);
	}

	/**
	 * Starts this service to count a click on a commercial and open its page.
	 * If the service is already performing a task this action will be queued.
	 * 
	 * @param context
	 * @param idCommercial
	 * @param typeBanner
	 * @param type
	 */
	public static void startActionCountClickOnCommercial(Context context, String idCommercial, String typeBanner, String type) {
		Intent intent = new Intent(context, CommercialIntentService.class);
		intent.setAction(ACTION_COUNT_CLICK_ON_COMMERCIAL);
		intent.putExtra(EXTRA_COMMERCIAL_ID, idCommercial);
		intent.putExtra(EXTRA_TYPE_BANNER, typeBanner);
		// The device id is read on the caller's thread when the click happens, then carried as an
		// extra.
		intent.putExtra(EXTRA_DEVICE_ID, Session.getInstance(context.getApplicationContext()).getDeviceId());
		intent.putExtra(EXTRA_TYPE, type);
		context.startService(intent);
	}

	public CommercialIntentService() {
		super("CommercialIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_FETCH.equals(action)) {
				final String param1 = intent.getStringExtra(EXTRA_SINCE_ID);
				handleActionFetchCommercial(param1);
			} else if(ACTION_COUNT_CLICK_ON_COMMERCIAL.equals(action)) {
				final String idCommercial = intent.getStringExtra(EXTRA_COMMERCIAL_ID);
				// The extra must be an exact Commercial.Banner constant name. valueOf throws on
				// any other value, including null.
				final Commercial.Banner typeBanner = Commercial.Banner.valueOf(intent.getStringExtra(EXTRA_TYPE_BANNER));
				final String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
				final String type = intent.getStringExtra(EXTRA_TYPE);
				// The click is counted first, on this worker thread, and the page is opened only
				// after that call returns.
				handleActionCountClickOnCommercial(idCommercial, typeBanner, deviceId, type);
				// Only Menu and Top map to a page. Any other banner type leaves url empty.
				String url = "";
				switch (typeBanner) {
				case Menu:
					url = "http://ads-portal.example/menuads/"+idCommercial;
					break;
				case Top:
					url = "http://ads-portal.example/topads/"+idCommercial;
					break;
				default:
					break;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);		
				i.setData(Uri.parse(url));
				// Required because the activity is started from a Service context, not an
				// Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
	}

	/**
	 * Handle action fetch commercial. This is handled by
	 * Commercial.handleCommercial.
	 * @param sinceId
	 */
	private void handleActionFetchCommercial(String sinceId) {
		// sinceId is passed through unchanged, even when null.
		Commercial.handleCommercial(getApplicationContext(), sinceId);		
	}

	/**
	 * Handle action count click on commercial. This is handled by
	 * Commercial.handleCountClickOnCommercial.
	 * @param idCommercial
	 */
	private void handleActionCountClickOnCommercial(String idCommercial, Commercial.Banner typeBanner, String deviceId, String type) {
		Commercial.handleCountClickOnCommercial(getApplicationContext(), idCommercial, typeBanner, deviceId, type);
	}
}
