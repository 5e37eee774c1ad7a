package com.jalridex.ufo_radio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;

/**
 * List of fan pages: up to five rows with a divider before each row after the first. The caller
 * shows the rows it fills and wires them; rows 1-4 start visible, row 5 and the dividers start
 * hidden. A tap outside the list closes the dialog.
 */
public class FBFansDialog extends Dialog {

	public RelativeLayout fans1_rl, fans2_rl, fans3_rl, fans4_rl, fans5_rl;
	public TextView fans1_tv, fans2_tv, fans3_tv, fans4_tv, fans5_tv;
	public View divide1, divide2, divide3, divide4;

	public FBFansDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// The title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_fans_dialog);

		fans1_rl = (RelativeLayout) findViewById(R.id.fans1_rl);
		fans2_rl = (RelativeLayout) findViewById(R.id.fans2_rl);
		fans3_rl = (RelativeLayout) findViewById(R.id.fans3_rl);
		fans4_rl = (RelativeLayout) findViewById(R.id.fans4_rl);
		fans5_rl = (RelativeLayout) findViewById(R.id.fans5_rl);
		fans1_tv = (TextView) findViewById(R.id.fans1_tv);
		fans2_tv = (TextView) findViewById(R.id.fans2_tv);
		fans3_tv = (TextView) findViewById(R.id.fans3_tv);
		fans4_tv = (TextView) findViewById(R.id.fans4_tv);
		fans5_tv = (TextView) findViewById(R.id.fans5_tv);
		divide1 = findViewById(R.id.divide1);
		divide2 = findViewById(R.id.divide2);
		divide3 = findViewById(R.id.divide3);
		divide4 = findViewById(R.id.divide4);

		findViewById(R.id.fb_fans_rl).setPadding(OlisNumber.getRPX(40), 0, OlisNumber.getRPX(40), 0);
		RelativeLayout[] rows = { fans1_rl, fans2_rl, fans3_rl, fans4_rl, fans5_rl };
		TextView[] names = { fans1_tv, fans2_tv, fans3_tv, fans4_tv, fans5_tv };
		for (int i = 0; i < rows.length; i++) {
			rows[i].getLayoutParams().height = OlisNumber.getRPX(100);
			names[i].setPadding(OlisNumber.getRPX(30), 0, OlisNumber.getRPX(30), 0);
			names[i].setTextSize(OlisNumber.getRSP(34));
		}
		View[] dividers = { divide1, divide2, divide3, divide4 };
		for (View divider : dividers) {
			divider.getLayoutParams().height = OlisNumber.getRPX(1);
			// The caller hides only rows 1-4 and only ever shows the dividers, so row 5 and the
			// dividers start hidden here.
			divider.setVisibility(View.GONE);
		}
		fans5_rl.setVisibility(View.GONE);

		findViewById(R.id.fb_fans_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
