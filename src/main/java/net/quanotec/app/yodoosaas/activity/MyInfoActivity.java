/*
 * Shows and edits the signed-in user's profile and avatar. The stored user is shown at once, then
 * loadUser fetches it again by chat id, and the result reaches showUserInfo through
 * onSuccess(Object). Each text field opens an editor with a request code from 23 to 26.
 * onActivityResult puts the checked value into its view, and saveUserInfo sends all four fields
 * with this activity again as the callback. Avatar changes go from the photo dialog's onSave to an
 * upload, then to an etag update, after which the avatar is redrawn from the uploaded URL.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.PhotoPickDialog;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseCallback, PhotoPickDialog.SaveListener, PhotoPickDialog.PhotoPickListener {
    @ViewInject(R.id.tv_name)
	private TextView nameView;

    @ViewInject(R.id.tv_nickname)
    private TextView nicknameView;

	@ViewInject(R.id.tv_mobile)
	private TextView mobileView;

	@ViewInject(R.id.tv_email)
	private TextView emailView;

	@ViewInject(R.id.tv_company)
	private TextView companyView;

	@ViewInject(R.id.tv_department)
	private TextView departmentView;

    @ViewInject(R.id.tv_job)
    private TextView jobView;

    @ViewInject(R.id.ib_avatar)
    private ImageButton avatarButton;

    /**
     * Picks the new avatar; it also takes this activity's permission and activity results, and its
     * image file is deleted after uploads and profile loads.
     */
    private PhotoPickDialog avatarDialog;

    /**
     * Result of loadUser and updateProfile, both given this activity as callback; the cast expects
     * a User.
     */
    @Override
    public void onSuccess(Object o) {
        showUserInfo((User) o);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	    avatarDialog = new PhotoPickDialog(self);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_my_info);
		setBackTitleRes(R.string.back);
        User user = UserManager.getInstance(this).getCurrentUser();
		showUserInfo(user);
		String hxid = user.getEasemobId();
		// The cached user is shown first, so the screen is filled before this refresh answers.
		UserManager.getInstance(self).loadUser(hxid, this);
	}

    @Override
    public void initEvents(Bundle savedInstanceState) {
        avatarDialog.setSaveListener(this);
        avatarDialog.setPickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the photo dialog, which started the avatar pick.
        avatarDialog.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog sees every result first, whatever its code or outcome; the edit codes are
        // handled only when the result is OK and carries data.
        avatarDialog.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            String requestValue = EditLauncher.getContent(data);
            switch (requestCode) {
                // Codes 23–26 match the openEdit calls in onClick. Each view is updated
                // before saveUserInfo, because saving reads the values back from the views.
                case 23:
                    nameView.setText(requestValue);
                    saveUserInfo();
                    break;
                case 24:
                    nicknameView.setText(requestValue);
                    saveUserInfo();
                    break;
                case 25:
                    // An invalid number only shows a toast; the view keeps its old text and
                    // nothing is saved.
                    if (PhoneUtils.isValidPhone(requestValue)) {
                        mobileView.setText(requestValue);
                        saveUserInfo();
                    } else {
                        showToast(R.string.toast_number_phone_format_error);
                    }
                    break;
                case 26:
                    // Same for the email: only a valid address reaches the view and the save.
                    if (PhoneUtils.isValidEmail(requestValue)) {
                        emailView.setText(requestValue);
                        saveUserInfo();
                    } else {
                        showToast(R.string.toast_email_format_error);
                    }
                    break;
            }
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_name: // 真实姓名
		        // A null input type leaves the editor's default; only the mobile and email editors
		        // pass one.
		        openEdit(R.string.title_modify_name, R.string.hint_please_input_modify_name, getTrimmedText(nameView), null, 23);
				break;

			case R.id.ll_nickname: // 修改昵称
				openEdit(R.string.title_modify_nick, R.string.hint_please_input_modify_nick, getTrimmedText(nicknameView), null, 24);
				break;

            case R.id.rl_avatar: // 修改头像
		        avatarDialog.show();
		        break;

			case R.id.ib_avatar: // 查看头像
				Bundle bundle = new Bundle();
                User user = UserManager.getInstance(self).getCurrentUser();
                bundle.putString("showBigImage", user.getAvatarOriginal());
		        openActivity(ShowBigImageActivity.class, bundle);
		        break;

		    case R.id.rl_my_qrcode:
		        // Example: a user id of 42 gives userQrcode:42, which the big-image page gets
		        // under the qrcode key.
		        String code = "userQrcode:" + UserManager.getInstance(self).getCurrentUserId();
		        Bundle qrBundle = new Bundle();
	            qrBundle.putString("qrcode", code);
	            openActivity(ShowBigImageActivity.class, qrBundle);
		        break;

			case R.id.ll_mobile: // 手机号
                openEdit(R.string.title_modify_mobile, R.string.hint_please_input_modify_mobile, getTrimmedText(mobileView), InputType.TYPE_CLASS_PHONE, 25);
				break;

			case R.id.ll_email: // 公司邮箱
				openEdit(R.string.title_modify_email, R.string.hint_please_input_modify_email, getTrimmedText(emailView), InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, 26);
				break;
		}
	}

    private HttpRequest.ResponseCallback<PostFile> avatarUploadCallback = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(final PostFile postFile) {
            logError("oss url ==" + postFile.getUrl());
            // The picked image file is deleted as soon as the upload succeeds, before the etag
            // update.
            avatarDialog.deleteImageFile();
            runOnUiThread(new Runnable() {
                public void run() {
                    // The uploaded file's etag is sent to the server; only when that succeeds is
                    // the user changed and the avatar redrawn.
                    YodooApi.getInstance(MyInfoActivity.this).updateAvatarEtag(postFile.getEtag(), new HttpRequest.ResponseCallback<String>() {
                        public void onSuccess(String response) {
                            dismissProgress();
                            User user = UserManager.getInstance(MyInfoActivity.this).getCurrentUser();
                            // All three avatar sizes point at the same uploaded URL.
                            user.setAvatarSmall(postFile.getUrl());
                            user.setAvatarMid(postFile.getUrl());
                            user.setAvatarOriginal(postFile.getUrl());
                            AvatarLoader.showUserAvatarOptional(MyInfoActivity.this, user, avatarButton, false);
                            avatarButton.setOnClickListener(MyInfoActivity.this);
                        }

                        @Override
                        public void onFailure(int error, String msg) {
                            dismissProgress();
                        }
                    });
                }
            });
        }

        @Override
        public void onFailure(int error, String msg) {
            // A failed upload hides the progress and changes nothing else.
            dismissProgress();
        }
    };

    @Override
    public void onSave(String path) {
        // The progress stays up until the upload or the later etag update answers.
        showProgress(self, R.string.Is_uploading).show();
        logDebug("image path===" + path);
        YodooApi.getInstance(self).uploadFile(path, 5, "head", avatarUploadCallback);
    }

    @Override
    public void onPickStarted() {
        // Lock checking is off while the user is away in the camera or gallery. onPickFailed,
        // called when picking ends either way, turns it back on.
        AppUtils.setLockCheckEnabled(false);
    }

    @Override
    public void onCropStarted() {
    }

    @Override
    public void onPickFailed() {
        AppUtils.setLockCheckEnabled(true);
    }

	public void showUserInfo(User user) {
		dismissProgress();
        avatarDialog.deleteImageFile();

	    String username = user.getAccount();
	    String nickname = user.getNickname();
	    String mobile = user.getMobile();
	    String emaile = user.getEmail();
	    String company = user.getOrgName();
	    String department = user.getDepartment();
        if (TextUtils.isEmpty(department) || department.equals(getString(R.string.lable_lately))) { // 部门为空或为“最近”时不显示
            department = null;
        }
	    String job = user.getPositionName();

	    nameView.setText(nickname);
	    nicknameView.setText(username);
	    mobileView.setText(mobile);
	    emailView.setText(emaile);
	    companyView.setText(company);
	    departmentView.setText(department);
        jobView.setText(job);

        AvatarLoader.showUserAvatarOptional(this, user, avatarButton, false);
        // The loader clears the avatar's listener; a tap on it shows the big avatar.
        avatarButton.setOnClickListener(this);

        // The org name and mobile of the loaded user are copied into the stored current user,
        // which is then handed to the application.
        User currentUser = UserManager.getInstance(self).getCurrentUser();
        currentUser.setOrgName(company);
        currentUser.setMobile(mobile);
        YodooApplication.getInstance().setCurrentUser(currentUser);
	}

    @Override
    public void onFailure(int error, String msg) {
        // Shared failure path for loadUser and updateProfile; the views keep what they showed,
        // including an unsaved edit.
        dismissProgress();
        avatarDialog.deleteImageFile();
    }

    private void saveUserInfo() {
        // All four values are read back from the views and trimmed, so one edit resends every
        // field along with the current text of the others.
        String name = getTrimmedText(nameView);
        String nick = getTrimmedText(nicknameView);
        String email = getTrimmedText(emailView);
        String mobile = getTrimmedText(mobileView);
        UserManager.getInstance(this).updateProfile(nick, name, email, mobile, this);
    }

}
