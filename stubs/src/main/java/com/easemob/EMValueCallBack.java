// Stand-in for the chat SDK's com.easemob.EMValueCallBack (callback that hands back a value),
// written from the app's calls.
package com.easemob;

public interface EMValueCallBack<T> {

	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
