package com.jalridex.ufo_radio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;

/**
 * One-button notice dialog. The caller sets the message; confirm_btn only closes it.
 */
public class AlertDialog extends Dialog {

	public TextView message;
	public Button confirm_btn;

	public AlertDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// The title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);

		message = (TextView) findViewById(R.id.message);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);

		message.setPadding(OlisNumber.getRPX(30), OlisNumber.getRPX(40), OlisNumber.getRPX(30), OlisNumber.getRPX(20));
		message.setTextSize(OlisNumber.getRSP(36));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OlisNumber.getRPX(230), OlisNumber.getRPX(100));
		lp.setMargins(OlisNumber.getRPX(20), OlisNumber.getRPX(20), OlisNumber.getRPX(20), OlisNumber.getRPX(20));
		confirm_btn.setLayoutParams(lp);
		confirm_btn.setTextSize(OlisNumber.getRSP(36));

		// Callers never wire the button, so it closes the dialog itself.
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
