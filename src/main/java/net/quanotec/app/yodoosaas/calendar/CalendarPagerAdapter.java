/*
 * Feeds a ViewPager with month grids. Each page is a GridView built by
 * ScheduleActivity.createGridView for its position. The page currently shown is reported back to
 * the activity together with its CalendarAdapter.
 */
package net.quanotec.app.yodoosaas.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import net.quanotec.app.yodoosaas.activity.ScheduleActivity;

public class CalendarPagerAdapter extends PagerAdapter {

	private ScheduleActivity activity;

	public CalendarPagerAdapter(ScheduleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		GridView grid = (GridView) object;
		activity.setCurrentGridView(grid);
		activity.setGridAdapter((CalendarAdapter) grid.getAdapter());
	}

	@Override
	public int getCount() {
		// A fixed count of 1000 pages; how a position maps to a month is left to createGridView.
		return 1000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView grid = activity.createGridView(position);
		// The page position doubles as the grid's view id.
		grid.setId(position);
		container.addView(grid);
		return grid;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged
		// is called.
		return POSITION_NONE;
	}
}
