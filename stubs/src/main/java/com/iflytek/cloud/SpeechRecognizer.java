// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechRecognizer (dictation: microphone
// and iFlytek's cloud, neither of which can be had here). It keeps the parameters and runs a
// dictation's events as the engine does: the start of listening, then, at the front end point
// (vad_bos, 4000 ms unless set) or at stopListening, the end of speech and either the words said
// at the microphone (speak(), the person's part) as a result in the service's JSON
// ({"sn":1,"ls":false,"ws":[{"cw":[{"w":"..."}]}]}) followed by the service's last part (the
// full stop when punctuation is on, asr_ptt "1", else empty), or, when nothing was said, the
// "no speech" error. Events come on the main thread.
package com.iflytek.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
	/** What the person at the microphone says, heard by the next dictation. */
	private static String spoken;

	/** The words said at the microphone; the next dictation delivers them as its result. */
	public static synchronized void speak(String words) {
		spoken = words;
	}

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
		String words;
		synchronized (SpeechRecognizer.class) {
			words = spoken;
			spoken = null;
		}
		if (current != null) {
			current.onEndOfSpeech();
			if (words == null || words.isEmpty()) {
				current.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "No speech was heard"));
			} else {
				current.onResult(new RecognizerResult(resultJson(1, words)), false);
				String stop = "1".equals(parameters.get("asr_ptt")) ? "。" : null;
				current.onResult(new RecognizerResult(resultJson(2, stop)), true);
			}
		}
	}

	/** The service's result JSON: part sn with the words (one candidate), the last part when sn is 2. */
	private static String resultJson(int sn, String words) {
		try {
			JSONArray ws = new JSONArray();
			if (words != null) {
				ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", words))));
			}
			return new JSONObject().put("sn", sn).put("ls", sn == 2).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
