// Stand-in for com.facebook.Session of the Facebook SDK 3 (a sign-in service, so a plain stand-in).
// Opening a session signs in, with no login screen, the user named by the system properties
// fb.user.id, fb.user.name, fb.user.gender, fb.user.birthday (MM/dd/yyyy; shown only once the permission
// user_birthday is granted) and fb.user.friends (comma-separated ids), and reports OPENED to the callback
// on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {

		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}
	}

	private static volatile Session activeSession;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();

	private SessionState state;
	private String accessToken;
	private Map<String, Object> user;
	private List<String> friendIds;

	// A new session is created, not open; no token is cached here.
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	// Sign-in needs no login screen here, so allowLoginUI changes nothing. No permission is asked for.
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		activeSession = session;
		session.addCallback(callback);
		session.open();
		return session;
	}

	// Opens this session, granting the request's permissions, and reports to the request's callback.
	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		permissions.addAll(request.permissions);
		open();
	}

	private void open() {
		user = new HashMap<String, Object>();
		user.put("id", System.getProperty("fb.user.id", "100000000000001"));
		user.put("name", System.getProperty("fb.user.name", "Stand-in User"));
		user.put("gender", System.getProperty("fb.user.gender", "male"));
		user.put("birthday", System.getProperty("fb.user.birthday", "01/01/1990"));

		friendIds = new ArrayList<String>();
		for (String id : System.getProperty("fb.user.friends", "100000000000002,100000000000003").split(",")) {
			if (id.trim().length() > 0)
				friendIds.add(id.trim());
		}

		accessToken = UUID.randomUUID().toString().replace("-", "");
		setState(SessionState.OPENED);
	}

	private void setState(final SessionState newState) {
		state = newState;
		final List<StatusCallback> toCall;
		synchronized (callbacks) {
			toCall = new ArrayList<StatusCallback>(callbacks);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : toCall)
					callback.call(Session.this, newState, null);
			}
		});
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void addCallback(StatusCallback callback) {
		if (callback == null)
			return;
		synchronized (callbacks) {
			if (!callbacks.contains(callback))
				callbacks.add(callback);
		}
	}

	// The permissions are granted at once; the callbacks hear OPENED_TOKEN_UPDATED.
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened())
			return;
		for (String permission : request.permissions) {
			if (!permissions.contains(permission))
				permissions.add(permission);
		}
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	// No login activity is ever started, so no result belongs to the session.
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	// The signed-in user's fields (id, name, gender, and birthday once user_birthday is granted), null before opening.
	Map<String, Object> getUser() {
		if (user == null || permissions.contains("user_birthday"))
			return user;
		Map<String, Object> fields = new HashMap<String, Object>(user);
		fields.remove("birthday");
		return fields;
	}

	List<String> getFriendIds() {
		return friendIds;
	}
}
