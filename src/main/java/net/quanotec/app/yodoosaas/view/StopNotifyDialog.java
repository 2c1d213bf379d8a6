/*
 * Confirm dialog for switching phone notifications off or back on. notifyState is the action the
 * positive button currently offers. Confirming saves the matching notification setting through
 * AppController's settings, flips the offered action and passes the new one to the listener. The
 * cancel button is given no listener.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.controller.AppController;

/**
 * 网页版登录期间停止或恢复手机通知。NotifyState 是对话框提供的操作：STOP 停止、RECOVERY 恢复；
 * 确认后保存设置，再把新的状态（相反的操作）告诉监听器。
 */
public class StopNotifyDialog extends IOSDialog implements DialogInterface.OnClickListener {

    public enum NotifyState {
        STOP, RECOVERY
    }

    /**
     * Starts at STOP; the constructor sets it again to build the matching message and button.
     */
    private NotifyState notifyState = NotifyState.STOP;

    private StopNotifyListener stopNotifyListener;

    public StopNotifyDialog(Context context) {
        super(context);
        setNegativeButton(R.string.view_btn_cancel, null);
        setNotifyState(NotifyState.STOP);
    }

    public void setNotifyState(NotifyState state) {
        notifyState = state;
        if (state == NotifyState.STOP) {
            setMessage(R.string.view_stop_notify_prompt);
            setPositiveButton(R.string.view_btn_stop_notify, this);
        } else {
            setMessage(R.string.view_recovery_notify_prompt);
            setPositiveButton(R.string.view_btn_recovery_notify, this);
        }
    }

    public void setStopNotifyListener(StopNotifyListener stopNotifyListener) {
        this.stopNotifyListener = stopNotifyListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Offering RECOVERY means notifications are off now, so confirming enables them. Example:
        // a dialog offering STOP saves false, then offers RECOVERY, and the listener receives
        // RECOVERY.
        boolean enabled = notifyState == NotifyState.RECOVERY;
        AppController.getInstance().getSettings().setMobileNotifyEnabled(enabled);
        setNotifyState(enabled ? NotifyState.STOP : NotifyState.RECOVERY);
        if (stopNotifyListener != null) {
            stopNotifyListener.updateNotifyState(notifyState);
        }
    }

    public interface StopNotifyListener {
        void updateNotifyState(NotifyState state);
    }
}
