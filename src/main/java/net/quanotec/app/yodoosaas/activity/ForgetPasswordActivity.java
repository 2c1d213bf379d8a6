/*
 * Lets a user confirm a phone number by SMS code before going on to reset the password. The phone
 * and code fields both feed afterTextChanged, which enables each button only when its inputs
 * allow. The code button first calls sendSmsCodeWithFlag as a registration check, and only a
 * failure with code 1014 goes on to requestRegisterCode. That request's reply comes back to this
 * activity's own onSuccess/onFailure, which store the code and start a 60-second countdown. The
 * next button repeats the check, then matches the typed code against the received or saved one
 * before opening ResetPasswordActivity in RESET mode.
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

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements TextWatcher, HttpRequest.ResponseCallback<String> {

    /**
     * Static reference assigned in onCreate to the most recently created instance of this
     * activity.
     */
    public static ForgetPasswordActivity instance;
    @ViewInject(R.id.et_phone)
    private EditText phoneInput;
    @ViewInject(R.id.et_captcha)
    private EditText captchaInput;
    @ViewInject(R.id.btn_captcha)
    private Button captchaButton;
    @ViewInject(R.id.btn_next)
    private Button nextButton;

    /**
     * Set from the requestRegisterCode reply; once non-empty, afterTextChanged keeps the code
     * button disabled, and next() accepts a typed code equal to it.
     */
    private String captchaPhone; //服务器返回的验证码
    /**
     * Runs for 60 s with one tick per second; a tick with 42300 ms left shows 42 through integer
     * division.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setText(getString(R.string.lable_reget_captcha_prompt, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // The button was disabled before the timer started, so it comes back on only here and
            // only for a non-empty, valid mobile number.
            String phone = getTrimmedText(phoneInput);
            captchaButton.setEnabled(!TextUtils.isEmpty(phone) && PhoneUtils.isValidMobile(phone));
            captchaButton.setText(R.string.lable_resend_captcha);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        instance = this;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_forget_password);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Both fields share this activity as their watcher; afterTextChanged tells them apart by
        // comparing the Editable.
        phoneInput.addTextChangedListener(this);
        captchaInput.addTextChangedListener(this);
        Bundle bundle = getIntentBundle();
        String phone = bundle.getString("phone");
        // Filling the phone field also fires afterTextChanged, so the button states are computed
        // as soon as the screen opens.
        phoneInput.setText(phone);
        if (!TextUtils.isEmpty(phone)) {
            // Places the cursor after the prefilled number.
            phoneInput.setSelection(phone.length());
        }
    }

    public void onClick(View v) {
        // The trimmed phone is read once and used by both branches below.
        String phone = getTrimmedText(phoneInput);
        switch (v.getId()) {
            case R.id.btn_captcha:
                if (!PhoneUtils.isValidMobile(phone)) {
                    showToast(R.string.toast_mobile_numer_error);
                    return;
                }
                YodooApi api = YodooApi.getInstance(self);
                // A success reply here means the number is not registered, so only the failure
                // path with code 1014 goes on to request a code.
                api.sendSmsCodeWithFlag(phone, false, new HttpRequest.ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        showToast(R.string.toast_phone_unregister);
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        if (responseCode == 1014) { //手机号已注册
                            // Disabled while the code request is pending; onFailure of this
                            // activity turns it back on so the user can retry.
                            captchaButton.setEnabled(false);
                            // Passing this activity routes the reply to its own
                            // onSuccess/onFailure below, not to the anonymous callback.
                            api.requestRegisterCode(phone, ForgetPasswordActivity.this);
                        } else {
                            // Other codes are looked up as messages, and an empty lookup falls
                            // back to a generic network-error toast.
                            String error = ActivityStack.ErrorMessages.getMessage(responseCode);
                            if (TextUtils.isEmpty(error)) {
                                showToast(R.string.quanotec_toast_net_exception);
                            } else {
                                showToast(error);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_next:
                if (!PhoneUtils.isValidMobile(phone)) {
                    showToast(R.string.toast_mobile_numer_error);
                    return;
                }
                next(phone);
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
        // Changing the phone clears the code, because a code belongs to the number it was sent to.
        if (s == phoneInput.getEditableText()) {
            captchaInput.setText(null);
        }
        String phone = getTrimmedText(phoneInput);
        String captcha = getTrimmedText(captchaInput);

        // Only checks that the phone is non-empty; the format is validated when the button is
        // tapped.
        captchaButton.setEnabled(TextUtils.isEmpty(captchaPhone) && !TextUtils.isEmpty(phone));
        nextButton.setEnabled(TextUtils.isEmpty(phone) || TextUtils.isEmpty(captcha) ? false : true);
    }

    @Override
    public void onSuccess(String result) {
        String phone = getTrimmedText(phoneInput);
        // Stored under the phone number so next() can still match it through getCaptchaCode when
        // captchaPhone is empty.
        AppUtils.saveCaptchaCode(this, phone, result);
        captchaPhone = result;
        // The button stays disabled from the click until the countdown's onFinish.
        countDownTimer.start();
    }

    @Override
    public void onFailure(int responseCode, String errorMsg) {
        captchaButton.setEnabled(true);
    }

    /**
     * 校验验证码后进入重置密码
     */
    private void next(final String phone) {
        YodooApi api = YodooApi.getInstance(self);
        // The registration check is repeated, so only a number the server reports as registered
        // (code 1014) can reach the reset screen.
        api.sendSmsCodeWithFlag(phone, false, new HttpRequest.ResponseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                showToast(R.string.toast_phone_unregister);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                if (responseCode == 1014) { //手机号已注册
                    String orgCaptcha = AppUtils.getCaptchaCode(ForgetPasswordActivity.this, phone);
                    // Refuses when no code was ever obtained for this number, either in this
                    // session or from storage.
                    if (TextUtils.isEmpty(captchaPhone) && TextUtils.isEmpty(orgCaptcha)) {
                        showToast(R.string.toast_first_captcha_error);
                        return;
                    }
                    //输入的验证码是否正确
                    String captcha = getTrimmedText(captchaInput);
                    // The typed code passes if it equals either the session code or the stored
                    // one.
                    if (!TextUtils.isEmpty(captcha) && (captcha.equals(captchaPhone) || captcha.equals(orgCaptcha))) {
                        Bundle bundle = new Bundle();
                        // ResetPasswordActivity reads the RESET type and the phone under the
                        // "mobile" key.
                        bundle.putSerializable("setPasswordType", ResetPasswordActivity.SetPasswordType.RESET);
                        bundle.putString("mobile", phone);
                        openActivity(ResetPasswordActivity.class, bundle);
                    } else {
                        showToast(R.string.toast_captcha_error);
                    }
                } else {
                    String error = ActivityStack.ErrorMessages.getMessage(responseCode);
                    if (TextUtils.isEmpty(error)) {
                        showToast(R.string.quanotec_toast_net_exception);
                    } else {
                        showToast(error);
                    }
                }
            }
        });
    }
}
