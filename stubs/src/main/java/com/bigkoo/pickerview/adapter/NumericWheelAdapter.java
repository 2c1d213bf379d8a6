// Stand-in for the Android-PickerView library's com.bigkoo.pickerview.adapter.NumericWheelAdapter:
// the whole numbers from min to max, both included, as a wheel's items.
package com.bigkoo.pickerview.adapter;

public class NumericWheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/** The value at that index, as a number. */
	public Object getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return minValue + index;
		}
		return 0;
	}
}
