/*
 * Asks for the current password before the modify-password screen. The next button is enabled only
 * while the trimmed input is non-empty. On tap, the input is compared with the password held by
 * YodooApplication. A match opens ResetPasswordActivity in MODIFY mode with a title and the
 * current user's mobile; a mismatch shows an error toast.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 *@描述:验证密码
 */
public class ValidatePasswordActivity extends BaseActivity implements TextWatcher {

    @ViewInject(R.id.et_password)
    private EditText passwordEdit;

    @ViewInject(R.id.btn_next)
    private Button nextButton;

    public static ValidatePasswordActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_password);
        // Publishes the newest instance through the static field.
        instance = this;
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_validate_password);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        passwordEdit.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so clearing the field disables the button again; whitespace-only
        // input counts as empty because the text is trimmed.
        nextButton.setEnabled(!TextUtils.isEmpty(getTrimmedText(passwordEdit)));
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_next:
            User user = UserManager.getInstance(self).getCurrentUser();
            // The trimmed input must equal the stored password exactly, with case counted.
            if (getTrimmedText(passwordEdit).equals(YodooApplication.getInstance().getPassword())) {
                Bundle params = new Bundle();
                params.putString("title", getString(R.string.title_modify_password));
                params.putSerializable("setPasswordType", ResetPasswordActivity.SetPasswordType.MODIFY);
                // The mobile number comes from UserManager's current user.
                params.putString("mobile", user.getMobile());
                openActivity(ResetPasswordActivity.class, params);
            } else {
                showToast(R.string.toast_old_password_error);
            }
            break;
        }
    }
}
