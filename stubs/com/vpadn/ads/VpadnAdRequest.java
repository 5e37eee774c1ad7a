// Stand-in for com.vpadn.ads.VpadnAdRequest of the Vpon ad SDK; the app uses only its error codes.
package com.vpadn.ads;

public class VpadnAdRequest {

	public enum VpadnErrorCode {
		// The ad service had no ad to serve.
		NO_FILL
	}
}
