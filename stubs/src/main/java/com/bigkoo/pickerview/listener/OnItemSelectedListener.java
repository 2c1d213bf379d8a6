// Stand-in for the Android-PickerView library's com.bigkoo.pickerview.listener.OnItemSelectedListener.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {

	/** index: the item the wheel came to rest on. */
	void onItemSelected(int index);
}
