package net.quanotec.app.yodoosaas.view;

import android.view.View;

/**
 * Pairs a view with a position so views can be sorted by it.
 */
public class SortableView implements Comparable {

	public View view;
	public float position;

	@Override
	public int compareTo(Object another) {
		SortableView sortableView = (SortableView) another;
		return compareByPosition(sortableView);
	}

	/**
	 * Larger positions sort first. Equal positions never return 0, so the order of ties is not
	 * stable.
	 */
	public int compareByPosition(SortableView other) {
		if (this.position - other.position < 0) {
			return 1;
		}
		return -1;
	}
}
