/*
 * Verifies the account's phone number by SMS before registering this device. Both buttons first
 * call sendSmsCodeWithFlag. A success there only shows a toast; the failure path is where work
 * continues. For the captcha button, that failure path calls requestRegisterCode, whose code
 * onSuccess keeps in captchaCode and also stores through AppUtils under the phone number before
 * starting a 60-second countdown. For the next button, failure code 1014 leads to comparing the
 * typed code with either stored copy; on a match the device info goes to saveDevice, whose
 * callback closes the screen with RESULT_OK.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.Device;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class AccountVerifyActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        HttpRequest.ResponseCallback<String> {
    @ViewInject(R.id.tv_phone)
    private TextView phoneText;
    @ViewInject(R.id.et_captcha)
    private EditText captchaInput;
    @ViewInject(R.id.btn_captcha)
    private Button captchaButton;
    @ViewInject(R.id.btn_next)
    private Button nextButton;
    private String captchaCode;

    /**
     * Runs for 60 s in 1 s ticks; onTick shows whole seconds left (for example, 42700 ms remaining
     * prints 42), and onFinish re-enables the button with the resend label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setText(getString(R.string.lable_reget_captcha_prompt,
                    millisUntilFinished / 1000));

        }

        @Override
        public void onFinish() {
            captchaButton.setEnabled(true);
            captchaButton.setText(R.string.lable_resend_captcha);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verify);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_mobile_verify);
        setBackTitleRes(R.string.back);

        Bundle bundle = getIntentBundle();
        // The phone number to verify must arrive in the intent bundle under "phone"; it is only
        // displayed and later read back from the TextView.
        String phone = bundle.getString("phone");
        phoneText.setText(phone);
        captchaButton.setEnabled(true);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        captchaInput.addTextChangedListener(this);
    }

    @Override
    public void onBackPressed() {
        // Clears the application's easemob callback on every back exit; onBackClick routes through
        // here, so the title-bar back button does the same.
        YodooApplication.getInstance().setEaseMobCallback(null);
        super.onBackPressed();
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both buttons first check the displayed phone with PhoneUtils.isValidPhone and show the
        // same error toast when it fails.
        final String phone = getTrimmedText(phoneText);
        switch (v.getId()) {
            case R.id.btn_captcha:
                if (PhoneUtils.isValidPhone(phone)) {
                    final YodooApi api = YodooApi.getInstance(self);
                    api.sendSmsCodeWithFlag(phone, false, new HttpRequest.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String code) {
                            showToast(R.string.toast_phone_unregister);
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            // The button stays disabled while the code request is in flight; this
                            // activity's onFailure re-enables it, and onSuccess leaves it disabled
                            // until the countdown's onFinish releases it.
                            captchaButton.setEnabled(false);
                            api.requestRegisterCode(phone, AccountVerifyActivity.this);
                        }
                    });
                } else {
                    showToast(R.string.toast_mobile_numer_error);
                }
                break;
            case R.id.btn_next:
                if (PhoneUtils.isValidPhone(phone)) {
                    next(phone);
                } else {
                    showToast(R.string.toast_mobile_numer_error);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String captcha = getTrimmedText(captchaInput);

        // Once a code has been received, any edit to the input disables the captcha button again,
        // even after the countdown re-enabled it; next is enabled whenever the trimmed input is
        // non-empty.
        captchaButton.setEnabled(TextUtils.isEmpty(captchaCode));
        nextButton.setEnabled(!TextUtils.isEmpty(captcha));
    }

    @Override
    public void onSuccess(String captchaCode) {
        // The code is saved under the phone number so that next can still match it through
        // AppUtils.getCaptchaCode when captchaCode is empty.
        AppUtils.saveCaptchaCode(this, getTrimmedText(phoneText), captchaCode);
        this.captchaCode = captchaCode;
        countDownTimer.start();
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        captchaButton.setEnabled(true);
    }

    private void next(final String phone) {
        YodooApi.getInstance(self).sendSmsCodeWithFlag(phone, false, new HttpRequest.ResponseCallback<String>() {
            @Override
            public void onSuccess(String code) {
                showToast(R.string.toast_phone_unregister);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Any error code other than 1014 ends here with the mapped message from
                // ActivityStack.ErrorMessages, or with the network-exception toast when no message
                // is mapped.
                if (errorCode != 1014) {
                    String message = ActivityStack.ErrorMessages.getMessage(errorCode);
                    if (TextUtils.isEmpty(message)) {
                        showToast(R.string.quanotec_toast_net_exception);
                    } else {
                        showToast(message);
                    }
                } else {
                    String localCode = AppUtils.getCaptchaCode(AccountVerifyActivity.this, phone);
                    // With neither an in-memory nor a stored code for this phone, the typed input
                    // is not checked at all.
                    if (TextUtils.isEmpty(captchaCode) && TextUtils.isEmpty(localCode)) {
                        // 还未收到验证码时点下一步（未获取验证码吧）
                        showToast(R.string.toast_first_captcha_error);
                    } else {
                        String captcha = getTrimmedText(captchaInput);
                        // The typed code passes if it equals either copy, so a code saved by
                        // AppUtils on an earlier visit still matches; an empty input always fails.
                        if (!TextUtils.isEmpty(captcha) && (captcha.equals(captchaCode)
                                || captcha.equals(localCode))) {
                            // 保存设备
                            Device device = NetworkUtil.getDeviceInfo(self);
                            YodooApi.getInstance(self).saveDevice(device, verifyCallback);
                        } else {
                            showToast(R.string.toast_captcha_error);
                        }
                    }
                }
            }
        });
    }

    private HttpRequest.ResponseCallback<String> verifyCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String result) {
            // RESULT_OK with no data tells the caller the device was saved; a failed save leaves
            // the screen open with no message.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(int errorCode, String msg) {
        }
    };
}
