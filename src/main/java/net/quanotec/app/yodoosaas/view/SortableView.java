/*
 * Pairs a view with a float position so that lists of them sort with the larger positions first.
 */
package net.quanotec.app.yodoosaas.view;

import android.view.View;

public class SortableView implements Comparable {

	public View view;
	public float position;

	@Override
	public int compareTo(Object another) {
		// Any argument that is not a SortableView throws ClassCastException.
		SortableView sortableView = (SortableView) another;
		return compareByPosition(sortableView);
	}

	/**
	 * Larger positions sort first. Equal positions return 0.
	 */
	public int compareByPosition(SortableView other) {
		// Example: this at 1 and other at 3 gives Float.compare(3, 1) = 1, so this sorts after
		// other.
		return Float.compare(other.position, this.position);
	}
}
