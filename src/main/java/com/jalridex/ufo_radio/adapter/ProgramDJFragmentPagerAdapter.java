package com.jalridex.ufo_radio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalridex.ufo_radio.fragment.DJFragment;
import com.jalridex.ufo_radio.fragment.ProgramFragment;

/**
 * Page 0 is the programme schedule, page 1 the DJs, as the sub-tab buttons of Program_DJ_Fragment
 * select them.
 */
public class ProgramDJFragmentPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 2;

	public ProgramDJFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return (position == 0) ? new ProgramFragment() : new DJFragment();
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
