/*
 * Runs iFlytek dictation with a progress dialog and reports the accumulated recognized text to one
 * ResultCallback. The constructor reads stored settings and creates the recognizer and dialog.
 * startListening clears earlier results, applies configureParameters and starts the recognizer
 * with recognizerListener. Its callbacks update the dialog's status and volume and feed each
 * result part to handleResult. The listening flag, changed only in setListeningState, stops start
 * or stop from running twice and decides when the dialog is shown or dismissed. A callback must be
 * set before results arrive, or they are dropped.
 */
package net.quanotec.app.yodoosaas.controller;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.yodoo.fkb.brcc.android.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.SpeechResultParser;
import net.quanotec.app.yodoosaas.view.SpeechDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechToTextManager {

    private static String TAG = "SpeechToTextCtr";
    public final String prefsName = "com.iflytek.setting";
    /**
     * True from a start until an end, error or stop; startListening runs only while false and
     * stopListening only while true.
     */
    private boolean listening = false;
    private Context context;
    private SpeechDialog speechDialog;

    /**
     * Return code of the latest recognizer.startListening call; ErrorCode.SUCCESS means the
     * session started.
     */
    int lastErrorCode = 0;

    // 引擎类型
    private String engineType = "cloud";
    // 语音配置对象
    private SharedPreferences prefs;
    // 识别对象
    private SpeechRecognizer recognizer;
    private ResultCallback resultCallback;
    // 用HashMap存储听写结果
    private HashMap<String, String> resultMap = new LinkedHashMap<String, String>();

    /**
     * 语音识别事件监听
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            showHint(context.getString(R.string.speech_start));
            setListeningState(true);
        }

        @Override
        public void onError(SpeechError error) {
            // Every recognizer error shows the same speech_nothing hint, and the dialog is
            // dismissed after the delay.
            showHint(context.getString(R.string.speech_nothing));
            setListeningState(false);
        }

        @Override
        public void onEndOfSpeech() {
            showHint(context.getString(R.string.speech_over));
            setListeningState(false);
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            Log.d(TAG, result.getResultString());
            // Every part, the last one included, reaches handleResult.
            handleResult(result);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Volume is forwarded only while the dialog is visible, so calls after dismissal
            // change nothing.
            if (speechDialog != null && speechDialog.isShowing()) {
                speechDialog.setVolume(volume);
            }
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

    };
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A failed engine init resets the state, which schedules the dialog's dismissal.
            if (code != ErrorCode.SUCCESS) {
                setListeningState(false);
            }
        }
    };

    public SpeechToTextManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        speechDialog = new SpeechDialog(context, R.style.theme_dialog_alert);
    }

    private void showDialog() {
        if (speechDialog != null && !speechDialog.isShowing())
            speechDialog.show();
    }

    private void dismissDialog() {
        if (speechDialog != null && speechDialog.isShowing())
            speechDialog.dismiss();
    }

    /**
     * 显示提示
     */
    public void showText(String text) {
        // Status text is set only on a visible dialog, so hints sent while it is hidden are
        // dropped.
        if (speechDialog != null && speechDialog.isShowing())
            speechDialog.setStatus(text);
    }

    /**
     * 设置是否正在听写
     */
    private void setListeningState(boolean b) {
        // Showing is immediate, but dismissal is posted 500 ms later on a Handler bound to the
        // calling thread's Looper, so callers must be on a Looper thread. During that delay a hint
        // set right afterwards, such as speech_stop, is still displayed.
        listening = b;
        if (b) {
            showDialog();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 500);
        }
    }

    /**
     * 开始监听
     */
    public void startListening() {
        if (!listening) {
            // Earlier parts are discarded so the callback reports only this session's text.
            resultMap.clear();
            // 设置参数
            configureParameters();
            // State is set before the recognizer starts, so the dialog is already showing when the
            // start or failure hint is written.
            setListeningState(true);
            lastErrorCode = recognizer.startListening(recognizerListener);
            Log.d(TAG, "start speech=" + lastErrorCode);
            if (lastErrorCode != ErrorCode.SUCCESS) {
                setListeningState(false);
                showHint(context.getString(R.string.speech_fail));
            } else {
                showHint(context.getString(R.string.speech_start));
            }
        }
    }

    /**
     * 停止听写
     */
    public void stopListening() {
        if (listening) {
            recognizer.stopListening();
            Log.d(TAG, "stop speech");
            setListeningState(false);
            showHint(context.getString(R.string.speech_stop));
        }
    }

    /**
     * 设置回调
     */
    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * 显示提示
     */
    private void showHint(String message) {
        showText(message);
    }

    /**
     * 参数设置
     */
    public void configureParameters() {
        // 清空参数
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        recognizer.setParameter("engine_type", engineType);
        // 设置返回结果格式
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // A stored value of en_us selects English with no accent. Any other value, mandarin by
        // default, selects Chinese and is passed as the accent.
        String lag = prefs.getString("iat_language_preference", "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            recognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            recognizer.setParameter(SpeechConstant.ACCENT, lag);
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", prefs.getString("iat_vadbos_preference", "4000"));
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，自动停止录音
        recognizer.setParameter("vad_eos", prefs.getString("iat_vadeos_preference", "1000"));
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", prefs.getString("iat_punc_preference", "1"));
        // 设置音频保存格式wav
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // 设置音频保存路径
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH,
                Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Runs for every result part, but parses and stores nothing without a callback. Parts are
     * keyed by their sn field in insertion-ordered resultMap. A repeated sn replaces its earlier
     * text, a new sn appends, and the callback gets the whole joined text each time. For example,
     * parts with sn 1 and then sn 2 deliver the first text, then the first and second joined. When
     * the JSON does not parse the key is null, so such parts overwrite each other.
     */
    private void handleResult(RecognizerResult results) {
        if (resultCallback != null) {
            String text = SpeechResultParser.parse(results.getResultString());
            // 转为JSON对象，为了得到“sn”字段。
            String sn = null;
            try {
                JSONObject jsonObj = new JSONObject(results.getResultString());
                sn = jsonObj.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultMap.put(sn, text);
            StringBuffer resultBuffer = new StringBuffer();
            for (String key : resultMap.keySet()) {
                resultBuffer.append(resultMap.get(key));
            }
            Log.e("resultBuffer", "resultBuffer===" + resultBuffer.toString());
            resultCallback.onResult2(resultBuffer.toString());
        }
    }

    /**
     * 返回结果接口
     */
    public static interface ResultCallback {
        public void onResult2(String text);
    }

    /**
     * Reads the limit of an InputFilter.LengthFilter through its private mMax field by reflection;
     * the class name must match exactly, so subclasses are skipped. Returns 0 when no such filter
     * exists or reflection throws, and with several length filters the last one wins.
     */
    public int getMaxLength(EditText edt) {
        int maxLength = 0;
        try {
            for (InputFilter filter : edt.getFilters()) {
                Class<?> clazz = filter.getClass();
                if (clazz.getName().equals("android.text.InputFilter$LengthFilter")) {
                    Field[] fields = clazz.getDeclaredFields();
                    for (Field f : fields) {
                        if (f.getName().equals("mMax")) {
                            f.setAccessible(true);
                            maxLength = (Integer) f.get(filter);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return maxLength;
    }

    /**
     * 及时检查录音权限
     */
    public boolean checkRecordPermission(QuanotecBaseActivity activity) {
        // Returns true at once when RECORD_AUDIO is granted. Otherwise it calls
        // NetworkUtil.requestPermission with request code 61 and returns true if that returns
        // true; failing that, it shows a toast and returns false.
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        result = (pm.checkPermission(Manifest.permission.RECORD_AUDIO,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (result)
            return true;
        if (NetworkUtil.requestPermission(activity, 61,
                new String[] {
                    Manifest.permission.RECORD_AUDIO
                })) {
            return true;
        }
        activity.showToast(activity.getString(R.string.sign_toast_please_start_record));
        return false;
    }
}
