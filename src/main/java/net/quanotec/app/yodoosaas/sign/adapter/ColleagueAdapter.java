/*
 * Pages a fixed list of prebuilt views through a CustomViewPager, returning each View itself as
 * its page key so isViewFromObject can match pages by identity. After notifyDataSetChanged,
 * getItemPosition reports every current page as gone once, so the pager rebuilds them all. No page
 * state is saved or restored.
 */
package net.quanotec.app.yodoosaas.sign.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.quanotec.app.yodoosaas.view.CustomViewPager;

public class ColleagueAdapter extends PagerAdapter {
	private List<View> views;
	/**
	 * Number of getItemPosition calls still due to answer POSITION_NONE; notifyDataSetChanged sets
	 * it to the page count.
	 */
	private int pendingInvalidations = 0;

	public ColleagueAdapter(List<View> views) {
		this.views = views;
	}
    @Override
    public void notifyDataSetChanged() {
        // The counter is set before super runs, since the pager queries getItemPosition during
        // that notification. With 3 pages, the next 3 calls return POSITION_NONE and later calls
        // fall back to the default answer.
        pendingInvalidations = getCount();
        super.notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 数据刷新后，每页返回一次 POSITION_NONE 以便重建页面
	@Override
	public int getItemPosition(Object object) {
        if (pendingInvalidations > 0) {
            pendingInvalidations--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
		
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// When the pager has a parent, the page view is first removed from the pager so that
		// addView below never receives a child that is already attached.
		if( ((ViewGroup)container.getParent())!=null){
			((CustomViewPager)container).removeView(views.get(position));
		}
		
		((CustomViewPager)container).addView(views.get(position), 0);
		
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
