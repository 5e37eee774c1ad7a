// Stand-in for com.vpadn.ads.VpadnBanner of the Vpon ad SDK (an ad service, so a plain stand-in): a banner
// view for XML layouts that asks for an ad once it is on screen, is served none, and tells its listener
// onVpadnFailedToReceiveAd with NO_FILL.
package com.vpadn.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VpadnBanner extends FrameLayout implements VpadnAd {

	private VpadnAdListener adListener;

	public VpadnBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(VpadnAdListener listener) {
		adListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null)
					adListener.onVpadnFailedToReceiveAd(VpadnBanner.this, VpadnAdRequest.VpadnErrorCode.NO_FILL);
			}
		});
	}
}
