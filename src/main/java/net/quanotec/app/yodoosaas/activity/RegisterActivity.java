/*
 * Runs a two-step phone registration screen. In the phone step, next validates the number and
 * calls sendSmsCode with this activity as callback. Its onSuccess then requests the register code,
 * and sendCallback swaps the phone field for the captcha container, stores the returned code, sets
 * phoneStep to false and starts a 60-second countdown. The next pre-draw pass sees that flag and
 * builds four captcha boxes, which share this activity's text and key listeners. In the captcha
 * step, next compares the typed code with the stored ones and opens SetPasswordActivity, while
 * back returns to the phone step and resets this state.
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.util.AgreementNavigator;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class RegisterActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, View.OnKeyListener, ViewTreeObserver.OnPreDrawListener, HttpRequest.ResponseCallback<String> {

    /**
     * Assigned in onCreate, so it refers to the most recently created instance, not necessarily
     * the visible one.
     */
    public static RegisterActivity instance;

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_captcha)
    private EditText captchaEdit;
    @ViewInject(R.id.btn_next)
    private Button nextButton;
    @ViewInject(R.id.tv_prompt)
    private TextView promptText;
    @ViewInject(R.id.tv_send_prompt)
    private TextView sendPromptText;
    @ViewInject(R.id.ll_captcha)
    private LinearLayout captchaLayout;

    /**
     * Kept from initListener so that onBackPressed can re-run initListener with the same bundle.
     */
    private Bundle savedBundle;

    /**
     * Works as a one-shot trigger: sendCallback sets it to false, and onPreDraw builds the boxes
     * and sets it back to true.
     */
    private boolean phoneStep = true;
    /**
     * Runs 60000 ms in total with 1000 ms ticks, so the prompt counts down about one second at a
     * time until the resend prompt replaces it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are shown through integer division; for example, 42700 ms left gives
            // 42.
            promptText.setText(getString(R.string.lable_register_captcha_prompt,
                    millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            String prompt = getString(R.string.lable_register_captcha_failure_prompt);
            int color = getResources().getColor(R.color.def_blue);
            // This activity is passed in, and its onClick resends the code when tv_prompt is
            // tapped while the captcha container is visible.
            NetworkUtil.showResendPrompt(prompt,
                    getString(R.string.lable_resend_captcha), RegisterActivity.this,
                    color, promptText);
        }

    };

    /**
     * Holds the code returned by the last send; next accepts the typed code if it equals this
     * value or the copy saved per phone number through AppUtils.
     */
    private String lastCaptcha;

    private HttpRequest.ResponseCallback<String> sendCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String data) {
            dismissProgress();
            // Saving the code by phone number lets the check in next still pass when lastCaptcha
            // is empty.
            AppUtils.saveCaptchaCode(RegisterActivity.this, getTrimmedText(phoneEdit), data);
            lastCaptcha = data;
            phoneEdit.setVisibility(View.GONE);
            captchaLayout.setVisibility(View.VISIBLE);
            // Arms onPreDraw so the boxes are built once the now visible container has a measured
            // width.
            phoneStep = false;
            getBackButton().setVisibility(View.VISIBLE);
            getRightButton().setVisibility(View.GONE);
            sendPromptText.setText(Html.fromHtml(getString(R.string.lable_regoster_send_prompt,
                    getTrimmedText(phoneEdit))));
            sendPromptText.setVisibility(View.VISIBLE);
            // Stays disabled until afterTextChanged sees four captcha characters.
            nextButton.setEnabled(false);

            countDownTimer.start();
            setTitle(R.string.title_input_captcha);
        }

        @Override
        public void onFailure(int statusCode, String data) {
            // Only the progress dialog is closed; the screen stays in whichever step it was in.
            dismissProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        savedBundle = savedInstanceState;
        setTitle(R.string.title_register);
        setBackTitleRes(R.string.back);
        getBackButton().setVisibility(View.GONE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_login);
        nextButton.setEnabled(false);
        promptText.setText(R.string.lable_register_phone_prompt);
        // LinkMovementMethod makes the clickable spans appended below respond to taps, and the
        // transparent highlight hides the tap highlight.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
        promptText.setHighlightColor(Color.TRANSPARENT);

        int color = getResources().getColor(R.color.def_blue);
        String service = getString(R.string.lable_service_agreement);
        // Each span runs from 0 to its string's length, so the entire agreement label opens the
        // matching agreement.
        SpannableString serviceClikableSS = NetworkUtil.buildClickableSpan(
                service, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AgreementNavigator.getInstance(self).openServiceAgreement();
                    }
                }, color , 0, service.length());
        String pravite = getString(R.string.lable_private_agreement);
        SpannableString privateClikableSS = NetworkUtil.buildClickableSpan(
                pravite, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AgreementNavigator.getInstance(self).openPrivateAgreement();
                    }
                }, color , 0, pravite.length());
        // Appended after the prompt text. Because setText above resets the text first, calling
        // initListener again from onBackPressed does not double the spans.
        promptText.append(serviceClikableSS);
        promptText.append(privateClikableSS);

        sendPromptText.setText(R.string.lable_regoster_send_prompt);
        sendPromptText.setVisibility(View.GONE);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        phoneEdit.addTextChangedListener(this);
        captchaEdit.addTextChangedListener(this);
        // The listener stays registered for every frame, and onPreDraw acts only while phoneStep
        // is false.
        captchaLayout.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // The right button is shown only in the phone step, and pressing it replaces this screen
        // with LoginActivity.
        openActivity(LoginActivity.class);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        phoneEdit.requestFocus();
    }

    public void next(View view) {
        // The visibility of the phone field decides the step, not phoneStep, because onPreDraw
        // resets phoneStep right after building the boxes.
        if (phoneEdit.getVisibility() == View.VISIBLE) {
            String phone = getTrimmedText(phoneEdit);
            if(!PhoneUtils.isValidPhone(phone)){
                showToast(R.string.toast_number_phone_format_error);
            }else {
                // A successful response reaches onSuccess below, which then requests the register
                // code.
                YodooApi.getInstance(self).sendSmsCode(phone, this);
            }
        } else {
            String captchaCode = AppUtils.getCaptchaCode(this, getTrimmedText(phoneEdit));
            // Rejects only when neither the in-memory code nor the saved one exists.
            if(TextUtils.isEmpty(lastCaptcha) && TextUtils.isEmpty(captchaCode)){
                showToast(R.string.toast_first_captcha_error);
            }else{
                String captcha = getCaptchaText(captchaLayout);
                // The typed code must match exactly; for example, boxes holding 1, 2, 3 and 4 give
                // "1234", which is compared with either stored value.
                if (captcha.equals(lastCaptcha) || captcha.equals(captchaCode)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", getTrimmedText(phoneEdit));
                    openActivity(SetPasswordActivity.class, bundle);
                } else {
                    showToast(R.string.toast_captcha_error);
                }
            }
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
        if (phoneEdit.getVisibility() == View.VISIBLE) {
            String phone = getTrimmedText(phoneEdit);
            // Only the length is checked here; the format check happens in next, which shows a
            // toast for an invalid number.
            nextButton.setEnabled(!TextUtils.isEmpty(phone) && phone.length() == 11);
        } else {
            String captcha = getCaptchaText(captchaLayout);
            nextButton.setEnabled(!TextUtils.isEmpty(captcha) && captcha.length() == 4);
        }
        // In the phone step no boxes exist yet, so this call does nothing.
        focusFirstEmpty(captchaLayout);
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (phoneEdit.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            // Clearing lastCaptcha and cancelling the timer means a new send is needed before the
            // captcha step can be reached again.
            lastCaptcha = null;
            phoneStep = true;
            countDownTimer.cancel();
            // The inputs are cleared before the boxes are removed, so later focusFirstEmpty calls
            // find no boxes.
            clearCaptchaInputs(captchaLayout);
            captchaLayout.removeAllViews();
            captchaLayout.setVisibility(View.GONE);
            phoneEdit.setVisibility(View.VISIBLE);
            // Re-running initListener restores the title, the buttons and the agreement prompt,
            // and hides the send prompt.
            initListener(savedBundle);
            // Recomputes the next button from the phone field, which still holds the number.
            afterTextChanged(phoneEdit.getText());
            phoneEdit.requestFocus();
            showKeyboard();
            getBackButton().setVisibility(View.GONE);
            getRightButton().setVisibility(View.VISIBLE);
        }
    }

    // Builds the captcha boxes once the container has been measured.
    @Override
    public boolean onPreDraw() {
        // Runs on every draw of the container, and the flag makes the boxes get built once per
        // successful send.
        if (!phoneStep) {
            phoneStep = true;
            addCaptchaBoxes(captchaLayout, 4);
        }
        // Returning true lets the current frame draw.
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Any delete key event, whether down or up, clears every filled box. Returning false
        // leaves the event to the focused box as well.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            clearCaptchaInputs(captchaLayout);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prompt:
                if (captchaLayout.getVisibility() == View.VISIBLE) {
                    sendCaptcha(getTrimmedText(phoneEdit));
                }
                break;

            default:
                break;
        }
    }

    private void addCaptchaBoxes(LinearLayout container, int count) {
        // Inner width; for example, a measured 440 px with 20 px padding on each side gives 400.
        int width = (container.getMeasuredWidth() - container.getPaddingLeft() - container
                .getPaddingRight());
        container.removeAllViews();
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed, so tapping a box only opens the keyboard and focus stays
                // where focusFirstEmpty put it.
                showKeyboard();
                return true;
            }
        };
        for (int i = 0; i < count; i++) {
            EditText et = (EditText) View.inflate(self,
                    R.layout.item_register_captcha, null);
            // Each box's share of the width is used as its height so the boxes come out square;
            // for example, 400 / 4 gives 100 px. A width of 0 with weight 1 splits the row evenly.
            int pieceWidth = width / count;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, pieceWidth, 1);
            container.addView(et, lp);
            if (i == 0) {
                et.requestFocus();
            }
            et.addTextChangedListener(this);
            et.setOnTouchListener(touchListener);
            et.setOnKeyListener(this);
        }
    }

    private String getCaptchaText(LinearLayout container) {
        int count = container.getChildCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Every child is cast to EditText, which holds while only addCaptchaBoxes fills the
            // container.
            sb.append(((EditText) container.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    private void focusFirstEmpty(LinearLayout container) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText et = (EditText) container.getChildAt(i);
            if (TextUtils.isEmpty(et.getText())) {
                et.requestFocus();
                break;
            }
        }
    }

    private void clearCaptchaInputs(LinearLayout container) {
        int count = container.getChildCount();
        // Walks from the last box to the first, so focus ends on the earliest box that had text.
        for (int i = count - 1; i >= 0; i--) {
            EditText et = (EditText) container.getChildAt(i);
            if (!TextUtils.isEmpty(et.getText())) {
                et.setText(null);
                et.requestFocus();
            }
        }
    }

    private void sendCaptcha(String phone) {
        // sendCallback closes this dialog on both success and failure.
        showProgress(self, R.string.Is_sending_a_request).show();
        YodooApi.getInstance(self).requestRegisterCode(phone, sendCallback);
    }

    @Override
    public void onSuccess(String data) {
        nextButton.setEnabled(true);
        // Chains the second request: the register code is requested through sendCallback only
        // after the SMS send succeeds.
        sendCaptcha(getTrimmedText(phoneEdit));
    }

    @Override
    public void onFailure(int statusCode, String data) {
    }
}
