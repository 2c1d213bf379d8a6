// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.ErrorCode (the codes this stand-in
// answers with).
package com.iflytek.cloud;

public class ErrorCode {

	public static final int SUCCESS = 0;
	/** Nothing was said before the front end point (vad_bos) or the stop. */
	public static final int MSP_ERROR_NO_DATA = 10118;
	/** createRecognizer was called before SpeechUtility.createUtility. */
	public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
	/** startListening while a dictation is under way. */
	public static final int ERROR_ENGINE_BUSY = 20017;
}
