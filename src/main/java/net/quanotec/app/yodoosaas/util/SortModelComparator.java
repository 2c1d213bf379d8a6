/*
 * Orders SortModel entries by their sort-letter string for an A-to-Z index.
 */
package net.quanotec.app.yodoosaas.util;

import java.util.Comparator;

import net.quanotec.app.yodoosaas.entity.SortModel;

public class SortModelComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		// Only SortModel works here; any other object throws ClassCastException.
		return compareSortLetters((SortModel) arg0, (SortModel) arg1);
	}

	/**
	 * "#" always sorts after letters; when both sides are "#", they compare as
	 * equal.
	 */
	public int compareSortLetters(SortModel o1, SortModel o2) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		if (o2.getSortLetters().equals("#")) {
			return o1.getSortLetters().equals("#") ? 0 : -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			// String.compareTo is case-sensitive, so "B" sorts before "a".
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
