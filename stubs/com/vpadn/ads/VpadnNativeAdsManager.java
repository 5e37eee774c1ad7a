// Stand-in for com.vpadn.ads.VpadnNativeAdsManager of the Vpon ad SDK (an ad service, so a plain
// stand-in): loading is served no ad, so the listener hears onVpadnFailedToReceiveAds(NO_FILL) and
// there is never a next native ad.
package com.vpadn.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class VpadnNativeAdsManager {

	public interface Listener {
		void onVpadnReceiveAds();

		void onVpadnFailedToReceiveAds(VpadnAdRequest.VpadnErrorCode errorCode);
	}

	// The ads served and not yet handed out; the stand-in service serves none.
	private final LinkedList<VpadnNativeAd> ads = new LinkedList<VpadnNativeAd>();
	private Listener listener;

	public VpadnNativeAdsManager(Activity activity, String adId, int adCount) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void loadAds() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onVpadnFailedToReceiveAds(VpadnAdRequest.VpadnErrorCode.NO_FILL);
			}
		});
	}

	public VpadnNativeAd nextNativeAd() {
		return ads.poll();
	}
}
