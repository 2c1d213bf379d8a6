// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechRecognizer (dictation: microphone
// and iFlytek's cloud, neither of which can be had here). It keeps the parameters and runs a
// dictation's events as the engine does for one in which nothing is said: the start of listening,
// then, at the front end point (vad_bos, 4000 ms unless set) or at stopListening, the end of speech
// and the "no speech" error. Events come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

	private static final long DEFAULT_VAD_BOS = 4000;

	private final Context context;
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizerListener listener;
	private Runnable endOfDictation;

	private SpeechRecognizer(Context context) {
		this.context = context;
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
		final SpeechRecognizer recognizer = new SpeechRecognizer(context);
		if (initListener != null) {
			final int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS
					: ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
			recognizer.handler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(code);
				}
			});
		}
		return recognizer;
	}

	/** value null removes the parameter; key PARAMS with null removes them all. */
	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			parameters.clear();
		} else if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
		return true;
	}

	/** Returns ErrorCode.SUCCESS when the dictation has started. */
	public int startListening(final RecognizerListener listener) {
		if (SpeechUtility.getUtility() == null) {
			return ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
		}
		if (endOfDictation != null) {
			return ErrorCode.ERROR_ENGINE_BUSY;
		}
		this.listener = listener;
		long frontEndPoint = DEFAULT_VAD_BOS;
		String vadBos = parameters.get(SpeechConstant.VAD_BOS);
		if (vadBos != null) {
			try {
				frontEndPoint = Long.parseLong(vadBos.trim());
			} catch (NumberFormatException e) {
				frontEndPoint = DEFAULT_VAD_BOS;
			}
		}
		endOfDictation = new Runnable() {
			@Override
			public void run() {
				finishWithoutSpeech();
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (SpeechRecognizer.this.listener == listener) {
					listener.onBeginOfSpeech();
				}
			}
		});
		handler.postDelayed(endOfDictation, frontEndPoint);
		return ErrorCode.SUCCESS;
	}

	/** Ends the recording; the dictation then ends as one in which nothing was said. */
	public void stopListening() {
		if (endOfDictation != null) {
			handler.removeCallbacks(endOfDictation);
			handler.post(endOfDictation);
		}
	}

	private void finishWithoutSpeech() {
		RecognizerListener current = listener;
		endOfDictation = null;
		listener = null;
		if (current != null) {
			current.onEndOfSpeech();
			current.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "No speech was heard"));
		}
	}
}
