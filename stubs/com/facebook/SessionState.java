// Stand-in for com.facebook.SessionState of the Facebook SDK 3: the states a stand-in Session reports
// to its StatusCallbacks.
package com.facebook;

public enum SessionState {
	OPENED, OPENED_TOKEN_UPDATED
}
