// Stand-in for com.facebook.Request of the Facebook SDK 3 (a sign-in service, so a plain stand-in).
// The "me" request answers the user the stand-in Session signed in; the "my friends" request answers
// that user's friends (ids from fb.user.friends, names from fb.friend.<id>.name or "Friend <id>").
// Callbacks run on the main thread; a session that is not open gets null, as a failed request would.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback userListCallback;

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback userListCallback) {
		this.session = session;
		this.userCallback = userCallback;
		this.userListCallback = userListCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean open = session != null && session.isOpened();
				Response response = new Response();
				if (userCallback != null) {
					userCallback.onCompleted(open ? new User(session.getUser()) : null, response);
				}
				if (userListCallback != null) {
					List<GraphUser> friends = null;
					if (open) {
						friends = new ArrayList<GraphUser>();
						for (String id : session.getFriendIds()) {
							Map<String, Object> fields = new HashMap<String, Object>();
							fields.put("id", id);
							fields.put("name", System.getProperty("fb.friend." + id + ".name", "Friend " + id));
							friends.add(new User(fields));
						}
					}
					userListCallback.onCompleted(friends, response);
				}
			}
		});
	}

	private static class User implements GraphUser {

		private final Map<String, Object> fields;

		User(Map<String, Object> fields) {
			this.fields = Collections.unmodifiableMap(new HashMap<String, Object>(fields));
		}

		@Override
		public String getId() {
			return (String) fields.get("id");
		}

		@Override
		public String getName() {
			return (String) fields.get("name");
		}

		@Override
		public String getBirthday() {
			return (String) fields.get("birthday");
		}

		@Override
		public Map<String, Object> asMap() {
			return fields;
		}
	}
}
