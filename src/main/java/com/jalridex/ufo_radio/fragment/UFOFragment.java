package com.jalridex.ufo_radio.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jalridex.ufo_radio.MainActivity;
import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.SQLite.SQLiteTool;
import com.jalridex.ufo_radio.dialog.ConfirmDialog;
import com.jalridex.ufo_radio.imageService.ImageTools;

/**
 * The UFO tab (page 0): the station image kept in ufo_info and a button to the station's fan page.
 */
public class UFOFragment extends Fragment {

	private ImageView ufo_image;
	private Button ufo_fans_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ufo_layout, container, false);
		ufo_image = (ImageView) view.findViewById(R.id.ufo_image);
		ufo_fans_btn = (Button) view.findViewById(R.id.ufo_fans_btn);

		ufo_fans_btn.getLayoutParams().width = OlisNumber.getPX(400);
		ufo_fans_btn.getLayoutParams().height = OlisNumber.getPX(100);
		ufo_fans_btn.setTextSize(OlisNumber.getSP(36));

		// The layout's placeholder stays until the synced image arrives; an empty name loads
		// nothing.
		String image_name = getUFOInfo("image_name");
		if (!image_name.equals(""))
			ImageTools.LoadImage(ufo_image, 0, 0, image_name);

		ufo_fans_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String url = getUFOInfo("fb_fans_link");
				final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
				confirmDialog.message.setText("您確定要到飛碟聯播網粉絲團?");
				confirmDialog.confirm_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity) getActivity()).goFBPage(url);
						confirmDialog.dismiss();
					}
				});
				confirmDialog.show();
			}
		});
		return view;
	}

	/**
	 * Reads one column of the single ufo_info row; "" when there is no row or no value.
	 */
	private String getUFOInfo(String column) {
		SQLiteTool sqliteTool = new SQLiteTool(getActivity(), false);
		Cursor c = sqliteTool.select("ufo_info", column, null, null, null, null, null);
		String value = "";
		if (c.moveToFirst() && c.getString(0) != null) {
			value = c.getString(0);
		}
		c.close();
		sqliteTool.close();
		return value;
	}
}
