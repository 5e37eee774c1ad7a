// Stand-in for com.facebook.FacebookOperationCanceledException of the Facebook SDK 3: the error of a
// dialog the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
