// Stand-in for the TouchGallery library's ru.truba.touchgallery.GalleryWidget.GalleryViewPager: the
// pager of a picture gallery. Its pages (see b_2) are TouchImageViews, and a zoomed picture that can
// still move sideways keeps the drag from the pager, which ViewPager asks of its pages itself.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
