/*
 * Shows a confirm prompt with Cancel and Exit. Only Exit is wired to this class, which forwards to
 * the LogoutListener; IOSDialog closes the dialog after either button.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;

import com.yodoo.fkb.brcc.android.R;

/**
 * 确认退出网页版登录；点“退出”后由 LogoutListener 发请求。
 */
public class ExitWebLoginDialog extends IOSDialog implements DialogInterface.OnClickListener {

    private LogoutListener logoutListener;

    public ExitWebLoginDialog(Context context) {
        super(context);
        setMessage(R.string.view_exit_web_login_prompt);
        // A null listener still closes the dialog through IOSDialog.
        setNegativeButton(R.string.view_btn_cancel, null);
        setPositiveButton(R.string.view_btn_exit, this);
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no listener set, Exit only closes the dialog.
        if (logoutListener != null) {
            logoutListener.logoutWeb();
        }
    }

    public interface LogoutListener {
        void logoutWeb();
    }
}
