/*
 * Shows one user's profile, chosen by the easemobId string in the launching bundle, and offers
 * chat, call, email, copy, add-to-device-contacts and remark-editing actions for that user.
 * initData looks the user up in the local UserDao and hides the chat area when the id is the
 * current user's own. It then asks YodooApi.queryUserInfo for fresh details, which arrive in
 * onSuccess(Object) and are painted by showUserInfo; that method also keeps the remark that is
 * later handed to the editor. The phone row, the email row and the right title button all share
 * one bottomMenu, and onMenuItemClick tells them apart by position and view id. Editor and
 * colleague-picker results return through onActivityResult under codes 4082 and 4083.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.ContactLoader;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.BottomMenu;
import net.quanotec.app.yodoosaas.view.EditDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * @描述: 个人信息界面
 */
public class UserInfoActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener,
        HttpRequest.ResponseCallback, BottomMenu.OnMenuItemClickListener {

    /** 当前实例 */
    public static UserInfoActivity instance;

    /** 聊天区域 */
    @ViewInject(R.id.ll_chat)
    private View chatLayout;

    /**
     * 用户名称
     */
    @ViewInject(R.id.tv_name)
    private TextView nameView;

    /**
     * 电话号码
     */
    @ViewInject(R.id.tv_phone)
    private TextView phoneView;

    /**
     * 邮箱
     */
    @ViewInject(R.id.tv_email)
    private TextView emailView;

    /**
     * 昵称
     */
    @ViewInject(R.id.tv_nickname)
    private TextView nicknameView;

    /**
     * 备注
     */
    @ViewInject(R.id.tv_remark)
    private TextView remarkView;

    /**
     * 部门
     */
    @ViewInject(R.id.tv_department)
    private TextView departmentView;

    /**
     * 职位
     */
    @ViewInject(R.id.tv_position)
    private TextView positionView;

    /** 聊天按钮 */
    @ViewInject(R.id.btn_chat)
    private LinearLayout chatButton;

    /**
     * 头像
     */
    @ViewInject(R.id.iv_avatar)
    private ImageView avatarView;

    /** 编辑界面 */
    private EditDialog editDialog;

    /**
     * 底部菜单
     */
    private BottomMenu bottomMenu;

    /**
     * 联系人dialog
     */
    private IOSDialog contactDialog;

    /**
     * 环信id
     */
    private String easemobId;

    /** 备注 */
    private String remark;

    /** 添加到通讯录的回调 */
    private HttpRequest.ResponseCallback<String> addContactListener = new HttpRequest.ResponseCallback<String>() {

        // Passed to ContactLoader.addContact when the add-contact dialog is confirmed; both
        // outcomes only show a toast, and the response text is not read.
        @Override
        public void onSuccess(String response) {
            UserInfoActivity.this.showToast(R.string.toast_into_contact_success);
        }

        @Override
        public void onFailure(int statusCode, String response) {
            UserInfoActivity.this.showToast(R.string.toast_into_contact_failure);
        }
    };

    /**
     * Receives the queryUserInfo reply from initData, since this activity is the callback there;
     * the response is cast to User and drawn at once.
     */
    @Override
    public void onSuccess(Object response) {
            showUserInfo((User) response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes the newest instance through the static field, overwriting any earlier one.
        instance = this;
        setContentView(R.layout.activity_user_info);
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // initData and initListener configure these three objects, so they must exist before
        // either runs.
        bottomMenu = new BottomMenu(this);
        editDialog = new EditDialog(self);
        contactDialog = new IOSDialog(self);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Clears all four compound drawables, so the back button shows only the text label set on
        // the next line.
        getBackButton().setCompoundDrawables(null, null, null, null);
        setBackTitleRes(R.string.lable_back);
        // This "more" button opens bottomMenu through onRightBtnClick.
        getRightButton().setText(R.string.btn_more);
        easemobId = getIntentBundle().getString("easemobId");
        UserDao db=UserDao.getInstance(self);
        User user1=db.getUserByEasemobId(easemobId);
        // getUserByEasemobId returns null for a user not cached locally. The debug line is then
        // skipped and the server is queried by easemobId instead.
        if (user1 != null) logDebug("mEasemobId====" + easemobId + "====" + user1.getStatus() + "====" + user1.getMobile() + "===" + user1.getId());
        // Example: for the user's own easemobId, isSelf is true, so the chat button is disabled
        // and the chat area is hidden, and no chat can be started with oneself.
        boolean isSelf = easemobId.equals(db.getCurrentEasemobId());
        chatButton.setEnabled(!isSelf);
        chatLayout.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        getRightButton().setVisibility(View.VISIBLE);
        // For a cached user, string concatenation never produces an empty string, so the server is
        // queried by the numeric id, even when that id is 0 or the text "null". A user not cached
        // locally falls back to easemobId.
        String id = user1 == null ? "" : user1.getId() + "";
        // The reply comes back through onSuccess(Object), which passes it to showUserInfo.
        YodooApi.getInstance(this).queryUserInfo(true,TextUtils.isEmpty(id) ? easemobId : id,this);
        // Cancel buttons get no listener. Both confirm buttons route to onClick(DialogInterface,
        // int), which decides what to do by comparing the dialog instance.
        contactDialog.setNegativeButton(R.string.btn_cancel, null);
        contactDialog.setPositiveButton(R.string.btn_sure, this);
        editDialog.setNegativeButton(R.string.btn_cancel, null);
        editDialog.setPositiveButton(R.string.btn_sure, this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Only the bottom menu gets a listener here; the avatar's listener is set in showUserInfo
        // once data has arrived.
        bottomMenu.setOnMenuItemClickListener(this);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 53 (call phone) and 54 (write contacts) must match the codes passed to
        // NetworkUtil.callPhone and ContactLoader.addContact. Once permission is granted, the
        // original action is retried.
        if (requestCode == 53) {
            if (!NetworkUtil.isPermissionGranted(grantResults)) {
                showToast(R.string.toast_not_permission);
            } else {
                // Retries with the same trimmed number and the same code, 53.
                NetworkUtil.callPhone(getTrimmedText(phoneView), self, 53);
            }
        } else if (requestCode == 54) {
            if (!NetworkUtil.isPermissionGranted(grantResults)) {
                showToast(R.string.toast_not_permission);
            } else {
                // Calls the dialog handler directly with contactDialog, so the add-contact branch
                // runs without showing the dialog again.
                onClick(contactDialog, DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // The item list is reset from the array each time, because the phone and email rows
        // overwrite the first and second items with their own labels.
        bottomMenu.setItems(R.array.user_info_more);
        bottomMenu.show(v);
    }

    @Override
    public void onMenuItemClick(View v, int position) {
        // Position 1 is the first item: copy for the rows, the colleague picker for the right
        // button. Position 2 is the second: call, send email, or edit the remark.
        if (position == 1) {
            switch (v.getId()) {
                case R.id.ll_phone:
                    NetworkUtil.copy(getTrimmedText(phoneView), self);
                    showToast(R.string.toast_copied);
                    break;
                case R.id.ll_email:
                    NetworkUtil.copy(getTrimmedText(emailView), self);
                    showToast(R.string.toast_copied);
                    break;
                case R.id.btn_right:
                    // The picked colleagues come back under code 4083; onActivityResult then opens
                    // a chat with the first of them.
                    ContactPicker.startChooseColleagues(self, true, null, null,
                            4083);
                    break;
            }
        } else if (position == 2) {
            switch (v.getId()) {
                case R.id.ll_phone:
                    // If the call permission is missing, code 53 leads back here through
                    // onRequestPermissionsResult once it is granted.
                    NetworkUtil.callPhone(getTrimmedText(phoneView), self, 53);
                    break;
                case R.id.ll_email:
                    NetworkUtil.sendEmail(self, new String[]{getTrimmedText(emailView)});
                    break;
                case R.id.btn_right:
                    // 修改好友备注
                    String mEasemobId = getIntentBundle().getString("easemobId");
                    UserDao db=UserDao.getInstance(self);
                    db.getUserByEasemobId(mEasemobId);
                    // The editor is prefilled with the remark kept by showUserInfo, and the edited
                    // text returns under code 4082.
                    EditLauncher.openEditWithInputType(this, R.string.title_modify_nickname, R.string.hint_please_input_remark_name,
                            remark, null, 4082);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:// 看大图
                Bundle paramss = new Bundle();
                // Takes the original-size avatar from the locally cached user, not from the User
                // the server returned.
                paramss.putString("showBigImage", UserDao.getInstance(self).getUserByEasemobId(easemobId).getAvatarOriginal());
                openActivity(ShowBigImageActivity.class, paramss);
                break;
            case R.id.btn_into_contact:// 添加联系人
                // Confirming this dialog reaches onClick(DialogInterface, int) with contactDialog.
                contactDialog.show();
                break;
            case R.id.btn_chat:// 聊天
                ChatLauncher.startChat(self, easemobId, EMMessage.ChatType.Chat);
                break;
            case R.id.ll_phone:
                // The menu is relabelled for the row that was tapped, and the same view then tells
                // onMenuItemClick whether position 2 means call or send email.
                bottomMenu.setFirstItem(R.string.btn_copy);
                String phone = getString(R.string.btn_call_phone, getTrimmedText(phoneView));
                bottomMenu.setSecondItem(phone);
                bottomMenu.show(v);
                break;
            case R.id.ll_email:
                String email = getTrimmedText(emailView);
                // An empty email shows a toast and no menu, so neither copy nor send ever receives
                // an empty address.
                if (TextUtils.isEmpty(email)) {
                    showToast(R.string.toast_none_emial);
                    return;
                }
                bottomMenu.setFirstItem(R.string.btn_copy);
                String sendEmail = getString(R.string.btn_send_email, email);
                bottomMenu.setSecondItem(sendEmail);
                bottomMenu.show(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results are ignored for both request codes.
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == 4082) {// 编辑好友备注名
                // This local remark shadows the field. It is saved through UserDao against the
                // profile's easemobId, with this activity passed along.
                String remark = getEditContent(data);
                UserDao db=UserDao.getInstance(self);
                db.updateRemark(remark,easemobId,this);
            } else if (requestCode == 4083) {
                String[] easemobIds = ContactPicker.getNewMembers(data);
                // A null or empty pick does nothing.
                if (easemobIds != null && easemobIds.length > 0) {
                    // 添加聊天
                    Bundle param = new Bundle();
                    param.putString("content", easemobId);
                    // Only the first picked colleague gets a chat, and the viewed profile's
                    // easemobId travels as the "content" extra.
                    ChatLauncher.startChat(self, param, easemobIds[0], EMMessage.ChatType.Chat);
                }
            }
        }
    }

    public void showUserInfo(User user) {

        // The nickname fills both the name row and the nickname row.
        String name = user.getNickname();
        String email = user.getEmail();
        String phone = user.getMobile();
        String department = user.getDepartment();
        String position = user.getPositionName();
        nameView.setText(name);

        phoneView.setText(phone);
        emailView.setText(email);
        nicknameView.setText(name);
        // Kept in the field so that the remark editor opened from the menu starts with the current
        // value.
        remark = user.getRemark();
        remarkView.setText(getString(R.string.lable_remark_name, remark));
        // A department equal to the lable_lately text is blanked; null or any other value is shown
        // as it is.
        if (!TextUtils.isEmpty(department) && department.equals(getString(R.string.lable_lately))) {
            departmentView.setText(null);
        } else {
            departmentView.setText(department);
        }
        positionView.setText(position); // 职务
        AvatarLoader.showUserAvatarStyled(this, user, avatarView, false, R.drawable.shape_user_info_avatar_bg);
        // The avatar becomes clickable only after the first user data has been shown.
        avatarView.setOnClickListener(this);
        // Puts the user's name into the confirmation text of the add-contact dialog.
        contactDialog.setMessage(getString(R.string.lable_sure_into_contact, name));
        editDialog.setText(name);
    }

    @Override
    public void onFailure(int i, String data) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialogs are matched by reference, so only the instances created in initView are
        // recognised.
        if (dialog == contactDialog) {// 添加联系人
            User user =UserDao.getInstance(self).getUserByEasemobId(easemobId);
            // Uses the cached user's avatar, remark, mobile and email. Code 54 is what
            // onRequestPermissionsResult matches when the write-contacts permission has to be
            // requested.
            ContactLoader.addContact(self, user.getAvatarMid(), user.getRemark(), user.getMobile(), user.getEmail(), addContactListener,
                    54);
        } else if (dialog == editDialog) {
        }// 编辑界面确定按钮
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // If the same easemobId arrives, this screen is kept. Example: the screen shows "a" and an
        // intent for "b" arrives, so this screen finishes and a fresh one starts, running initData
        // for "b".
        String mEasemobId = intent.getStringExtra("easemobId");
        if (easemobId.equals(mEasemobId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

}
