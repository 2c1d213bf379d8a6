// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechConstant (parameter names), with the
// names the app sets.
package com.iflytek.cloud;

public class SpeechConstant {

	/** Setting it to null clears every parameter. */
	public static final String PARAMS = "params";
	public static final String RESULT_TYPE = "result_type";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
	public static final String AUDIO_FORMAT = "audio_format";
	public static final String ASR_AUDIO_PATH = "asr_audio_path";
	/** Front end point in ms: how long the engine waits for speech to begin. */
	public static final String VAD_BOS = "vad_bos";
}
