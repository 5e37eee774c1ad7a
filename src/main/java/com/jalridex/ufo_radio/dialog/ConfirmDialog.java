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
 * Two-button question dialog. The caller sets the message and wires confirm_btn; cancel_btn and a
 * tap outside the box only close it.
 */
public class ConfirmDialog extends Dialog {

	public TextView message;
	public Button confirm_btn, cancel_btn;

	public ConfirmDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// The title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confrim_dialog);

		message = (TextView) findViewById(R.id.message);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);

		findViewById(R.id.ConfirmDialog).setPadding(OlisNumber.getRPX(40), 0, OlisNumber.getRPX(40), 0);
		message.setPadding(OlisNumber.getRPX(30), OlisNumber.getRPX(40), OlisNumber.getRPX(30), OlisNumber.getRPX(20));
		message.setTextSize(OlisNumber.getRSP(36));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(OlisNumber.getRPX(20), OlisNumber.getRPX(20), OlisNumber.getRPX(20), OlisNumber.getRPX(20));
		findViewById(R.id.tableRow1).setLayoutParams(lp);
		confirm_btn.getLayoutParams().width = OlisNumber.getRPX(230);
		confirm_btn.getLayoutParams().height = OlisNumber.getRPX(100);
		confirm_btn.setTextSize(OlisNumber.getRSP(36));
		cancel_btn.getLayoutParams().width = OlisNumber.getRPX(230);
		cancel_btn.getLayoutParams().height = OlisNumber.getRPX(100);
		cancel_btn.setTextSize(OlisNumber.getRSP(36));

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The root fills the screen around the box, so a tap on it is a tap outside.
		findViewById(R.id.ConfirmDialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
