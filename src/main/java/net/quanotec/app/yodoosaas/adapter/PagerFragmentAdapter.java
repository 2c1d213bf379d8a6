/*
 * Feeds a ViewPager one StartPageFragment per tab-type entry; setTabTypes must run before the
 * pager asks for a count, since getCount reads the array directly.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.quanotec.app.yodoosaas.fragment.StartPageFragment;

public class PagerFragmentAdapter extends FragmentPagerAdapter {

	private int[] tabTypes;

	public PagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setTabTypes(int[] tabTypes) {
		this.tabTypes = tabTypes;
	}

	@Override
	public int getCount() {
		return tabTypes.length;
	}

	@Override
	public Fragment getItem(int position) {
		// With three tab types, only position 2 gets showBtn set to true.
		boolean showBtn = position == getCount() - 1;
		return StartPageFragment.newInstance(tabTypes[position], showBtn);
	}

}
