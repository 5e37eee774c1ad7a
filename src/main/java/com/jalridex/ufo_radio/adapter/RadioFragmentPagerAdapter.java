package com.jalridex.ufo_radio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalridex.ufo_radio.fragment.NewsFragment;
import com.jalridex.ufo_radio.fragment.ProgramNewsFragment;

/**
 * Page 0 is the news feed, page 1 the news and messages of the programme on air.
 */
public class RadioFragmentPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 2;

	public RadioFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return (position == 0) ? new NewsFragment() : ProgramNewsFragment.create(position);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
