// Stand-in for the chat SDK's com.easemob.EMCallBack (result callback of an asynchronous chat call),
// written from the app's calls. The replacement calls it on its own worker thread.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
