// Part of the stand-in for the Wilddog realtime database client: the tree of values of one app
// address, kept in this process, and the value listeners registered on its paths.
package com.wilddog.client;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ValueTree {

	/**
	 * Trees live only in this process's memory, one per host, so nothing is sent to or read from
	 * the Wilddog servers and nothing outlives the process, unlike the client, which syncs with
	 * the server.
	 */
	private static final Map<String, ValueTree> trees = new HashMap<String, ValueTree>();

	/** Nodes are LinkedHashMaps of child name to node or plain value; empty nodes are dropped. */
	private final Map<String, Object> root = new LinkedHashMap<String, Object>();
	private final List<Registration> registrations = new ArrayList<Registration>();
	private Handler mainHandler;

	private static class Registration {
		final String path;
		final ValueEventListener listener;

		Registration(String path, ValueEventListener listener) {
			this.path = path;
			this.listener = listener;
		}
	}

	static synchronized ValueTree forHost(String host) {
		ValueTree tree = trees.get(host);
		if (tree == null) {
			tree = new ValueTree();
			trees.put(host, tree);
		}
		return tree;
	}

	/** Drops leading, trailing and doubled '/'. */
	static String normalize(String path) {
		StringBuilder sb = new StringBuilder();
		for (String segment : path.split("/")) {
			if (segment.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(segment);
		}
		return sb.toString();
	}

	/** A deep copy, so that what a snapshot hands out can't change the tree or later snapshots. */
	@SuppressWarnings("unchecked")
	static Object copy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				copy.put(entry.getKey(), copy(entry.getValue()));
			}
			return copy;
		}
		return value;
	}

	/**
	 * Turns a value being set into tree form: Maps and Lists become nodes (a List's children are
	 * named by their index), empty ones and null become nothing (null).
	 */
	private static Object toNode(Object value) {
		Map<String, Object> node = new LinkedHashMap<String, Object>();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Object child = toNode(entry.getValue());
				if (child != null) {
					node.put(String.valueOf(entry.getKey()), child);
				}
			}
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				Object child = toNode(list.get(i));
				if (child != null) {
					node.put(String.valueOf(i), child);
				}
			}
		} else {
			return value;
		}
		return node.isEmpty() ? null : node;
	}

	private Object get(String path) {
		Object current = root;
		if (path.isEmpty()) {
			return root.isEmpty() ? null : root;
		}
		for (String segment : path.split("/")) {
			if (!(current instanceof Map)) {
				return null;
			}
			current = ((Map<?, ?>) current).get(segment);
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	private void put(String path, Object node) {
		if (path.isEmpty()) {
			root.clear();
			if (node instanceof Map) {
				root.putAll((Map<String, Object>) node);
			}
			return;
		}
		String[] segments = path.split("/");
		List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
		Map<String, Object> current = root;
		for (int i = 0; i < segments.length - 1; i++) {
			parents.add(current);
			Object next = current.get(segments[i]);
			if (!(next instanceof Map)) {
				if (node == null) {
					return;
				}
				next = new LinkedHashMap<String, Object>();
				current.put(segments[i], next);
			}
			current = (Map<String, Object>) next;
		}
		String last = segments[segments.length - 1];
		if (node == null) {
			current.remove(last);
			// Nodes left without children are dropped, from the bottom up.
			for (int i = parents.size() - 1; i >= 0 && current.isEmpty(); i--) {
				parents.get(i).remove(segments[i]);
				current = parents.get(i);
			}
		} else {
			current.put(last, node);
		}
	}

	private static boolean related(String a, String b) {
		return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
	}

	void set(String path, Object value) {
		Object node = toNode(value);
		final List<Registration> changed = new ArrayList<Registration>();
		final List<Object> values = new ArrayList<Object>();
		synchronized (this) {
			List<Object> before = new ArrayList<Object>();
			List<Registration> affected = new ArrayList<Registration>();
			for (Registration registration : registrations) {
				if (related(registration.path, path)) {
					affected.add(registration);
					before.add(copy(get(registration.path)));
				}
			}
			put(path, node);
			for (int i = 0; i < affected.size(); i++) {
				Object after = copy(get(affected.get(i).path));
				Object old = before.get(i);
				if (after == null ? old != null : !after.equals(old)) {
					changed.add(affected.get(i));
					values.add(after);
				}
			}
		}
		for (int i = 0; i < changed.size(); i++) {
			deliver(changed.get(i), values.get(i));
		}
	}

	void addListener(String path, ValueEventListener listener) {
		Registration registration = new Registration(path, listener);
		Object value;
		synchronized (this) {
			registrations.add(registration);
			value = copy(get(path));
		}
		deliver(registration, value);
	}

	synchronized void removeListener(String path, ValueEventListener listener) {
		for (int i = registrations.size() - 1; i >= 0; i--) {
			Registration registration = registrations.get(i);
			if (registration.listener == listener && registration.path.equals(path)) {
				registrations.remove(i);
			}
		}
	}

	/**
	 * Only onDataChange is ever called here; the client also calls onCancelled, for example when
	 * the server refuses a read of the path.
	 */
	private void deliver(final Registration registration, Object value) {
		String path = registration.path;
		String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
		final DataSnapshot snapshot = new DataSnapshot(key, value);
		synchronized (this) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean registered;
				synchronized (ValueTree.this) {
					registered = registrations.contains(registration);
				}
				if (registered) {
					registration.listener.onDataChange(snapshot);
				}
			}
		});
	}
}
