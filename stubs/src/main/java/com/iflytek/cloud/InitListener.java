// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.InitListener.
package com.iflytek.cloud;

public interface InitListener {

	/** code: ErrorCode.SUCCESS or the reason the engine could not start. */
	void onInit(int code);
}
