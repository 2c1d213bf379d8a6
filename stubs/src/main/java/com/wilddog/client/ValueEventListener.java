// Stand-in for the Wilddog realtime database client's value listener
// (com.wilddog.client.ValueEventListener).
package com.wilddog.client;

public interface ValueEventListener {

	/** The value now stored at the listened path, and below it. */
	void onDataChange(DataSnapshot snapshot);

	void onCancelled(WilddogError error);
}
