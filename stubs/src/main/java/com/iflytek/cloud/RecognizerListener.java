// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.RecognizerListener (events of one
// dictation: start and end of speech, volume, results, errors).
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

	void onVolumeChanged(int volume, byte[] data);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	/** isLast: true for the final part of the dictation. */
	void onResult(RecognizerResult result, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
