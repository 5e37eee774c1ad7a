// Stand-in for com.google.android.gcm.GCMBaseIntentService of the GCM client library: the base of the
// app's push service. It dispatches REGISTRATION intents to onRegistered / onUnregistered / onError and
// RECEIVE intents (pushed messages) to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * The stub ignores senderIds; the library's class keeps them.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		Context context = this;
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			// Every error reaches onError here; the library retries SERVICE_NOT_AVAILABLE with
			// backoff first.
			if (error != null) {
				onError(context, error);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
		} else if (INTENT_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
