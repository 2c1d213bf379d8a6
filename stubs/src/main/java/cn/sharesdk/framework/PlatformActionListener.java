// Stand-in for the ShareSDK sharing library's cn.sharesdk.framework.PlatformActionListener (outcome
// of an action on a platform).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
