/*
 * Shows the screen for a phone that is logged in to the web, where the user can log the web side
 * out or switch mobile notifications on or off. initData builds the two dialogs, initListener
 * reads the mobile-notify setting to set up the dialog and the UI, and initEvents makes this
 * fragment the listener of both dialogs, so initData has to run before the other two. Confirming
 * logout in its dialog calls logoutWeb, which sends a web logout request. Its result comes back to
 * onSuccess or onFailure, and both can end in onLogout.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ExitWebLoginDialog;
import net.quanotec.app.yodoosaas.view.StopNotifyDialog;

public class LoggedInWebFragment extends BaseFragment implements View.OnClickListener,HttpRequest.ResponseCallback<String>,ExitWebLoginDialog.LogoutListener,StopNotifyDialog.StopNotifyListener {

    private StopNotifyDialog stopNotifyDialog;
    private ExitWebLoginDialog exitLoginDialog;

    @ViewInject(R.id.btn_stop_mobile_notify)
    private TextView stopNotifyButton;
    @ViewInject(R.id.iv_icon)
    private ImageView iconView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logined_web, container, false);
    }

    @Override
    public void initData(final Bundle savedInstanceState) {
        stopNotifyDialog = new StopNotifyDialog(getBaseActivity());
        exitLoginDialog  = new ExitWebLoginDialog(getBaseActivity());
    }

    @Override
    public void initListener(final Bundle savedInstanceState) {
        // When notifications are enabled the dialog gets STOP, matching the stop label set below;
        // when they are disabled it gets RECOVERY.
        StopNotifyDialog.NotifyState state = AppController.getInstance().getSettings().isMobileNotifyEnabled() ? StopNotifyDialog.NotifyState.STOP : StopNotifyDialog.NotifyState.RECOVERY;
        stopNotifyDialog.setNotifyState(state);
        updateNotifyState(state);
    }

    @Override
    public void initEvents(final Bundle savedInstanceState) {
        stopNotifyDialog.setStopNotifyListener(this);
        exitLoginDialog.setLogoutListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout_web_fkb:
                exitLoginDialog.show();
                break;
            case R.id.btn_stop_mobile_notify:
                stopNotifyDialog .show();
                break;
        }
    }

    /**
     * The argument is not used: the branch is chosen from the stored setting at call time, so the
     * dialog state, icon, label and text colour follow that setting.
     */
    @Override
    public void updateNotifyState(StopNotifyDialog.NotifyState state) {
        if (AppController.getInstance().getSettings().isMobileNotifyEnabled()) {
            stopNotifyDialog.setNotifyState(StopNotifyDialog.NotifyState.STOP);
            iconView.setImageResource(R.drawable.img_login_web_has_notify);
            stopNotifyButton.setText(R.string.btn_stop_mobile_notify);
            // 0xff333333 is an ARGB literal for a fully opaque dark grey.
            stopNotifyButton.setTextColor(0xff333333);
        } else {
            stopNotifyDialog.setNotifyState(StopNotifyDialog.NotifyState.RECOVERY);
            iconView.setImageResource(R.drawable.img_login_web_not_notify);
            stopNotifyButton.setText(R.string.btn_recovery_mobile_notify);
            Resources res = getBaseActivity().getResources();
            stopNotifyButton.setTextColor(res.getColor(R.color.def_blue));
        }
    }

    @Override
    public void logoutWeb() {
        // The fragment itself is the response callback, so the outcome arrives in onSuccess or
        // onFailure below.
        YodooApi. getInstance(getBaseActivity()).webLogout(this);
    }

    @Override
    public void onSuccess(String data) {
        showToast(R.string.toast_logouted_web_fkb);
        onLogout();
    }

    @Override
    public void onFailure(int errCode, String error) {
        // error 1031 is handled like a successful logout
        if (errCode == 1031) {
            onLogout();
        }
    }

    private void onLogout() {
        // Clears the local web-login flag, turns chat notifications with sound and vibration back
        // on, then closes the screen.
        UserManager.getInstance(getBaseActivity()).setWebLoggedIn(false);
        EMChatManager.getInstance().getChatOptions().setNotifyBySoundAndVibrate(true);
        finishActivity();
    }

}
