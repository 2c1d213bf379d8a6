/*
 * Checks the current user in two steps before opening ReplaceTelActivity to change the mobile
 * number. The phone shown is the stored mobile of the current user. The first press of the replace
 * button checks that phone and reveals a hidden password field, relabelling the button and
 * disabling it. Typing a password re-enables the button once both fields are non-empty and the
 * phone passes PhoneUtils.isMobileNumber. The second press checks the phone again, compares the
 * password with the one held by YodooApplication, then opens ReplaceTelActivity and closes this
 * screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 更换手机号
 */
public class TelActivity extends BaseActivity implements TextWatcher {
    @ViewInject(R.id.tv_phone)
    private TextView phoneText;
    @ViewInject(R.id.et_password)
    private EditText passwordEdit;
    @ViewInject(R.id.tv_replace_prompt)
    private TextView replacePrompt;

    @ViewInject(R.id.ll_set_password)
    private View passwordLayout;
    @ViewInject(R.id.btn_replace)
    private Button replaceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_tel);
        setBackTitleRes(R.string.back);

        String phone = UserManager.getInstance(self).getCurrentUser().getMobile();
        phoneText.setText(phone);

        // Enabled from the start because the text watcher sits only on the password field, so
        // nothing else would enable it for the first step.
        replaceButton.setEnabled(true);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        passwordEdit.addTextChangedListener(this);
    }

    /**
     * The step is chosen by the password layout's visibility alone: GONE means the first step,
     * VISIBLE or INVISIBLE means the second.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_replace:
                String phone = getTrimmedText(phoneText);
                User user = UserManager.getInstance(self).getCurrentUser();
                if (passwordLayout.getVisibility() == View.GONE) {
                    // The trimmed shown text must equal the stored mobile exactly; on a mismatch a
                    // toast appears and the screen stays in the first step.
                    if (!phone.equals(user.getMobile())) {
                        showToast(R.string.toast_old_tel_error);
                        return;
                    }

                    passwordLayout.setVisibility(View.VISIBLE);
                    replacePrompt.setVisibility(View.GONE);
                    replaceButton.setText(R.string.btn_next);
                    // Disabled here so the second step cannot be pressed until afterTextChanged
                    // sees a non-empty password.
                    replaceButton.setEnabled(false);
                    passwordEdit.requestFocus();
                } else {
                    String password = getTrimmedText(passwordEdit);
                    // The checks run in order, so a wrong phone is reported before the password is
                    // compared.
                    if (!phone.equals(user.getMobile())) {
                        showToast(R.string.toast_old_tel_error);
                        return;
                    }

                    if (!password.equals(YodooApplication.getInstance().getPassword())) {
                        showToast(R.string.toast_old_password_error);
                        return;
                    }

                    openActivity(ReplaceTelActivity.class);
                    // Closing this screen after opening the next one means going back from
                    // ReplaceTelActivity does not return here.
                    finish();
                }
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
        String phone = getTrimmedText(phoneText);
        String password = getTrimmedText(passwordEdit);
        // For example, an empty phone text, or one that fails isMobileNumber, keeps the button
        // disabled whatever password is typed.
        replaceButton.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password) && PhoneUtils.isMobileNumber(phone));
    }
}
