/*
 * Base for the API classes. Its constructor configures the HttpRequest client shared by all of
 * them for the server's /api/ address and registers the object as the handler for response codes.
 * handleLoginRequired reacts to code 90000 by opening a dialog activity. onDismiss, when a dialog
 * is dismissed, opens the download page and, outside the login screen, logs out and finishes the
 * other open activities. requireLogin guards calls that need a signed-in user.
 */
package net.quanotec.app.yodoosaas.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.yodoo.fkb.brcc.android.R;

import java.util.Map;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.IOSDialogActivity;
import net.quanotec.app.yodoosaas.activity.LoginActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.CredentialUtil;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BaseHttpApi implements DialogInterface.OnDismissListener, HttpRequest.ResponseCodeHandler {
    public static final String apiUrl = String.format("%s/api/", CredentialUtil.Server.getServerUrl());
    protected Context context;

    protected BaseHttpApi(Context context) {
        this.context = context;

        CommonConfig.ResponseMessages.registerMessages(context);

        HttpRequest.setMaxRetries(AsyncHttpClient.DEFAULT_MAX_RETRIES);
        // The client comes from a static getter, so each construction reconfigures the same client
        // used by every API class.
        AsyncHttpClient httpClient = HttpRequest.getClient();
        if (apiUrl.startsWith("https://")) {
            // buildSslSocketFactory returns null when creation throws, and that null is what gets
            // set.
            httpClient.setSSLSocketFactory(buildSslSocketFactory());
        }
        // 30 * 1000 = 30000, thirty seconds in milliseconds.
        httpClient.setResponseTimeout(30 * 1000);

        setResponseKeys(apiUrl);
        // Static registration: the most recently constructed API object becomes the code handler
        // for all requests.
        HttpRequest.setResponseCodeHandler(this);
    }

    public static synchronized void setResponseKeys(String apiUrl) {
        HttpRequest.setKeys(apiUrl, "data", "statusCode");
    }

    /**
     * Returns url unchanged when a user is signed in; otherwise it reports failure 500 to the
     * callback, if any, and then throws a NullPointerException with the localised not-logged-in
     * text, so callers must be ready to catch it.
     */
    public <T> String requireLogin(String url, HttpRequest.ResponseCallback<T> callback) {
        if (UserManager.getInstance(context).getCurrentUser() == null) {
            if (callback != null) {
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
            }
            throw new NullPointerException(context.getResources().getString(R.string.label_un_login));
        }
        return url;
    }

    public SSLSocketFactory buildSslSocketFactory() {
        SSLSocketFactory result = null;
        try {
            result = HostnameSslSocketFactory.createDefaultFactory();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean handleLoginRequired(int code) {
        // Only code 90000 is handled here; any other code returns false so the caller deals with
        // it.
        if (code == 90000) {
            try {
                Intent registerIntent = new Intent();
                if (context instanceof LoginActivity) {
                    // 表明此处请求的是登录页面.
                    registerIntent.putExtra("isLoginActivity", true);
                }
                registerIntent.setClass(context, IOSDialogActivity.class);
                // The handler may be built on the application context (AppController.loadCache).
                if (!(context instanceof Activity)) {
                    // Android refuses to start an activity from a non-Activity context without
                    // FLAG_ACTIVITY_NEW_TASK.
                    registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Any failure to start the dialog is swallowed, and the method still returns true.
                context.startActivity(registerIntent);
            } catch (Exception e) {
            }
        } else {
            return false;
        }
        return true;
    }

    private DialogInterface.OnClickListener emptyClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (context instanceof LoginActivity) {
            openDownloadPage(context);
        } else {
            // Logout runs only if MainActivity is registered, and the download page is opened from
            // it before the other screens are finished.
            BaseActivity activity = (BaseActivity) ActivityStack.ActivityRegistry.activities.get(MainActivity.class
                    .getSimpleName());
            if (activity != null) {
                AppUtils.logout(activity);
                openDownloadPage(activity);
            }
            Map<String, Activity> map = ActivityStack.ActivityRegistry.activities;
            // Finishes every registered activity except a LoginActivity, so the login screen stays
            // open.
            for (String key : map.keySet()) {
                Activity _activity = map.get(key);
                if (_activity != null) {
                    if (!(_activity instanceof LoginActivity)) {
                        _activity.finish();
                    }
                }
            }
        }
    }

    /**
     * 打开下载页面
     */
    private void openDownloadPage(Context context) {
        try {
            // ACTION_VIEW hands the URL to whichever app can open it; if none can, the exception
            // is ignored.
            Uri uri = Uri.parse("http://www.app-vendor.example/download");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Adapter with empty onSuccess and onFailure so a caller overrides only the one it needs.
     */
    public static abstract class ResultCallback<T> implements HttpRequest.ResponseCallback<T> {
        @Override
        public void onSuccess(T data) {
        }

        @Override
        public void onFailure(int statusCode, String message) {
        }
    }
}
