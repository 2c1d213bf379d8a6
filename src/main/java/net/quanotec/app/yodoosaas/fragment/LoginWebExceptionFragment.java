/*
 * Handles a web login that must be confirmed on the phone, using a token read from a text of the
 * form "webToken:<token>". loginWithWebToken checks and stores the token and sends it with status
 * 0, ignoring any failure. The login button later sends the same token with status 1, with this
 * fragment as the callback. Success marks the user as logged in on the web and closes the screen.
 * Failure reopens LoginWebActivity in exception mode and passes it the token.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.LoginWebActivity;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.UserManager;

public class LoginWebExceptionFragment extends BaseFragment implements View.OnClickListener,HttpRequest.ResponseCallback {

    private String webToken;

    @Override
    public void onSuccess(Object result) {
        onLoginSuccess((String) result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_web_exception, container, false);
    }

    @Override
    public void initData(final Bundle savedInstanceState) {

    }

    @Override
    public void initListener(final Bundle savedInstanceState) {

    }

    @Override
    public void initEvents(final Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // webToken is set only by loginWithWebToken, so it is still null if that method
                // has not run yet.
                YodooApi.getInstance(getBaseActivity()).setWebLoginStatus(webToken,1,this);
                break;
            case R.id.btn_cancel_login:
                finishActivity();
                break;
        }
    }
    public void loginWithWebToken(final String content) {
        // For example, "webToken:abc" passes and yields "abc", while text with no colon or without
        // the word webToken shows an error toast. With more colons, as in "webToken:a:b", only "a"
        // is kept.
        if (TextUtils.isEmpty(content) || !content.contains("webToken") || content.split(":").length < 2) {
            showToast(R.string.toast_web_token_error);
            return;
        }
        webToken = content.split(":")[1];
        YodooApi.getInstance(getBaseActivity()).setWebLoginStatus(webToken, 0,new BaseHttpApi.ResultCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error) {
                // This screen shows the error already; opening another would send the code again,
                // without end.
            }
        });
    }

    public void onLoginSuccess(String result) {
        UserManager.getInstance(getBaseActivity()).setWebLoggedIn(true);
        showToast(R.string.toast_web_logined);
        finishActivity();
    }

    @Override
    public void onFailure(int status, String error) {
        Bundle bundle = new Bundle();
        // The token gets its "webToken:" prefix back, the form that loginWithWebToken parses.
        bundle.putString("webToken", "webToken:" + webToken);
        bundle.putSerializable("loginWebType", LoginWebActivity.LoginWebType.LOGIN_EXCEPTION);
        openActivity(LoginWebActivity.class,bundle);
    }
}
