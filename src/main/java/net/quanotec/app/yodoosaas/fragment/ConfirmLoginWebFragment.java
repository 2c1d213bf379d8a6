/*
 * Confirms or cancels a web sign-in tied to a web token. loginWithWebToken extracts the token and
 * reports status 0 for it. The login button later reports status 1 with the same stored token, and
 * the fragment itself receives that response. Success marks the user as web-logged-in and closes
 * the activity, while either failure path reopens LoginWebActivity in its exception mode with the
 * token in its prefixed form.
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

public class ConfirmLoginWebFragment extends BaseFragment implements
        View.OnClickListener,HttpRequest.ResponseCallback {

    /**
     * Token with its prefix removed, set by loginWithWebToken; the login button and onFailure rely
     * on it being set first.
     */
    private String loginWebToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirm_login_web, container,
                false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_login:
                // Status 1 with this fragment as callback, so the result arrives in onSuccess or
                // onFailure below.
                YodooApi.getInstance(getBaseActivity()).setWebLoginStatus(loginWebToken, 1, this);
                break;
            case R.id.btn_cancel_login:
                // Cancel closes the activity only after the server call reports success.
                YodooApi.getInstance(getBaseActivity()).cancelQRLogin(
                        new BaseHttpApi.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                finishActivity();
                            }
                        });
                break;
        }
    }

    public void loginWithWebToken(final String webToken) {
        // Input must contain webToken and a colon; for webToken:abc123 the split yields abc123.
        // Only the second segment is kept, so a:b:c keeps b.
        if (TextUtils.isEmpty(webToken) || !webToken.contains("webToken")
                || webToken.split(":").length < 2) {
            showToast(R.string.toast_web_token_error);
            return;
        }
        loginWebToken = webToken.split(":")[1];
        YodooApi.getInstance(getBaseActivity()).setWebLoginStatus(
                loginWebToken,
                0,
                new BaseHttpApi.ResultCallback<String>() {
                    @Override
                    public void onFailure(int code, String resultMsg) {
                        // The raw input, prefix included, is forwarded unchanged.
                        Bundle bundle = new Bundle();
                        bundle.putString("webToken", webToken);
                        bundle.putSerializable("loginWebType",
                                LoginWebActivity.LoginWebType.LOGIN_EXCEPTION);
                        openActivity(LoginWebActivity.class, bundle);
                    }
                });

    }

    public void onWebLoginSuccess(String data) {
        // Records the web login in UserManager before showing the toast and closing.
        UserManager.getInstance(getBaseActivity()).setWebLoggedIn(true);
        showToast(R.string.toast_web_logined);
        finishActivity();
    }

    @Override
    public void onSuccess(Object data) {
        onWebLoginSuccess((String) data);
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        Bundle bundle = new Bundle();
        // The prefix is restored so LoginWebActivity receives the same webToken:<token> form that
        // loginWithWebToken accepts.
        bundle.putString("webToken", "webToken:" + loginWebToken);
        bundle.putSerializable("loginWebType",
                LoginWebActivity.LoginWebType.LOGIN_EXCEPTION);
        openActivity(LoginWebActivity.class, bundle);
    }
}
