/*
 * Provides two image-button tabs that switch a MyViewPager between page 0 (programmes) and page 1
 * (DJs). Each click selects its page, resets both buttons to their inactive images, and then marks
 * the clicked one active. Button heights are scaled through OlisNumber.
 */
package com.jalridex.ufo_radio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.ViewPager.MyViewPager;
import com.jalridex.ufo_radio.adapter.ProgramDJFragmentPagerAdapter;

public class Program_DJ_Fragment extends Fragment {

	public MyViewPager program_DJ_ViewPager;
	public ImageButton program_btn,
	                         DJ_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.program_dj_layout, container,
				false);
		
		program_btn = (ImageButton) view.findViewById(R.id.program_btn); 
		DJ_btn = (ImageButton) view.findViewById(R.id.dj_btn);
		program_DJ_ViewPager = (MyViewPager) view.findViewById(R.id.program_dj_pager);
		
		view.findViewById(R.id.program_dj_btn_layout).getLayoutParams().height = OlisNumber.getPX(88);
		program_btn.getLayoutParams().height = OlisNumber.getPX(88);
		DJ_btn.getLayoutParams().height = OlisNumber.getPX(88);
		
	    program_DJ_ViewPager
			    .setAdapter(new ProgramDJFragmentPagerAdapter(
						getChildFragmentManager()));
		// The programme tab starts active, which matches the pager's initial page 0.
		program_btn.setImageResource(R.drawable.pnd_subtab_p_active);
		
		setBtnEvent();
		
		return view;
	}
	
	private void setBtnEvent() {
		
		program_btn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				program_DJ_ViewPager.setCurrentItem(0);
				// Both images are reset first, so the active image set on the next line is the one
				// that stays.
				resetBtb();
				program_btn.setImageResource(R.drawable.pnd_subtab_p_active);
			}
		});
		
		DJ_btn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				program_DJ_ViewPager.setCurrentItem(1);
				
				resetBtb();
				DJ_btn.setImageResource(R.drawable.pnd_subtab_d_active);
				
			}
		});
				
	}

	/**
	 * Puts both buttons back on their inactive images; a caller must set the active one
	 * afterwards.
	 */
	public void resetBtb(){
		program_btn.setImageResource(R.drawable.pnd_subtab_p);
		DJ_btn.setImageResource(R.drawable.pnd_subtab_d);	
	}

}
