/*
 * Hosts a full-screen web view that signs the current user into the travel partner's mobile site
 * and closes when the partner redirects back. initData sets up the web view and shows a loading
 * dialog. initListener then reads the CtripToken from the intent and posts the sign-in form. When
 * the localhost callback is intercepted, or Back is pressed, and a real approval order number
 * exists, TravelBookApi is asked to update that order, and onSuccess or onFailure closes the
 * screen. With the "NOTNEED" marker, the callback closes the screen directly.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.util.CredentialUtil;
import net.quanotec.app.yodoosaas.view.Progress;

/**
 * 携程打开服务
 */
public class CtripBrowserActivity extends BaseActivity implements HttpRequest.ResponseCallback<String> {

    private WebView webView;
    private TravelBookApi apiHelper;
    /**
     * Holds the token's approval order number, or "NOTNEED" when the token had none. Both the
     * callback handler and onKeyDown compare against this marker to decide whether an update
     * request is sent.
     */
    private String approvalOrderNo;
    private Progress loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_test);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.webView);
        //启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        loadingDialog = showProgress(self, R.string.is_loading);
        // Taps outside cannot dismiss the dialog, so it stays up until onPageFinished closes it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // The back button becomes a text-only "close" button because its icon drawables are
        // cleared.
        Button btnBack = getBackButton();
        if(btnBack != null) {
            btnBack.setText(getResources().getString(R.string.label_close));
            btnBack.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        apiHelper = TravelBookApi.getInstance(this);
        Intent intent = getIntent();
        // The caller must put a CtripToken under this key; without it token is null and the next
        // line throws.
        CtripToken token = (CtripToken) intent.getSerializableExtra("CtripToken");
        approvalOrderNo = token.getApprovalOrderNo();
        // A null or empty order number becomes "NOTNEED", so later checks need only one string
        // comparison.
        if(TextUtils.isEmpty(approvalOrderNo)) approvalOrderNo = "NOTNEED";
        String initPage = getIntent().getStringExtra("InitPage");
        int accessId = UserManager.getInstance(self).getCurrentUser().getId();
        // The callback address passed here is the one shouldOverrideUrlLoading watches for by
        // looking for "localhost".
        loadSignInPage(token.getAppkey(), accessId, approvalOrderNo, initPage, token.getToken(), "http://localhost/");
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    private void loadSignInPage(String appId, int accessId, String orderNo, String initPage, String token, String callback) {
        // Builds an unencoded key=value form body joined by '&', and sends appId both as
        // AccessUserId and as Appid. For example, appId "A", user id 7 and order "NOTNEED" give
        // "AccessUserId=A&EmployeeId=7&EndorsementID=NOTNEED&...".
        StringBuilder sb = new StringBuilder();
        sb.append("AccessUserId=").append(appId);
        sb.append("&EmployeeId=").append(accessId);
        sb.append("&EndorsementID=").append(orderNo);
        sb.append("&InitPage=").append(initPage);
        sb.append("&Appid=").append(appId);
        sb.append("&Token=").append(token);
        sb.append("&Callback=").append(callback);
        sb.append("&OnError=ErrorCode");
        String postData = sb.toString();
        webView.postUrl(CredentialUtil.Server.getPartnerUrl("https://ct.ctrip.com/m/SingleSignOn/H5SignInfo"), postData.getBytes());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("CtripBrowser", "shouldOverrideUrlLoading " + url);
                boolean handled = false;
                // A URL containing "localhost" after its first character counts as the callback.
                // Returning true consumes it, so the web view never loads the local address.
                if(url.indexOf("localhost") > 0) {
                    handled = true;
                    if(!"NOTNEED".equals(orderNo)) {
                        apiHelper.updateByApprovalOrderNo(orderNo, CtripBrowserActivity.this);
                    } else {
                        finish();
                    }
                }
                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load; only the first call actually hides the dialog.
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a real order number starts the update request, and the key event still goes on
        // to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK && !"NOTNEED".equals(approvalOrderNo)) {
            apiHelper.updateByApprovalOrderNo(approvalOrderNo, this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(String data) {
        // The success and failure callbacks both just close the screen, and a failed update is not
        // shown to the user.
        finish();
    }

    @Override
    public void onFailure(int code, String message) {
        finish();
    }
}
