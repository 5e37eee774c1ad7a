// Stand-in for com.vpadn.ads.VpadnNativeAd of the Vpon ad SDK: one native ad (texts, icon, click-through
// link) for the app to lay out. The stand-in VpadnNativeAdsManager serves none.
package com.vpadn.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class VpadnNativeAd {

	public static class Image {

		private final String url;

		Image(String url) {
			this.url = url;
		}
	}

	private final String title;
	private final String body;
	private final String callToAction;
	private final Image icon;
	private final String clickUrl;

	VpadnNativeAd(String title, String body, String callToAction, Image icon, String clickUrl) {
		this.title = title;
		this.body = body;
		this.callToAction = callToAction;
		this.icon = icon;
		this.clickUrl = clickUrl;
	}

	public String getAdTitle() {
		return title;
	}

	public String getAdBody() {
		return body;
	}

	public String getAdCallToAction() {
		return callToAction;
	}

	public Image getAdIcon() {
		return icon;
	}

	// Fetches the image off the main thread and sets it on the view.
	public static void downloadAndDisplayImage(final Image image, final ImageView imageView) {
		if (image == null || imageView == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(image.url).openStream();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// A click on any of the given views opens the ad's link.
	public void registerViewForInteraction(View container, List<View> clickableViews) {
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(intent);
			}
		};
		for (View view : clickableViews)
			view.setOnClickListener(open);
	}
}
