/*
 * Opens the service agreement or privacy policy in WebActivity, passing a localized title and a
 * full page address built from the server's web base plus a fixed path. Each getInstance call
 * wraps the given activity in a new object, and the show methods are plain aliases of the open
 * methods.
 */
package net.quanotec.app.yodoosaas.util;

import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.activity.WebActivity;

/**
 * 在网页中打开服务协议和隐私政策
 */
public class AgreementNavigator {

    /** 协议页面在网站上的路径 */
    private static final String SERVICE_PATH = "/agreement/service.html";
    /**
     * Appended directly to CredentialUtil.Server.getWebUrl(), so the base is expected to carry no
     * trailing slash.
     */
    private static final String PRIVACY_PATH = "/agreement/privacy.html";

    private final QuanotecBaseActivity activity;

    private AgreementNavigator(QuanotecBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new object every time; nothing is shared between instances.
     */
    public static AgreementNavigator getInstance(QuanotecBaseActivity activity) {
        return new AgreementNavigator(activity);
    }

    private void open(int titleRes, String path) {
        Bundle bundle = new Bundle();
        // WebActivity reads "title" and "content"; content holds the page address, not page text.
        bundle.putString("title", activity.getString(titleRes));
        bundle.putString("content", CredentialUtil.Server.getWebUrl() + path);
        activity.openActivity(WebActivity.class, bundle);
    }

    public void openServiceAgreement() {
        open(R.string.lable_service_agreement, SERVICE_PATH);
    }

    /**
     * Alias of openServiceAgreement.
     */
    public void showServiceAgreement() {
        openServiceAgreement();
    }

    public void openPrivateAgreement() {
        open(R.string.lable_private_agreement, PRIVACY_PATH);
    }

    /**
     * Alias of openPrivateAgreement.
     */
    public void showPrivacyPolicy() {
        openPrivateAgreement();
    }
}
