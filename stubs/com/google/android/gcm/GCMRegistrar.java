// Stand-in for com.google.android.gcm.GCMRegistrar of the GCM client library (a push service, so a plain
// stand-in): register makes a registration id, remembers it for getRegistrationId, and hands it to the
// app's <package>.GCMIntentService as a REGISTRATION intent with the extra "registration_id", as the
// push service's answer would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	// "" when the app is not registered.
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString().replace("-", "");
		setRegistrationId(context, regId);

		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
