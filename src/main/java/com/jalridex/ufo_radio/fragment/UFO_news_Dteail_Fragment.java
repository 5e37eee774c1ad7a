package com.jalridex.ufo_radio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridex.ufo_radio.MainActivity;
import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.imageService.ImageTools;

/**
 * Shows one UFO news item taken from the arguments: header, date, the first image, the content
 * and two more images. It puts itself on UFO_News_PopStacker, which the back handling pops.
 */
public class UFO_news_Dteail_Fragment extends Fragment {

	private String strHeader, strDate, strContent, Img1, Img2, Img3;
	private TextView mTxtHeader, mTxtDate, mTxtContent;
	private ImageView mImg1, mImg2, mImg3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list opens a detail only while this stack is empty, and the return button and the
		// back key remove the last entry of it.
		MainActivity.UFO_News_PopStacker.add(this);
		MainActivity.leftToReturn();

		if (this.getArguments() != null) {
			strHeader = this.getArguments().getString("header");
			strDate = this.getArguments().getString("published_date");
			strContent = this.getArguments().getString("content");
			Img1 = this.getArguments().getString("image1_name");
			Img2 = this.getArguments().getString("image2_name");
			Img3 = this.getArguments().getString("image3_name");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ufo_news_detail, container, false);

		mTxtHeader = (TextView) view.findViewById(R.id.ufo_news_detail_header);
		mTxtDate = (TextView) view.findViewById(R.id.ufo_news_detail_pulished_date);
		mTxtContent = (TextView) view.findViewById(R.id.ufo_news_detail_content);
		mImg1 = (ImageView) view.findViewById(R.id.ufo_news_detail_image1_name);
		mImg2 = (ImageView) view.findViewById(R.id.ufo_news_detail_image2_name);
		mImg3 = (ImageView) view.findViewById(R.id.ufo_news_detail_image3_name);

		// padding
		// root
		view.findViewById(R.id.ufo_news_detail_ScrollView).setPadding(OlisNumber.getPX(20), 0, OlisNumber.getPX(20), 0);

		// content
		view.findViewById(R.id.ufo_news_detail_ScrollView_content).setPadding(OlisNumber.getPX(20), OlisNumber.getPX(36),
				OlisNumber.getPX(20), OlisNumber.getPX(36));

		// title and date
		mTxtHeader.setTextSize(OlisNumber.getSP(45));
		mTxtDate.setPadding(0, OlisNumber.getPX(12), 0, OlisNumber.getPX(24));
		mTxtDate.setTextSize(OlisNumber.getSP(30));

		// news content
		mTxtContent.setPadding(0, 0, 0, OlisNumber.getPX(24));
		mTxtContent.setTextSize(OlisNumber.getSP(36));
		mImg1.setPadding(0, 0, 0, OlisNumber.getPX(24));
		mImg2.setPadding(0, 0, 0, OlisNumber.getPX(24));
		mImg3.setPadding(0, 0, 0, OlisNumber.getPX(24));

		mTxtHeader.setText(strHeader);
		mTxtDate.setText(strDate);
		mTxtContent.setText(strContent);
		setImage(mImg1, Img1);
		setImage(mImg2, Img2);
		setImage(mImg3, Img3);

		return view;
	}

	/**
	 * A news item may have fewer than three images; an empty name hides its view.
	 */
	private void setImage(ImageView image, String url) {
		if (url == null || url.equals("") || url.equals("null"))
			image.setVisibility(View.GONE);
		else
			ImageTools.LoadImage(image, 0, 0, url);
	}
}
