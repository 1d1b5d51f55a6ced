/*
 * Serves a pager with fragments in the order they were added: getItem returns the one at the given
 * position and getCount returns how many were added.
 */
package com.dalvoto.fanxi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按添加顺序排列的 Fragment 页。
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	public ViewPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Adding a fragment does not call notifyDataSetChanged, so the pager only learns of the new
	 * page when told elsewhere.
	 */
	public void addFragment(Fragment fragment) {
		mFragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
