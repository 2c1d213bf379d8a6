/*
 * Orders CitySortModel entries by their spell-head string for an A-to-Z index.
 */
package net.quanotec.app.yodoosaas.util;

import java.util.Comparator;

import net.quanotec.app.yodoosaas.entity.CitySortModel;

public class CitySortComparator implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		// Only CitySortModel works here; any other object throws ClassCastException.
		return compareSpellHead((CitySortModel) arg0, (CitySortModel) arg1);
	}

	/**
	 * "#" always sorts after letters; when both sides are "#", they compare as
	 * equal.
	 */
	public int compareSpellHead(CitySortModel o1, CitySortModel o2) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		if (o2.getSpellHead().equals("#")) {
			return o1.getSpellHead().equals("#") ? 0 : -1;
		} else if (o1.getSpellHead().equals("#")) {
			return 1;
		} else {
			// String.compareTo is case-sensitive, so "B" sorts before "a".
			return o1.getSpellHead().compareTo(o2.getSpellHead());
		}
	}
}
