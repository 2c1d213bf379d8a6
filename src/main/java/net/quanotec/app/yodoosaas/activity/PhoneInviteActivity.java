/*
 * Lets the user invite someone by name and phone number. Both fields feed one text watcher that
 * enables the add button only when the name is non-empty and the phone passes
 * PhoneUtils.isValidPhone. add sends the trimmed values through YodooApi.inviteUser with this
 * activity as callback. On success it shows a toast naming the invitee and closes; a failure
 * leaves the screen unchanged.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class PhoneInviteActivity extends BaseActivity implements TextWatcher, HttpRequest.ResponseCallback<String> {

    @ViewInject(R.id.et_add_name)
    private EditText nameInput;
    @ViewInject(R.id.et_add_phone)
    private EditText phoneInput;
    @ViewInject(R.id.btn_add)
    private Button addButton;
    @ViewInject(R.id.tv_prompt)
    private TextView promptText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_invite);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_phone_invite);
        setBackTitleRes(R.string.back);
        // The prompt string is parsed as HTML, so markup inside the resource is rendered as styled
        // text.
        promptText.setText(Html.fromHtml(getString(R.string.lable_phone_invite_prompt)));
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Both fields share this activity as watcher, so an edit in either one re-runs the whole
        // enable check.
        nameInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = getTrimmedText(nameInput);
        String phone = getTrimmedText(phoneInput);
        // Both fields are re-read on every change; for example, the name "Li" with an empty phone
        // keeps the button disabled.
        addButton.setEnabled(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && PhoneUtils.isValidPhone(getTrimmedText(phoneInput)));
    }

    public void add(View view) {
        YodooApi.getInstance(self).inviteUser(getTrimmedText(nameInput), getTrimmedText(phoneInput), this);
    }

    @Override
    public void onSuccess(String data) {
        // The name is read from the field again when the response arrives, so the toast shows
        // whatever the field holds at that moment.
        showToast(getString(R.string.toast_invite_success, getTrimmedText(nameInput)));
        finish();
    }

    @Override
    public void onFailure(int statusCode, String data) {

    }

}
