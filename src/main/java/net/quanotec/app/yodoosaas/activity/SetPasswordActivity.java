/*
 * Password setup step: the user types a password twice, and the next button turns on once both
 * trimmed entries reach six characters. next() checks that they match and are 6 to 20 characters
 * long, then sends the "phone" extra and the password to the server. On success the returned user
 * is flagged as new, becomes the current user and is passed as JSON to the create-or-join-company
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
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * SetPasswordActivity：设置密码
 */
public class SetPasswordActivity extends BaseActivity implements TextWatcher, HttpRequest.ResponseCallback {
    /**
     * Points at the most recently created instance so other code can reach it; this class never
     * clears it.
     */
    public static SetPasswordActivity instance;

    /**
     * 设置密码
     */
    @ViewInject(R.id.et_set_password)
    private EditText setPasswordEdit;
    /**
     * 确认输入新密码
     */
    @ViewInject(R.id.et_sure_password)
    private EditText surePasswordEdit;
    @ViewInject(R.id.btn_next)
    private Button nextButton;
    /**
     * 提示
     */
    @ViewInject(R.id.tv_prompt)
    private TextView promptText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetPasswordActivity.instance = this;
        setContentView(R.layout.activity_set_password);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_set_password);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        setPasswordEdit.addTextChangedListener(this);
        surePasswordEdit.addTextChangedListener(this);
    }

    /**
     * 设置密码
     */
    public void next(View view) {
        String pas1 = getTrimmedText(setPasswordEdit);
        // A mismatch shows the prompt and stops; a later match hides it again.
        if (!pas1.equals(getTrimmedText(surePasswordEdit))) {
            promptText.setVisibility(View.VISIBLE);
            return;
        } else {
            promptText.setVisibility(View.GONE);
        }
        // Length is counted after trimming, and both limits are inclusive: 6 and 20 pass, while 5
        // or 21 raise a toast.
        if (pas1.length() < 6) {
            showToast(getString(R.string.toast_password_min_length, 6));
            return;
        } else if (pas1.length() > 20) {
            showToast(getString(R.string.toast_password_max_length, 20));
            return;
        }
        // The progress dialog stays up until onFailure or onPasswordSet dismisses it.
        showProgress(self, R.string.Is_sending_a_request).show();
        Bundle bundle = getIntentBundle();
        String mobile = bundle.getString("phone");
        String newPass = getTrimmedText(surePasswordEdit);
        // The server call needs the "phone" extra; its reply arrives in onSuccess or onFailure.
        YodooApi.getInstance(self).setPassword(mobile, newPass, this);
    }

    @Override
    public void onSuccess(Object result) {
        // The server result must be a User, or the cast throws.
        onPasswordSet((User) result);
    }
    @Override
    public void onFailure(int errorCode, String msg) {
        dismissProgress();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changing the first field clears the confirmation, so it has to be typed again to match
        // the new value.
        if (s == setPasswordEdit.getEditableText()) {
            surePasswordEdit.setText(null);
        }

        String password = getTrimmedText(setPasswordEdit);
        String confirmPassword = getTrimmedText(surePasswordEdit);
        // Only the minimum length gates the button; the upper limit and the match are checked in
        // next().
        nextButton.setEnabled(!TextUtils.isEmpty(password) && password.length() >= 6
                && !TextUtils.isEmpty(confirmPassword) && confirmPassword.length() >= 6);
    }

    public void onPasswordSet(User user) {
        // Marks the account as new and stores the typed password on it before it becomes the
        // current user.
        user.setNewUser(true);
        user.setPassword(getTrimmedText(surePasswordEdit));
        YodooApplication.getInstance().setCurrentUser(user);
        dismissProgress();
        Bundle bundle = new Bundle();
        bundle.putString("user", JsonUtil.toJson(user));
        openActivity(CreateJoinCompanyActivity.class, bundle);
    }

}
