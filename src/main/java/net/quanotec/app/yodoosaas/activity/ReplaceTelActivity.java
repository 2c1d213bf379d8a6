/*
 * Changes the current user's mobile number in two steps: requesting an SMS captcha for the new
 * number, then checking the typed captcha and saving the number to the profile. The captcha button
 * calls sendSmsCodeWithFlag and, on success, requestRegisterCode, whose result arrives in this
 * activity's own onSuccess. That handler stores the code in memory and through AppUtils, then
 * starts a 60-second countdown. The text watcher enables the buttons from the field contents and
 * the counting flag. The next button compares the input with either stored code before next and
 * updatePhone send the profile update.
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
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 功能：更换手机号码
 */
public class ReplaceTelActivity extends BaseActivity implements TextWatcher, ResponseCallback<String> {
    @ViewInject(R.id.et_phone)
    private EditText etPhone;

    @ViewInject(R.id.et_captcha)
    private EditText etCaptcha;

    @ViewInject(R.id.btn_captcha)
    private Button btnCaptcha;

    @ViewInject(R.id.btn_next)
    private Button btnNext;

    /**
     * Code from the latest successful request on this screen; the next button also accepts the
     * code AppUtils saved for the typed phone.
     */
    private String captchaCode;

    /**
     * True from a successful code request until the countdown finishes; afterTextChanged keeps the
     * captcha button disabled meanwhile.
     */
    private boolean counting;

    /**
     * 60 000 ms in total with 1 000 ms ticks; onTick shows whole seconds left, so 59 500 ms
     * remaining shows 59.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btnCaptcha.setText(getString(R.string.lable_reget_captcha_prompt, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            counting = false;
            final String phone = getTrimmedText(etPhone);
            // When the countdown ends, the button is re-enabled only for a valid mobile number, a
            // stricter test than afterTextChanged's non-empty check.
            btnCaptcha.setEnabled(!TextUtils.isEmpty(phone) && PhoneUtils.isMobileNumber(phone));
            btnCaptcha.setText(R.string.lable_resend_captcha);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_tel);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_replace_tel);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        etPhone.addTextChangedListener(this);
        etCaptcha.addTextChangedListener(this);
    }

    public void onClick(View view) {
        // Both buttons first validate the trimmed phone with PhoneUtils.isMobileNumber.
        final String phone = getTrimmedText(etPhone);
        switch (view.getId()) {
            case R.id.btn_captcha: // 获取验证码
                if (!PhoneUtils.isMobileNumber(phone)) {
                    showToast(R.string.toast_mobile_numer_error);
                    return;
                }
                final YodooApi api = YodooApi.getInstance(self);
                api.sendSmsCodeWithFlag(phone, false, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The button stays disabled while the code is requested; this activity's
                        // onFailure re-enables it, and its onSuccess starts the countdown.
                        btnCaptcha.setEnabled(false);
                        api.requestRegisterCode(phone, ReplaceTelActivity.this);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Any failure of this first call shows the same toast, whatever errorNo
                        // is.
                        showToast(R.string.toast_phone_registered);
                    }
                });
                break;
            case R.id.btn_next: // 下一步
                if (!PhoneUtils.isMobileNumber(phone)) {
                    showToast(R.string.toast_mobile_numer_error);
                    return;
                }
                String code = AppUtils.getCaptchaCode(this, phone);
                // At least one expected code, in memory or saved, must exist before the typed
                // captcha is compared.
                if (TextUtils.isEmpty(captchaCode) && TextUtils.isEmpty(code)) {
                    showToast(R.string.toast_first_captcha_error);
                    return;
                }
                String captcha = getTrimmedText(etCaptcha);
                // The typed captcha passes if it matches either the in-memory code or the saved
                // one.
                if (TextUtils.isEmpty(captcha) || !(captcha.equals(captchaCode) || captcha.equals(code))) {
                    showToast(R.string.toast_captcha_error);
                    return;
                }
                next(phone);
                break;
            default:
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
        if (s == etPhone.getEditableText()) {
            // Changing the phone clears the captcha, and that setText re-enters this watcher for
            // the captcha field.
            etCaptcha.setText(null);
        }
        final String phone = getTrimmedText(etPhone);
        final String captcha = getTrimmedText(etCaptcha);
        // The captcha button needs a non-empty phone and no running countdown; the next button
        // needs both fields non-empty.
        btnCaptcha.setEnabled(!counting && !TextUtils.isEmpty(phone));
        btnNext.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(captcha));
    }

    @Override
    public void onSuccess(String captchaCode) {
        // Saved under the phone currently in the field, which the next button later looks up with
        // the same phone.
        AppUtils.saveCaptchaCode(this, getTrimmedText(etPhone), captchaCode);
        this.captchaCode = captchaCode;
        counting = true;
        countDownTimer.start();
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        btnCaptcha.setEnabled(true);
    }

    /**
     * 校验新手机号，成功后更新用户的手机号码
     *
     * @param phone 新手机号码
     */
    private void next(final String phone) {
        // Calls sendSmsCodeWithFlag again for the phone and writes the number only on success. A
        // failure maps errorNo to a message, falling back to a generic network toast when none is
        // found.
        YodooApi.getInstance(self).sendSmsCodeWithFlag(phone, false, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                updatePhone();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                final String msg = ActivityStack.ErrorMessages.getMessage(errorNo);
                if (TextUtils.isEmpty(msg)) {
                    showToast(R.string.quanotec_toast_net_exception);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    private void updatePhone() {
        // Account, nickname and email are passed back unchanged, so only the phone differs in the
        // update.
        final User user = UserManager.getInstance(self).getCurrentUser();
        String account = user.getAccount();
        String nickname = user.getNickname();
        String email = user.getEmail();
        UserManager.getInstance(this).updateProfile(account, nickname, email, getTrimmedText(etPhone),
                userCallback);
    }

    /**
     * A successful update shows a toast and closes the screen; the failure handler does nothing.
     */
    private ResponseCallback<User> userCallback = new ResponseCallback<User>() {

        @Override
        public void onSuccess(User user) {
            // 更改手机号码成功
            showToast(R.string.toast_mobile_modify_success);
            finish();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
        }
    };
}
