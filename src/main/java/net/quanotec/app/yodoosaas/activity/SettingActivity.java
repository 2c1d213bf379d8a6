/*
 * Settings screen that shows the current user's post, mobile number, role, company and avatar, and
 * sends taps on to other screens, cache clearing, avatar replacement and logout. onCreate sets the
 * layout and the static instance. initData then builds the two confirmation dialogs and the photo
 * picker, which initListener and initEvents configure. This activity is the click listener for
 * both dialogs and tells them apart by identity. A new avatar flows from the picker's onSave into
 * UserManager.uploadAvatar and back through onSuccess(Object) or onFailure. Cache clearing runs on
 * a worker thread and reports back through the handler as message 0 or 1.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.cyvelix.init.CYVELIXConfig;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.PushRegistry;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.CacheCleaner;
import net.quanotec.app.yodoosaas.util.FileSizeUtils;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.PhotoPickDialog;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, EMCallBack,
        HttpRequest.ResponseCallback, PhotoPickDialog.SaveListener, PhotoPickDialog.PhotoPickListener {
    /**
     * Assigned in onCreate, so it refers to the most recently created settings screen.
     */
    public static SettingActivity instance;
    @ViewInject(R.id.iv_icon)
    private ImageView iconView;
    @ViewInject(R.id.tv_post)
    private TextView postView;
    @ViewInject(R.id.tv_mobile)
    private TextView mobileView;
    @ViewInject(R.id.tv_role)
    private TextView roleView;
    @ViewInject(R.id.tv_company_name)
    private TextView companyNameView;
    private PhotoPickDialog photoPicker;
    private IOSDialog logoutDialog;
    private IOSDialog cleanCachesDialog;
    /**
     * Built during field initialisation on the thread that constructs the activity, so the toasts
     * run on that looper and not on the cleaning thread; what 0 means success, 1 failure.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(R.string.toast_clean_caches_success);
                    break;
                case 1:
                    showToast(R.string.toast_clean_caches_failure);
                    break;
            }
            // Returning false also lets Handler.handleMessage run, which does nothing for a plain
            // Handler.
            return false;
        }
    });

    /**
     * Success callback of the avatar upload started in onSave; the response object is cast to
     * User, so any other type would throw ClassCastException.
     */
    @Override
    public void onSuccess(Object object) {
        User user = (User) object;
        updateUserInfo(user);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        instance = this;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // These three objects are dereferenced in initListener, initEvents and the permission and
        // result hooks, so this method must run before any of them.
        logoutDialog = new IOSDialog(self);
        photoPicker = new PhotoPickDialog(self);
        cleanCachesDialog = new IOSDialog(self);
    }


    @Override
    public void initListener(Bundle savedInstanceState) {
        super.setTitle(R.string.title_setting);
        setBackTitleRes(R.string.back);
        logoutDialog.setMessage(R.string.lable_can_you_exit);
        logoutDialog.setNegativeButton(R.string.quanotec_btn_cancel, null);
        // Only the positive buttons get this as listener, so onClick(DialogInterface, int) is
        // reached only by confirmations; the negative buttons have no listener.
        logoutDialog.setPositiveButton(R.string.quanotec_btn_sure, this);
        cleanCachesDialog.setNegativeButton(R.string.btn_cancel, null);
        // The cache dialog's message is not set here; onClick fills it each time with the current
        // cache size.
        cleanCachesDialog.setPositiveButton(R.string.btn_sure, this);

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        photoPicker.setSaveListener(this);
        photoPicker.setPickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the picker can continue the camera or gallery flow it started from this
        // activity.
        photoPicker.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same forwarding for the picker's activity results, such as the picked or cropped image.
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so edits made on other screens show on return; a null current
        // user would throw on the next lines.
        User user = UserManager.getInstance(self).getCurrentUser();
        String post = getString(R.string.lable_post);
        int pointColor = getResources().getColor(R.color.def_blue);
        String postStr = user.getRemark();
        int type = user.getType();
        // The label, the user's remark and the blue accent colour are handed to NetworkUtil, which
        // sets the text of postView.
        NetworkUtil.setPostText(post, postStr, this, pointColor, postView);
        mobileView.setText(user.getMobile());
        roleView.setText(CommonConfig.RoleLabels.getRoleName(this, type));
        companyNameView.setText(user.getOrgName());
        AvatarLoader.showUserAvatarOptional(this, user, iconView, false);
        // The avatar tap listener is set in code on every resume; the other ids in onClick are not
        // registered anywhere in this class.
        iconView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_info:
                openActivity(MyInfoActivity.class);
                break;
            case R.id.iv_icon:
                photoPicker.show();
                break;
            case R.id.tv_post://查看名片
                String currentUserId = UserManager.getInstance(this).getCurrentUserId();
                Bundle bundle = new Bundle();
                bundle.putString("easemobId", currentUserId);
                openActivity(UserInfoActivity.class, bundle);
                break;
            case R.id.rl_my_company:
                int resourceFor = YodooApplication.getInstance().getCurrentUser()
                        .getResourceFor();

                // My company opens only when resourceFor is neither NEUCLOUD nor RICH; on those
                // two platforms the tap does nothing.
                if (resourceFor != CommonConfig.PlatformType.NEUCLOUD.getValue() && resourceFor !=
                        CommonConfig.PlatformType.RICH.getValue()) {
                    openActivity(MyCompanyActivity.class);
                }

                break;
            case R.id.btn_news_notify:
                openActivity(NewsNotifyActivity.class);
                break;
            case R.id.btn_clean_caches:
                // Measured on each tap so the prompt shows the current size, formatted into the
                // string's placeholder.
                String cacheSize = FileSizeUtils.formatSize(FileSizeUtils.getCacheSize(this));
                String prompt = getString(R.string.lable_clean_caches_prompt, cacheSize);
                cleanCachesDialog.setMessage(prompt);
                cleanCachesDialog.show();
                break;
            case R.id.btn_security_privacy:
                openActivity(SecurityPrivacyActivity.class);
                break;
            case R.id.btn_feedback:
                openActivity(FeedbackActivity.class);
                break;
            case R.id.btn_recommend:
                openActivity(ShareActivity.class);
                break;
            case R.id.btn_cutomer_service:
                CYVELIXConfig.INSTANCE.startZaldaRixActivity(SettingActivity.this);

                break;
            case R.id.btn_about:
                openActivity(AboutActivity.class);
                break;
            case R.id.btn_logout:
                logoutDialog.show();
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialogs are told apart by reference, and `which` is ignored because only positive
        // buttons reach this method.
        if (dialog == logoutDialog) {
            // In-flight requests are cancelled before push unregistration and the
            // application-level logout run.
            HttpRequest.getClient().cancelAllRequests(true);
            PushRegistry.getInstance(this).unregister();
            YodooApplication.getInstance().logout(this);
        } else if (dialog == cleanCachesDialog) {
            // Clearing runs on a new thread, and its result returns as message 0 or 1 to the
            // handler, which shows the toast.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean result = CacheCleaner.clearCache(self);
                    handler.sendEmptyMessage(result ? 0 : 1);
                }
            }).start();
        }
    }

    @Override
    public void onError(int i, String s) {

    }

    @Override
    public void onProgress(int i, String s) {

    }

    /**
     * May arrive off the UI thread, so logoutOnUiThread is posted to the UI thread.
     */
    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                logoutOnUiThread();
            }
        });
    }

    @Override
    public void onSave(String localPath) {
        // The progress dialog shown here is dismissed in updateUserInfo on success or in
        // onFailure.
        showProgress(self, R.string.Is_uploading).show();
        UserManager.getInstance(self).uploadAvatar(localPath, this);
    }

    @Override
    public void onPickStarted() {
        // Lock checking is disabled while the user leaves for the camera or gallery; onPickFailed
        // turns it back on.
        AppUtils.setLockCheckEnabled(false);
    }

    @Override
    public void onCropStarted() {

    }

    @Override
    public void onPickFailed() {
        AppUtils.setLockCheckEnabled(true);
    }

    /**
     * Ends an upload: dismisses the progress dialog, deletes the picker's image file, then reloads
     * the avatar from the returned user.
     */
    public void updateUserInfo(User user) {
        dismissProgress();
        photoPicker.deleteImageFile();
        AvatarLoader.showUserAvatarOptional(this, user, iconView, false);
        iconView.setOnClickListener(this);
    }

    /**
     * Failure performs the same cleanup but leaves the avatar unchanged; the code and message are
     * not shown to the user.
     */
    @Override
    public void onFailure(int loader, String errorMsg) {
        dismissProgress();
        photoPicker.deleteImageFile();
    }
}
