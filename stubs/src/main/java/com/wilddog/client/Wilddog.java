// Stand-in for the Wilddog realtime database client (com.wilddog.client.Wilddog), written from the
// app's calls: a reference to a path in a tree of values kept in this process. A value set under
// a path reaches every value listener on that path, on a path above it or on a path below it;
// listeners are called on the main thread, first with the current value when they are added.
package com.wilddog.client;

import android.content.Context;

public class Wilddog {

	private static Context androidContext;

	private final ValueTree tree;
	private final String path;

	/**
	 * url: the app's address, e.g. https://app-id.wilddogio.com, optionally followed by a path.
	 * Every reference with the same address shares one tree.
	 */
	public Wilddog(String url) {
		String rest = url;
		int scheme = rest.indexOf("://");
		if (scheme >= 0) {
			rest = rest.substring(scheme + 3);
		}
		int slash = rest.indexOf('/');
		String host = slash < 0 ? rest : rest.substring(0, slash);
		this.tree = ValueTree.forHost(host);
		this.path = ValueTree.normalize(slash < 0 ? "" : rest.substring(slash + 1));
	}

	private Wilddog(ValueTree tree, String path) {
		this.tree = tree;
		this.path = path;
	}

	public static void setAndroidContext(Context context) {
		androidContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** path may hold several segments separated by '/'. */
	public Wilddog child(String path) {
		String child = ValueTree.normalize(path);
		if (child.isEmpty()) {
			return this;
		}
		return new Wilddog(tree, this.path.isEmpty() ? child : this.path + "/" + child);
	}

	/**
	 * The value is stored only in this process, so only listeners in this process on the same
	 * address hear it; the client also writes it to the server.
	 */
	public void setValue(Object value) {
		tree.set(path, value);
	}

	public void removeValue() {
		tree.set(path, null);
	}

	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		tree.addListener(path, listener);
		return listener;
	}

	public void removeEventListener(ValueEventListener listener) {
		tree.removeListener(path, listener);
	}

	@Override
	public String toString() {
		return path;
	}
}
