package com.jalridex.ufo_radio.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.WebViewDialog;
import com.jalridex.ufo_radio.imageService.ImageTools;
import com.jalridex.ufo_radio.myClass.Advertisement_class;

/**
 * Shows one advertisement: its image, its header and content, and a close button. Tapping the
 * image opens the advertisement's link, when it has one, in a WebViewDialog.
 */
public class AdvertisementDialog extends Dialog {

	private ImageView advertisement_image;
	private Button close_btn;
	private TextView content;

	public AdvertisementDialog(final FragmentActivity activity, final Advertisement_class ad) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		// The title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advertisement_layout);

		advertisement_image = (ImageView) findViewById(R.id.advertisement_image);
		close_btn = (Button) findViewById(R.id.close_btn);
		content = (TextView) findViewById(R.id.content);

		advertisement_image.getLayoutParams().width = OlisNumber.getRPX(560);
		advertisement_image.getLayoutParams().height = OlisNumber.getRPX(560);
		close_btn.getLayoutParams().width = OlisNumber.getRPX(70);
		close_btn.getLayoutParams().height = OlisNumber.getRPX(70);
		close_btn.setTextSize(OlisNumber.getRSP(30));
		content.setPadding(OlisNumber.getRPX(20), OlisNumber.getRPX(20), OlisNumber.getRPX(20), OlisNumber.getRPX(20));
		content.setTextSize(OlisNumber.getRSP(30));

		// The popup has an empty header and content, so the text area is shown only when there is
		// text.
		String header = ad.header == null ? "" : ad.header;
		String text = ad.content == null ? "" : ad.content;
		if (header.equals("") && text.equals("")) {
			content.setVisibility(View.GONE);
		} else {
			content.setText(header.equals("") ? text : text.equals("") ? header : header + "\n" + text);
		}

		// The placeholder from the layout stays until the image arrives.
		if (ad.image_name != null && !ad.image_name.equals(""))
			ImageTools.LoadImage(advertisement_image, 0, 0, ad.image_name);

		advertisement_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad.link != null && !ad.link.equals("")) {
					WebViewDialog.showInstance(activity, Color.BLACK, ad.link);
					dismiss();
				}
			}
		});
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
