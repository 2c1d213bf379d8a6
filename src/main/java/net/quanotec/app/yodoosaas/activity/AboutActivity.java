/*
 * Runs the about screen, which shows the current version, a cached new-version hint, links to the
 * service agreement, privacy policy and contact page, and a manual update check. A tap on the
 * update row calls YodooApi.checkVersion. If an update is reported, VersionUpdateDialog opens, and
 * all of its buttons share dialogListener; any other outcome resets the row to its default label.
 * Both injected TextViews must be bound before initListener runs, because it writes to both.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.VersionMsg;
import net.quanotec.app.yodoosaas.util.AgreementNavigator;
import net.quanotec.app.yodoosaas.util.CredentialUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.VersionUpdateDialog;

public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.tv_version)
    private TextView versionText;
    @ViewInject(R.id.tv_update_version)
    private TextView updateVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_about);
        setBackTitleRes(R.string.back);
        // The current version text is the lable_now_version format filled with whatever
        // CredentialUtil.VersionInfo.getAppInfo returns for this activity.
        versionText.setText(getString(R.string.lable_now_version, CredentialUtil.VersionInfo.getAppInfo(self)));
        // When CommonConfig.ScheduleCache.loaded is set, cacheKey is shown through the same
        // lable_has_new_version format the update dialog uses; otherwise the plain
        // lable_new_version label is shown.
        if (CommonConfig.ScheduleCache.loaded) {
            updateVersionText.setText(getString(R.string.lable_has_new_version, CommonConfig.ScheduleCache.cacheKey));
        } else {
            updateVersionText.setText(R.string.lable_new_version);
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_service:
                AgreementNavigator.getInstance(this).showServiceAgreement();
                break;
            case R.id.btn_private:
                AgreementNavigator.getInstance(this).showPrivacyPolicy();
                break;
            case R.id.btn_contact_we:
                openActivity(ContactWeActivity.class);
                break;
            case R.id.ll_update_version:
                // The result arrives later through the callback, so the label changes only once
                // the server answers; the no-update branch and the failure branch both fall back
                // to lable_new_version, and each null-checks the view first.
                YodooApi.getInstance(this).checkVersion(new HttpRequest.ResponseCallback<VersionMsg>() {

                    @Override
                    public void onSuccess(VersionMsg versionMsg) {
                        if (versionMsg.isHasUpdate()) {
                            // 发现新版本
                            showUpdateDialog(versionMsg);
                        } else if (updateVersionText != null) {
                            updateVersionText.setText(R.string.lable_new_version);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (updateVersionText != null) {
                            updateVersionText.setText(R.string.lable_new_version);
                        }
                    }
                });
                break;
        }
    }

    /**
     * 确认升级的弹出窗
     */
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts here: it opens the market page for the fixed package
            // names and then closes this screen. The cancel button reaches this same listener but
            // falls through the switch and does nothing.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    NetworkUtil.openMarket(AboutActivity.this, "com.yodoo.fkb.saas.android", "com.tencent.android.qqdownloader");
                    finish();
                    break;
            }
        }
    };

    private void showUpdateDialog(VersionMsg msg) {
        VersionUpdateDialog dialog = new VersionUpdateDialog(this);
        // For a forced update (isMustUpdate true) no cancel button is added and setForced gets the
        // same listener, so confirm is the only choice offered; for an optional update both
        // buttons share dialogListener, and only confirm leads anywhere.
        dialog.setCanceledOnTouchOutside(!msg.isMustUpdate());
        dialog.setCancelable(false);
        // 强制更新只显示确认不显示取消按钮
        if (!msg.isMustUpdate()) {
            dialog.setCancelButton(R.string.quanotec_lable_cancel, dialogListener);
        }
        dialog.setConfirmButton(R.string.lable_update, dialogListener);
        dialog.setForced(msg.isMustUpdate(), dialogListener);
        dialog.setMessage(getString(R.string.lable_has_new_version, msg.getNewVersion()));
        dialog.setDescription(msg.getDescription());
        dialog.show();
    }

}
