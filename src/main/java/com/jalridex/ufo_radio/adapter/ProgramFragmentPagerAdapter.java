package com.jalridex.ufo_radio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalridex.ufo_radio.fragment.ProgramDayFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The schedule of the current broadcast week: pages 0..6 are Monday..Sunday. A broadcast day runs
 * from 06:00 to 06:00 of the next day, in GMT+8 like GlobeTimeService, so before 06:00 the day
 * before is still on air.
 */
public class ProgramFragmentPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 7;
	private static final int DAY_BEGIN_HOUR = 6;

	private String[] dates = new String[PAGE_COUNT];

	public ProgramFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
		Calendar cal = Calendar.getInstance(timeZone);
		cal.add(Calendar.HOUR_OF_DAY, -DAY_BEGIN_HOUR);
		// Calendar counts SUNDAY=1 to SATURDAY=7; this is the number of days since Monday.
		cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(timeZone);
		for (int i = 0; i < PAGE_COUNT; i++) {
			dates[i] = sdf.format(cal.getTime());
			cal.add(Calendar.DATE, 1);
		}
	}

	@Override
	public Fragment getItem(int position) {
		return ProgramDayFragment.create(dates[position]);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
