/*
 * Requests invite codes or QR code info from YodooApi and passes each result to a CodeCallback or
 * an InviteCodeListener. The object itself is the callback for plain invite-code requests, while
 * qrCodeCallback handles QR requests and stores each response's failure time. With countdown on, a
 * success restarts a CountDownTimer that ticks to the listener each second. When the timer runs
 * out it issues a new QR request with countdown on, so refreshing repeats until cancelCountdown is
 * called. The callback, listener, countdown flag and timer are shared by both request paths, so
 * the latest call's settings apply to whichever response arrives.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.os.CountDownTimer;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.QRCodeMsg;

/**
 * 二维码工具包，会自动处理读秒
 */
public class InviteCodeGetter implements HttpRequest.ResponseCallback<String> {
    private Context context;

    public InviteCodeGetter(Context context) {
        this.context = context;
    }

    private CodeCallback callback;

    private CountDownTimer countDownTimer;

    private boolean countdownEnabled;

    /**
     * Timer length in ms: one day (86,400,000) until a QR response supplies its failure time. It
     * is read only when a new timer is created.
     */
    private long failureTimeMillis = 24 * 3600 * 1000;

    private InviteCodeListener listener;

    @Override
    public void onSuccess(String code) {
        // The invite-code path reuses an existing timer, so its length stays at whatever
        // failureTimeMillis was when that timer was built; cancel then start restarts it from the
        // full length.
        if (countdownEnabled) {
            if (countDownTimer == null) {
                countDownTimer = createCountDownTimer();
            }
            countDownTimer.cancel();
            countDownTimer.start();
        }

        if (callback != null) {
            callback.onCode(code);
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
        if (callback != null) {
            callback.onFail(errorCode);
        }
    }

    /**
     * 该函数的重载，用于初始化
     */
    public void requestInviteCode(CodeCallback callback) {
        requestInviteCode(0, true, callback);
    }

    /**
     * 获取邀请码
     *
     * @param callback        回调
     * @param countdownEnable true表示每次请求后都会自动请求，并且第一次请求成功后会自动倒计时
     */
    public void requestInviteCode(int planId, boolean countdownEnable, CodeCallback callback) {
        // Overwrites the callback and countdown flag that any response still pending will use.
        this.callback = callback;
        this.countdownEnabled = countdownEnable;
        // Answers arrive through this object's onSuccess and onFailure.
        YodooApi.getInstance(context).getInvitation(planId, this);
    }

    public void requestWithListener(int schemeId, InviteCodeListener listener) {
        requestRefresh(0, schemeId, false, listener);
    }

    public void startCountdownRequest(int schemeId, InviteCodeListener listener) {
        requestRefresh(0, schemeId, true, listener);
    }

    /**
     * 获取二维码
     *
     * @param schemeId        方案
     * @param countdownEnable true表示每次请求后都会自动请求，并且第一次请求成功后会自动倒计时
     * @param listener        回调
     */
    public void requestRefresh(int planId, int schemeId, boolean countdownEnable, InviteCodeListener listener) {
        this.listener = listener;
        this.countdownEnabled = countdownEnable;
        // Answers arrive through qrCodeCallback, not through this object's own callback methods.
        YodooApi.getInstance(context).getInvitationCode(planId, schemeId, qrCodeCallback);
    }

    HttpRequest.ResponseCallback<QRCodeMsg> qrCodeCallback = new HttpRequest.ResponseCallback<QRCodeMsg>() {
        @Override
        public void onSuccess(QRCodeMsg msg) {
            // A null message keeps the previous failure time but is still passed to the listener
            // as null.
            if (msg != null) {
                failureTimeMillis = msg.getFailureTime();
            }
            if (countdownEnabled) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // A fresh timer is built on each success so it uses the new failureTimeMillis; the
                // old one is cancelled first so it stops ticking and cannot trigger its own
                // refresh.
                countDownTimer = createCountDownTimer();
                countDownTimer.cancel(); // 停止之前读秒
                countDownTimer.start();
            }
            if (listener != null) {
                listener.onInfo(msg);
            }
        }

        @Override
        public void onFailure(int errorCode, String message) {
            if (listener != null) {
                listener.onFail(errorCode);
            }
        }
    };

    private CountDownTimer createCountDownTimer() {
        // Also stores the new timer in countDownTimer. onFinish re-requests with planId and
        // schemeId 0 and countdown on, so a schemeId given earlier is not carried into the
        // refresh.
        countDownTimer = new CountDownTimer(failureTimeMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick2(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                startCountdownRequest(0, listener);
            }
        };
        return countDownTimer;
    }

    /**
     * 不使用请一定要调用，否则可能造成内存泄露
     */
    public void cancelCountdown() {
        // Stops ticks and the automatic refresh. A QR response already in flight while countdown
        // is still enabled will start a new timer anyway.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface InviteCodeListener {
        /**
         * Receives the milliseconds left, about once per second.
         */
        void onTick2(long remaining);

        void onInfo(QRCodeMsg qrCodeMsg);

        void onFail(int errorCode);
    }

    public interface CodeCallback {
        void onCode(String code);

        void onFail(int errorCode);
    }
}
