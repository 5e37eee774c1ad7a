// Stand-in for com.facebook.FacebookException of the Facebook SDK 3: the error a WebDialog hands to its
// OnCompleteListener.
package com.facebook;

public class FacebookException extends RuntimeException {
}
