// Stand-in for com.google.android.gcm.GCMBroadcastReceiver of the GCM client library: the receiver the
// manifest declares for the push service's REGISTRATION and RECEIVE broadcasts; it hands each one on to
// the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
