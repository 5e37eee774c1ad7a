// Stand-in for com.facebook.widget.WebDialog of the Facebook SDK 3 (a sign-in service's web UI, so a
// plain stand-in): there is no web page to show, so show() completes at once with success, handing the
// listener the new request id (Requests dialog, key "request") or post id (Feed dialog, key "post_id").
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.Random;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static final Random random = new Random();

	private final String resultKey;
	private final String resultValue;
	private final OnCompleteListener listener;

	private WebDialog(String resultKey, String resultValue, OnCompleteListener listener) {
		this.resultKey = resultKey;
		this.resultValue = resultValue;
		this.listener = listener;
	}

	public void show() {
		Bundle values = new Bundle();
		values.putString(resultKey, resultValue);
		if (listener != null)
			listener.onComplete(values, null);
	}

	private static String newId() {
		return String.valueOf(100000000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000000L);
	}

	public static class RequestsDialogBuilder {

		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog("request", newId(), listener);
		}
	}

	public static class FeedDialogBuilder {

		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog("post_id", newId(), listener);
		}
	}
}
