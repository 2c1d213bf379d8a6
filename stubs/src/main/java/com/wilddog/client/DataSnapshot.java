// Stand-in for the Wilddog realtime database client's DataSnapshot (com.wilddog.client): a copy of
// the value at one path, taken when the listener was called.
package com.wilddog.client;

import java.util.Map;

public class DataSnapshot {

	private final String key;
	/** A Map (String to value) for a node with children, a plain value for a leaf, or null. */
	private final Object value;

	DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	/** A Map of the children (each a Map or a plain value), the plain value, or null. */
	public Object getValue() {
		return ValueTree.copy(value);
	}

	/** The export format carries no priorities here, so it is the same as getValue(). */
	public Object getValue(boolean useExportFormat) {
		return getValue();
	}

	/** path may hold several segments separated by '/'; a missing child has a null value. */
	public DataSnapshot child(String path) {
		Object current = value;
		String name = key;
		for (String segment : ValueTree.normalize(path).split("/")) {
			if (segment.isEmpty()) {
				continue;
			}
			name = segment;
			current = current instanceof Map ? ((Map<?, ?>) current).get(segment) : null;
		}
		return new DataSnapshot(name, current);
	}

	public long getChildrenCount() {
		return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
	}

	@Override
	public String toString() {
		return "DataSnapshot { key = " + key + ", value = " + value + " }";
	}
}
