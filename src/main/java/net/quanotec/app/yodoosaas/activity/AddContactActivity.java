/*
 * Friend-request screen. The right button takes the trimmed username from edit_note; if it is
 * empty an error dialog opens, otherwise the user row is revealed with that name. addContact reads
 * the name back from that row and rejects the user's own token and any name already in the
 * application's Easemob user map. It then shows a progress dialog and starts a thread whose run
 * sends the request through EMContactManager. Results are posted back with runOnUiThread, so the
 * dialog is dismissed and a toast shown on the UI thread.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.view.Progress;

public class AddContactActivity extends BaseActivity implements Runnable {

    private EditText edit_note;
    /**
     * Set by onRightBtnClick and read later by run on the worker thread as the target of the
     * request.
     */
    private String friendUsername;
    private LinearLayout ll_user;
    private TextView name;
    /**
     * Created in addContact and dismissed from whichever UI-thread callback run posts.
     */
    private Progress progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        edit_note = (EditText) findViewById(R.id.edit_note);
        ll_user = (LinearLayout) findViewById(R.id.ll_user);
        name = (TextView) findViewById(R.id.name);


    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.add_friend);
        edit_note.requestFocus();
        //右侧搜索按钮
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_search);

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {


    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightIbClick(view);
        //获取输入的好友姓名，开始搜索好友
        friendUsername = getTrimmedText(edit_note);
        // An empty name opens DialogActivity with the message in its MESSAGE extra instead of
        // revealing the user row.
        if (TextUtils.isEmpty(friendUsername)) {
            String errorMsg = getString(R.string.Please_enter_a_username);
            Bundle extras = new Bundle();
            extras.putString(DialogActivity.DialogExtraKeys.MESSAGE, errorMsg);
            openActivity(DialogActivity.class, extras);
        } else {
            ll_user.setVisibility(View.VISIBLE);
            name.setText(friendUsername);
        }
    }

    /**
     * The View parameter is unused. The name is read from the row text, which onRightBtnClick set
     * from friendUsername.
     */
    public void addContact(View view) {
        String token = getTrimmedText(name);
        final YodooApplication application = YodooApplication.getInstance();
        // Adding yourself is refused by comparing the name with the application's own token.
        if (application.getToken().equals(token)) {
            String errorMsg = getString(R.string.not_add_myself);
            Bundle extras = new Bundle();
            extras.putString(DialogActivity.DialogExtraKeys.MESSAGE, errorMsg);
            openActivity(DialogActivity.class, extras);

            return;
        }

        // Already a known contact: a blacklisted user gets a different message than an ordinary
        // friend, and both paths stop before any request is sent.
        if (application.getEasemobUsers().containsKey(token)) {
            //已在联系人列表中，区分是否在黑名单
            if (EMContactManager.getInstance().getBlackListUsernames().contains(token)) {
                Bundle extras = new Bundle();
                extras.putString(DialogActivity.DialogExtraKeys.MESSAGE, getString(R.string.toast_add_conact_exsis));
                openActivity(DialogActivity.class, extras);
                return;

            }
            String errorMsg = getString(R.string.This_user_is_already_your_friend);
            Bundle extras = new Bundle();
            extras.putString(DialogActivity.DialogExtraKeys.MESSAGE, errorMsg);
            openActivity(DialogActivity.class, extras);
            return;

        }
        progressDialog = new Progress(this);
        String stri = getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stri);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The network request runs off the UI thread, on this activity's run method.
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            String s = getString(R.string.Add_a_friend);
            // Sends the request with a localized reason string.
            EMContactManager.getInstance().addContact(friendUsername, s);

            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    String s1 = getResources().getString(R.string.send_successful);
                    showToast(s1);
                }
            });
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    String s2 = getString(R.string.Request_add_buddy_failure);
                    showToast(s2 + e.getMessage());
                }
            });
        }

    }
}
