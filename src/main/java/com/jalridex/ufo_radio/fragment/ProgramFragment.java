/*
 * Shows a week of programme pages in a ViewPager and labels three buttons with the previous,
 * current and next weekday, where page 0 is Monday and page 6 is Sunday. The start page comes from
 * the clock in GMT+8, and the broadcast day rolls over at 6 a.m. rather than at midnight. The prev
 * and next buttons move the pager by one page. A page-change listener records the selected page
 * and relabels the buttons only once scrolling has settled. Button and text sizes are scaled
 * through OlisNumber.
 */
package com.jalridex.ufo_radio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.adapter.ProgramFragmentPagerAdapter;

import java.util.Calendar;

public class ProgramFragment extends Fragment{
	
	public ViewPager programViewPager;
	
	private Button now_day_btn,prev_day_btn,next_day_btn;
	/**
	 * Last page reported by onPageSelected; it is read when the scroll state becomes idle, so the
	 * labels change only after a swipe or animated move has finished.
	 */
	private int CurrentPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.program_layout, container, false);
		
		programViewPager=(ViewPager) view.findViewById(R.id.programPager);
		
		prev_day_btn = (Button) view.findViewById(R.id.pre_day_btn);
		now_day_btn = (Button) view.findViewById(R.id.now_day_btn);
		next_day_btn = (Button) view.findViewById(R.id.next_day_btn); 
		
		prev_day_btn.getLayoutParams().width=OlisNumber.getPX(100);
		prev_day_btn.getLayoutParams().height=OlisNumber.getPX(70);
		prev_day_btn.setTextSize(OlisNumber.getSP(27));
		
		next_day_btn.getLayoutParams().width=OlisNumber.getPX(100);
		next_day_btn.getLayoutParams().height=OlisNumber.getPX(70);
		next_day_btn.setTextSize(OlisNumber.getSP(27));
		
		// The now-day button gets fresh RelativeLayout params, centred at the bottom with a bottom
		// margin, which replace whatever the layout file gave it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.width=OlisNumber.getPX(130);
		lp.height=OlisNumber.getPX(80);
		lp.setMargins(0, 0, 0, OlisNumber.getPX(30));
		now_day_btn.setLayoutParams(lp);
		now_day_btn.setTextSize(OlisNumber.getSP(33));
		
		// The adapter is set before setViewPager so that the page it selects exists on the pager.
		programViewPager.setAdapter( new ProgramFragmentPagerAdapter( getChildFragmentManager()) );
		setViewPager();
		setClickEvent();
		
		return view;
	}
	

	private void setClickEvent() {
		prev_day_btn.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				// On page 0 the prev button is hidden by setDateText, so this normally runs only
				// from pages 1 to 6.
				programViewPager.setCurrentItem(programViewPager.getCurrentItem()-1, true);
			}
			
		});
		
		next_day_btn.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {				
				programViewPager.setCurrentItem(programViewPager.getCurrentItem()+1, true);
			}
			
		});
		
	}


	private void setViewPager(){
		// Calendar numbers Sunday as 1 through Saturday as 7; this maps them to Monday = 0 through
		// Sunday = 6, e.g. Wednesday (4) becomes 4 - 2 = 2 and Sunday becomes 6.
		Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8:00"));  
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		if( dayOfWeek == Calendar.SUNDAY)
			dayOfWeek = 6;
		else
			dayOfWeek = dayOfWeek - 2 ;
		
		// Before 06:00 the previous day's page is used, wrapping Monday back to Sunday: Monday
		// 03:00 gives 0, then -1, then 6.
		if( cal.get(Calendar.HOUR_OF_DAY) < 6){ // 早上6點前還是用昨天時間
			dayOfWeek --;
			if( dayOfWeek < 0)
				dayOfWeek = 6;
		}
		
		programViewPager.setCurrentItem( dayOfWeek );
		// With pages 0 to 6, a limit of 6 keeps every page other than the current one alive.
		programViewPager.setOffscreenPageLimit(6);

		// The listener is attached only after setCurrentItem, so no callback labels the first
		// page; setDateText and CurrentPosition are set here instead.
		setDateText(dayOfWeek);
		CurrentPosition = dayOfWeek;
		
		programViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				CurrentPosition = position;	
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if(state == ViewPager.SCROLL_STATE_IDLE){
					setDateText(CurrentPosition);				
				}	
			}
		});
		
	}
	
	/**
	 * Sets the button texts for pages 0 (Monday) to 6 (Sunday); the first page hides prev, the
	 * last hides next, and any other position leaves the buttons unchanged.
	 */
	private void setDateText(int position){
		if( position == 0  ){
			
		    prev_day_btn.setVisibility(View.INVISIBLE);
		    next_day_btn.setVisibility(View.VISIBLE);
		    
			 now_day_btn.setText(" (週一) ");
			 next_day_btn.setText("週二 ");
			 
		}else if( position == 1){
			prev_day_btn.setVisibility(View.VISIBLE);
		    next_day_btn.setVisibility(View.VISIBLE);
			 
		       prev_day_btn.setText(" 週一");			 
		       now_day_btn.setText(" (週二) ");
			 next_day_btn.setText("週三 ");
			
		}else if( position == 2){
			prev_day_btn.setVisibility(View.VISIBLE);
		    next_day_btn.setVisibility(View.VISIBLE);
			
				 prev_day_btn.setText(" 週二");
				now_day_btn.setText(" (週三) ");
			 next_day_btn.setText("週四 ");
			
		}else if( position == 3){	
			prev_day_btn.setVisibility(View.VISIBLE);
		    next_day_btn.setVisibility(View.VISIBLE);
		    
				 prev_day_btn.setText(" 週三");
				now_day_btn.setText(" (週四) ");
			 next_day_btn.setText("週五 ");
			
		}else if( position == 4 ){
			prev_day_btn.setVisibility(View.VISIBLE);
		    next_day_btn.setVisibility(View.VISIBLE);
		    
			 prev_day_btn.setText(" 週四");
			 now_day_btn.setText(" (週五) ");
			 next_day_btn.setText("週六 ");
			
		}else if( position == 5 ){	
			prev_day_btn.setVisibility(View.VISIBLE);
		    next_day_btn.setVisibility(View.VISIBLE);
		    
				 prev_day_btn.setText(" 週五");
				 now_day_btn.setText(" (週六) ");
			 next_day_btn.setText("週日 ");
			 
		}else if( position == 6 ){	
					prev_day_btn.setVisibility(View.VISIBLE);
					next_day_btn.setVisibility(View.INVISIBLE);
			    
					 prev_day_btn.setText(" 週六");
					 now_day_btn.setText(" (週日) ");
					
				}
		
	}
	
	
}
