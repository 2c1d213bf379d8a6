package net.quanotec.app.yodoosaas.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.cyvelix.init.CYVELIXConfig;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.AboutActivity;
import net.quanotec.app.yodoosaas.activity.FeedbackActivity;
import net.quanotec.app.yodoosaas.activity.LanguageSetting;
import net.quanotec.app.yodoosaas.activity.MyCompanyActivity;
import net.quanotec.app.yodoosaas.activity.MyHelpCenterActivity;
import net.quanotec.app.yodoosaas.activity.MyInfoActivity;
import net.quanotec.app.yodoosaas.activity.MySettingActivity;
import net.quanotec.app.yodoosaas.activity.ShareActivity;
import net.quanotec.app.yodoosaas.activity.UserInfoActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.PushRegistry;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.PhotoPickDialog;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener,
        EMCallBack, HttpRequest.ResponseCallback<User>, PhotoPickDialog.SaveListener, PhotoPickDialog.PhotoPickListener {

    @ViewInject(R.id.status_bar_bg)
    private View statusBarBg;
    /**
     * Bound to the same view id as tvPostLink, so both fields refer to one TextView: one gets the
     * label text, the other the click listener.
     */
    @ViewInject(R.id.tv_post)
    private TextView tvPostLabel;
    @ViewInject(R.id.iv_icon)
    private ImageView ivIcon;
    @ViewInject(R.id.tv_company_name)
    private TextView tvCompanyName;
    @ViewInject(R.id.tv_mobile)
    private TextView tvMobile;
    @ViewInject(R.id.tv_role)
    private TextView tvRole;
    @ViewInject(R.id.rl_info)
    private RelativeLayout rlInfo;
    @ViewInject(R.id.rl_my_company)
    private RelativeLayout rlMyCompany;
    @ViewInject(R.id.btn_feedback)
    private Button btnFeedback;
    @ViewInject(R.id.btn_recommend)
    private Button btnRecommend;
    @ViewInject(R.id.btn_cutomer_service)
    private Button btnCustomerService;
    @ViewInject(R.id.btn_about)
    private Button btnAbout;
    @ViewInject(R.id.tv_post)
    private TextView tvPostLink;
    @ViewInject(R.id.btn_logout)
    private Button btnLogout;
    @ViewInject(R.id.btn_setting)
    private Button btnSetting;
    @ViewInject(R.id.btn_help_center)
    private Button btnHelpCenter;
    @ViewInject(R.id.btn_set_language)
    private Button btnSetLanguage;

    /**
     * Built in initData because setSaveListener and setPickListener in initEvents need it to
     * exist.
     */
    private PhotoPickDialog avatarSelector;
    private IOSDialog logoutDialog;
    private String pendingImagePath;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both dialogs are created here, ahead of initListener, which configures logoutDialog and
        // would fail on null otherwise.
        logoutDialog = new IOSDialog(getActivity());
        avatarSelector = new PhotoPickDialog(getBaseActivity());

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        //根据不同版本设置顶部距离
        if (NetworkUtil.isImmersiveSupported()) {
            // The cast assumes the status bar background sits inside a LinearLayout; another
            // parent type throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarBg.getLayoutParams();
            layoutParams.height = NetworkUtil.getStatusBarHeight(getActivity());
            statusBarBg.setLayoutParams(layoutParams);

        } else {
            // Without immersive support the content already starts below the system bar, so the
            // spacer is hidden instead of sized.
            statusBarBg.setVisibility(View.GONE);
        }

        //退出对话框
        logoutDialog.setMessage(R.string.lable_can_you_exit);
        // A null listener means Cancel only dismisses; only the positive button reaches
        // onClick(DialogInterface, int).
        logoutDialog.setNegativeButton(R.string.quanotec_btn_cancel, null);
        logoutDialog.setPositiveButton(R.string.quanotec_btn_sure, this);
    }


    @Override
    public void initEvents(Bundle savedInstanceState) {
        avatarSelector.setSaveListener(this);
        avatarSelector.setPickListener(this);

        rlMyCompany.setOnClickListener(this);
        rlInfo.setOnClickListener(this);
        tvPostLink.setOnClickListener(this);
        btnHelpCenter.setOnClickListener(this);
        btnCustomerService.setOnClickListener(this);
        btnRecommend.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnSetLanguage.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the photo picker can continue after camera or storage permission is granted
        // or denied.
        avatarSelector.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        super.onActivityResultReceived(requestCode, resultCode, data);
        // The picker launched camera or gallery itself, so it needs the result to crop and then
        // call onSave.
        avatarSelector.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVisible() {
        // Reloads the header every time the fragment is shown, so edits made in other screens
        // appear on return.
        super.onVisible();
        //加载数据
        UserManager manager = UserManager.getInstance(getActivity());
        User user = manager.getCurrentUser();
        // With no cached user the header keeps its old values and the avatar stays unclickable,
        // since the listener is only set here.
        if (user != null) {
            String postLabel = getString(R.string.lable_post);
            int color = getResources().getColor(R.color.def_blue);
            String post = user.getPositionName();
            int type = user.getType();
            NetworkUtil.setLabelText(postLabel, post, this, color, tvPostLabel);
            tvMobile.setText(user.getMobile());
            tvRole.setText(CommonConfig.RoleLabels.getRoleName(getActivity(), type));
            tvCompanyName.setText(user.getOrgName());
            AvatarLoader.showUserAvatarOptional(getBaseActivity(), user, ivIcon, false);
            // The avatar becomes clickable only after a user is loaded.
            ivIcon.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_info:
                openActivity(MyInfoActivity.class);//个人信息
                break;
            case R.id.iv_icon:
                avatarSelector.show();//头像

                break;
            case R.id.tv_post://点击岗位
                // Opens the user profile screen for the current user's own id.
                String easemobId = UserManager.getInstance(getBaseActivity()).getCurrentUserId();
                Bundle bundle = new Bundle();
                bundle.putString("easemobId", easemobId);//我的岗位
                openActivity(UserInfoActivity.class, bundle);
                break;
            case R.id.rl_my_company://点击公司
                // Users whose account source is NEUCLOUD or RICH get no company screen; for them
                // the tap does nothing.
                int resourceFor = YodooApplication.getInstance().getCurrentUser().getResourceFor();
                if (resourceFor != CommonConfig.PlatformType.NEUCLOUD.getValue() && resourceFor != CommonConfig.PlatformType.RICH.getValue()) {
                    openActivity(MyCompanyActivity.class);//我的公司
                }
                break;
            case R.id.btn_feedback:
                openActivity(FeedbackActivity.class);//意见反馈
                break;
            case R.id.btn_recommend:
                openActivity(ShareActivity.class);//推荐给朋友
                break;
            case R.id.btn_cutomer_service:
                CYVELIXConfig.INSTANCE.startZaldaRixActivity(getBaseActivity());//客户服务
                break;
            case R.id.btn_about:
                openActivity(AboutActivity.class);//关于我们
                break;
            case R.id.btn_logout:
                logoutDialog.show();//退出登录
                break;
            case R.id.btn_help_center:
                openActivity(MyHelpCenterActivity.class);//帮助中心
                break;
            case R.id.btn_setting:
                openActivity(MySettingActivity.class);//设置
                break;
            case R.id.btn_set_language:
                openActivity(LanguageSetting.class);//设置语言
                break;

        }
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the logout dialog's positive button leads here; the check guards against other
        // dialogs sharing this listener.
        if (dialogInterface == logoutDialog) {
            // Pending requests are cancelled first so no response arrives for a session that is
            // being closed.
            HttpRequest.getClient().cancelAllRequests(true); //取消所有请求
            PushRegistry.getInstance(getBaseActivity()).stop();
            // Registering this fragment as callback means onSuccess() below runs when the chat
            // logout completes.
            YodooApplication.getInstance().setEaseMobCallback(this);
        }
    }

    @Override
    public void onProgress(int progress, String status) {

    }

    /**
     * EMCallBack success for logout; it may arrive off the UI thread, so the activity call is
     * posted.
     */
    @Override
    public void onSuccess() {
        post(new Runnable() {
            @Override
            public void run() {
                getBaseActivity().logoutOnUiThread();
            }
        });
    }

    /**
     * A failed chat logout leaves the user on this screen with no message.
     */
    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onSave(String imagePath) {
        // The dialog is shown before the upload starts and is dismissed in every success and
        // failure path of the upload chain.
        showProgress(getBaseActivity(), R.string.Is_uploading).show();
        logError("img load===" + imagePath);
        // The path is kept so deleteImageFile can remove the temporary cropped file later.
        pendingImagePath = imagePath;
        YodooApi yodooApi = YodooApi.getInstance(getActivity());
        // The upload is started with the uploading flag set to false.
        setUploading(false);
        // 开始上传图片
        yodooApi.uploadFile(imagePath, 5, "head", avatarUploadCallback);


    }

    @Override
    public void onPickStarted() {
        // The picker leaves the app for camera or gallery; the lock check is paused so coming back
        // does not look like a resume that needs a lock screen.
        AppUtils.setLockCheckEnabled(false);
    }

    @Override
    public void onCropStarted() {

    }

    @Override
    public void onPickFailed() {
        // Restores the lock check once picking has finished.
        AppUtils.setLockCheckEnabled(true);
    }


    /**
     * ResponseCallback<User> result: shows the returned user's avatar and removes the temporary
     * image file.
     */
    @Override
    public void onSuccess(User currentUser) {
        dismissProgress();
        // The local image is deleted on both success and failure, so it never outlives the
        // request.
        avatarSelector.deleteImageFile();

        AvatarLoader.showUserAvatarOptional(getBaseActivity(), currentUser, ivIcon, false);
        ivIcon.setOnClickListener(this);
    }

    @Override
    public void onFailure(int code, String message) {
        dismissProgress();
        avatarSelector.deleteImageFile();
    }

    /**
     * 头像上传到文件服务器后的回调
     */
    private HttpRequest.ResponseCallback<PostFile> avatarUploadCallback = new HttpRequest.ResponseCallback<PostFile>() {

        // First step of a two-step update: the file is on the server, then its ETag is sent so the
        // profile points at it.
        @Override
        public void onSuccess(final PostFile postFile) {

            logError("oss url ==" + postFile.getUrl());
            // 上传成功后更新头像ETAG
            avatarSelector.deleteImageFile();
            // Posted so the second request and the view updates start from the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    YodooApi.getInstance(getBaseActivity()).updateAvatarEtag(postFile.getEtag(), new HttpRequest.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            // Only the cached user object changes locally; getCurrentUser is
                            // assumed non-null while logged in, or this throws.
                            User user = UserManager.getInstance(getBaseActivity()).getCurrentUser();
                            // Only the small avatar URL is updated, and that is what
                            // showUserAvatarOptional displays here.
                            user.setAvatarSmall(postFile.getUrl());
                            AvatarLoader.showUserAvatarOptional(getBaseActivity(), user, ivIcon, false);
                            ivIcon.setOnClickListener(MyFragment.this);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            dismissProgress();
                        }
                    });
                }
            });

        }

        @Override
        public void onFailure(int code, String message) {
            // On upload failure the temporary file is not deleted here, unlike the success path.
            dismissProgress();
        }
    };

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    boolean uploading = false;
}
