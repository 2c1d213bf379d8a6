/*
 * Shared base for the app's screens. On create it turns on the lock check and, for activities
 * AppUtils treats as regular, attaches a swipe-back layout that tracks the left edge. initView
 * then injects views, finds the title bar widgets and applies the title and back label from the
 * launching bundle. Both openActivity overloads stamp the current title as the next screen's back
 * label, so each screen in a chain shows the name of the one before it. Lifecycle and result
 * callbacks forward to AppUtils, many helpers delegate to AppUtils, EditLauncher and
 * ListViewBuilder, and a set of empty hooks are left for subclasses to override.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.library.R;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.ScheduleUser;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.CostFormFragment;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.ListViewBuilder;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends QuanotecBaseActivity {

	/** 标题栏文本显示控件 */
	private TextView titleView;
	/** 标题栏右侧按钮 */
	private ImageButton rightImageButton;
	/** 标题栏左侧返回按钮 */
	private Button backButton;
	/** 标题栏右侧按钮 */
	private Button rightButton;
	/** 标题栏头像部分 */
	private View settingView;
	/** 通知栏管理者 */
	public NotificationManager notificationManager;
	/** 侧滑返回处理对象 */
	private SwipeBackActivityHelper swipeBackHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs the concrete subclass name, so the log shows which screen was created rather than
		// the base class.
		Log.d(BaseActivity.class.getSimpleName() + ": ", getClass()
				.getSimpleName());

		// Paired with resetLockCheck in onDestroy, so the two calls bracket the activity's
		// lifetime.
		AppUtils.enableLockCheck();

		// Only activities AppUtils treats as regular get swipe-back; for all others
		// swipeBackHelper stays null, and every swipe method below checks for that null.
		if (AppUtils.isRegularActivity(this)) {
			swipeBackHelper = new SwipeBackActivityHelper(this);
			// Must run here in onCreate so that onPostCreate can later call
			// swipeBackHelper.onPostCreate on a set-up helper.
			swipeBackHelper.onActivityCreate();
			setSwipeGestureEnabled(true);
			// Restricted to the left edge, so a swipe must start there to count.
			getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		}
	}

	@Override
	public View findViewById(int id) {
		// Views inside the swipe-back layout may not be found by the normal lookup, so a null
		// result falls back to the helper; without a helper the null is returned as is.
		View v = super.findViewById(id);
		if (v == null && swipeBackHelper != null)
			return swipeBackHelper.findViewById(id);
		return v;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		// Null when swipe-back was not set up, so callers must check the result, as
		// setSwipeGestureEnabled does.
		return swipeBackHelper == null ? null : swipeBackHelper.getSwipeBackLayout();
	}

	public void setSwipeGestureEnabled(boolean value) {
		SwipeBackLayout layout = getSwipeBackLayout();
		if (layout != null)
			layout.setEnableGesture(value);
	}

	/**
	 * The title bar fields stay null until initTitleBar runs here, so setTitle, setBackTitle and
	 * setTitleVisible do nothing if called before this.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		try {
			// A failed injection is only printed; setup continues, and any field that was not
			// injected stays null.
			AppUtils.injectViews(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initTitleBar();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// back_title is the key that openActivity writes when this screen was launched from
		// another BaseActivity; title is applied only if the launcher put it in.
		Bundle intent = getIntentBundle();
		if (intent != null && intent.containsKey("title")) {
			String title = intent.getString("title");
			setTitle(title);
		}
		if (intent != null && intent.containsKey("back_title")) {
			String backTitle = intent.getString("back_title");
			setBackTitle(backTitle);
		}

		setTitleVisible(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		AppUtils.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Reports the pause to AppUtils, which keeps the background state; onResume does the
		// matching call through AppUtils.onResume.
		AppUtils.updateBackgroundState(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppUtils.resetLockCheck();
	}

	public void onBackClick(View view) {
		// Closes the screen without setting a result.
		finish();
	}

	/**
	 * 设置标题栏是否显示
	 * 
	 * @param visible
	 */
	public void setTitleVisible(boolean visible) {
		if (null != titleView) {
			// INVISIBLE rather than GONE keeps the title's space in the bar when it is hidden.
			titleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 右侧图标按钮点击事件
	 * 
	 * @param view
	 */
	public void onRightIbClick(View view) {

	}

	/**
	 * 右侧按钮点击事件
	 * 
	 * @param view
	 */
	public void onRightBtnClick(View view) {

	}

	/**
	 * 重写父类setTitle以修改标题栏标题文字
	 * 
	 */
	@Override
	public final void setTitle(CharSequence title) {
		// An empty or null title is ignored and the previous text stays; the activity's own title
		// is updated only together with the bar, which keeps getTitle() in step with what
		// openActivity passes on as the back label.
		if (null != titleView && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
			super.setTitle(title);
		}
	}

	/**
	 * 重写父类setTitle以修改标题栏标题文字
	 * 
	 */
	@Override
	public final void setTitle(int titleId) {
		// Goes through the CharSequence version, so the same empty check and title bar check apply
		// to resource titles.
		setTitle(getString(titleId));
	}

	/**
	 * 标题点击事件
	 * 
	 * @param view
	 */
	public void onTitleClick(View view) {

	}

	public final TextView getTitleView() {
		return titleView;
	}

	public final ImageButton getRightImageButton() {
		return rightImageButton;
	}

	public final Button getBackButton() {
		return backButton;
	}

	public final View getSettingView() {
		// Binds the current user's data to the view on every call; if no user is logged in, the
		// view is returned unbound.
		User user = UserManager.getInstance(self).getCurrentUser();
		if (null != user) {
			bindUser(user);
		}
		return settingView;
	}

	/**
	 * 左侧按钮显示上一个标题文字
	 * 
	 * @param title
	 */
	public final void setBackTitle(CharSequence title) {
		// Does nothing until initTitleBar has found the back button.
		if (null != backButton) {
			// 返回按钮文字默认为应用名称
			backButton.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
		}
	}

	public final void setBackTitleRes(int titleRes) {
		setBackTitle(getString(titleRes));
	}

	public final Button getRightButton() {
		return rightButton;
	}

	@Override
	public QuanotecBaseActivity openActivity(Class<?> clazz, Bundle extras, int requestCode) {
		if (null == extras) {
			extras = new Bundle();
		}
		// The caller's bundle is written into directly, and getTitle() is the text last set by
		// setTitle, so the next screen's back button shows this screen's name.
		extras.putString("back_title", getTitle().toString());
		return super.openActivity(clazz, extras, requestCode);
	}

	@Override
	public QuanotecBaseActivity openActivity(Class<?> clazz, Bundle extras) {
		if (null == extras) {
			extras = new Bundle();
		}
		// Same stamping as the three-argument version, for launches that expect no result.
		extras.putString("back_title", getTitle().toString());
		return super.openActivity(clazz, extras);
	}

	/**
	 * 绑定user
	 * 
	 * @param user
	 */
	public void bindUser(User user) {
		// settingView is null when initTitleBar found no title bar, and that null is passed on as
		// it is.
		AppUtils.bindTitleBar(this, user, settingView);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Skipped for screens that got no swipe-back helper in onCreate.
		if (null != swipeBackHelper) {
			swipeBackHelper.onPostCreate();
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// 每次都恢复默认配置(例如字体缩放)
		Configuration config = new Configuration();
		config.setToDefaults();
		// 语言沿用应用资源上已设置的语言(NetworkUtil.applyLanguage)
		config.locale = getApplicationContext().getResources().getConfiguration().locale;
		// This runs on every getResources() call, so the fontScale that setToDefaults resets to
		// 1.0 always wins; text therefore stays at normal size even if the system font scale is
		// enlarged.
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * 拍照
	 */
	public void onPhotoTaken(String path) {

	}

	/**
	 * 查看拍照原图
	 */
	public void showOriginalPhoto(String path) {

	}

	/**
	 * 点击查看标签
	 * 
	 * @param tagList
	 */
	public void onTagsClick(ArrayList<String> tagList) {

	}

	/**
	 * 加载附件
	 * 
	 * @param lidAttachments
	 * @param linearLayout
	 */
	public void loadAttachments(ArrayList<String> lidAttachments, LinearLayout linearLayout) {

	}

	/**
	 * 显示标签对话框列表
	 * 
	 * @param tagList
	 */
	public void showTagListDialog(ArrayList<String> tagList) {

	}

	/**
	 * 长按第 index 张图片
	 *
	 * @param index
	 */
	public void onImageLongClick(int index) {

	}

	/**
	 * 二维码扫描结果
	 *
	 * @param result
	 */
	public void onScanResult(String result) {

	}

	/**
	 * 选择的要上传的文件
	 *
	 * @param filePath
	 */
	public void uploadFile(String filePath) {

	}

	/**
	 * 图片预览编辑后的图片结果
	 *
	 * @param paths
	 */
	public void onImagesSelected(ArrayList<String> paths) {

	}

	/**
	 * 图片预览编辑后的图片结果，附带显示图片的布局
	 *
	 * @param paths
	 * @param previewLayout
	 */
	public void onImagesSelected(ArrayList<String> paths, LinearLayout previewLayout) {

	}

	/**
	 * 查看账单附件
	 * 
	 * @param billId
	 */
	public void showBillAttachments(int billId) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result also goes to AppUtils after the framework's own handling, so subclasses
		// that call super get this shared handling too.
		AppUtils.handleActivityResult(this, requestCode, resultCode, data);
	}

	/** 初始化标题栏 */
	private void initTitleBar() {
		// A null container means there is no title bar, in which case all five fields stay null
		// and the title methods become no-ops.
		View containerView = AppUtils.setupTitleBar(this);
		if (null != containerView) {
			// These ids come from the app's R class, not the library R imported above, which is
			// used only for app_name.
			titleView = (TextView) containerView.findViewById(com.yodoo.fkb.brcc.android.R.id.title_bar_tv_title);
			rightImageButton = (ImageButton) containerView.findViewById(com.yodoo.fkb.brcc.android.R.id.ib_right);
			backButton = (Button) containerView.findViewById(com.yodoo.fkb.brcc.android.R.id.btn_back);
			rightButton = (Button) containerView.findViewById(com.yodoo.fkb.brcc.android.R.id.btn_right);
			settingView = containerView.findViewById(com.yodoo.fkb.brcc.android.R.id.btn_setting);
		}
	}

	/**
	 * 照片预览
	 * 
	 * @param str_photos
	 *            照片Id或者路径Id
	 * @param defIndex
	 *            默认选中拍照
	 */
	public void previewPhotos(String[] str_photos, int defIndex, boolean FLAG_PHOTO_ID) {
		AppUtils.previewImages(this, str_photos, defIndex, FLAG_PHOTO_ID);
	}

	/**
	 * 创建选项卡
	 * 
	 * @param tabLayout
	 * @param nameId
	 * @param position
	 * @return
	 */
	public TabLayout.Tab createTab(TabLayout tabLayout, int nameId, int position) {
		// The tab text is resolved here from the string resource nameId before AppUtils builds the
		// tab.
		return AppUtils.createTab(this, tabLayout, getString(nameId), position);
	}

	/**
	 * 创建带有图标的选项卡
	 * 
	 * @param tabLayout
	 * @param nameId
	 * @param chooseIconId
	 * @param position
	 * @return
	 */
	public TabLayout.Tab createIconTab(TabLayout tabLayout, int nameId, Integer chooseIconId, int position) {
		return AppUtils.createTabWithIcon(this, tabLayout, getString(nameId), chooseIconId, position);
	}

	/**
	 * 获取内容
	 * 
	 */
	public String getEditContent(Intent data) {
		return EditLauncher.getContent(data);
	}

	/**
	 * 编辑界面
	 * 
	 * @param labelId
	 * @param hintId
	 * @param content
	 * @param inputType
	 * @param requestCode
	 */
	public void openEdit(int labelId, int hintId, String content, Integer inputType, int requestCode) {
		EditLauncher.openEditWithInputType(this, labelId, hintId, content, inputType, requestCode);
	}

	/**
	 * 编辑界面
	 * 
	 */
	public void openSelectableEdit(int labelId, int hintId, String content, Integer inputType, boolean isSelect, int requestCode) {
		EditLauncher.openEditWithSelection(this, labelId, hintId, content, inputType, isSelect, requestCode);
	}

	public void openTextEdit(String flag, String label, String content, Integer inputType, int requestCode) {
		EditLauncher.openEditWithText(this, flag, label, content, inputType, requestCode);
	}

	/**
	 * 获取内容
	 * 
	 */
	public String getLongEditContent(Intent data) {
		return EditLauncher.getLongContent(data);
	}

	/**
	 * 长文本编辑
	 * 
	 * @param labelId
	 * @param hintId
	 * @param content
	 * @param maxLen
	 * @param requestCode
	 */
	public void openLongContentEdit(int labelId, int hintId, String content, int maxLen, int requestCode) {
		EditLauncher.openLongContentEdit(this, labelId, hintId, content, maxLen, requestCode);
	}

	/**
	 * 显示日程用户
	 * 
	 * @param container
	 * @param users
	 */
	public void showScheduleUsers(LinearLayout container, List<ScheduleUser> users) {
		ListViewBuilder.showScheduleUsers(this, container, users);
	}

    /**
     * 显示图片网格
     *
     * @param imageIds
     * @param container
     * @param max
     * @param canDelete
     */
	public void showImageGrid(List<String> imageIds, LinearLayout container, int max, boolean canDelete) {
		ListViewBuilder.showImageGrid(this, imageIds, container, max, canDelete);
	}

	public void showEnclosureList(List<String> lIdAttachments, LinearLayout container, boolean shouldCloseImmediately,
			ListViewBuilder.OnItemClickListener onLButton2ClickListener) {
		ListViewBuilder.showEnclosureList(this, lIdAttachments, container, shouldCloseImmediately,
				onLButton2ClickListener);
	}

	/**
	 * 显示参与者头像
	 * 
	 * @param avatars
	 * @param container
	 */
	public void showParticipantAvatars(List<String> avatars, LinearLayout container) {
		ListViewBuilder.showParticipantAvatars(this, avatars, container);
	}

	public synchronized void logoutOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread so callers on any thread can trigger logout;
				// synchronized guards only the posting, not the logout itself.
				AppUtils.logout(BaseActivity.this);
			}
		});
	}

	/**
	 * 打开账单录入界面
	 * 
	 */
	public void openCostEntry(int type, int status) {
		AppUtils.openCreateCost(this, type, status);

	}

	/**
	 * 打开账单录入界面
	 * 
	 */
	public void openCostEntryReadOnly(int type, int status, String billId) {
		// Opens the same entry form as openCostEntry, but in CostFormFragment's SINGLE_LOOK mode
		// for the given bill id.
		AppUtils.openCreateCostWithStatus(this, type, status, CostFormFragment.CostMode.SINGLE_LOOK, billId);

	}

	/**
	 * 打开单据详情界面
	 */
	public void openBillDetail(int type, String callbackKey, long fetchedTime, int userId) {
		AppUtils.openBillDetail(this, type, callbackKey, fetchedTime, userId);
	}

	public <T> HttpRequest.ResponseCallback<List<T>> createListCallback(HttpRequest.ResponseCallback<T> callback, Runnable onCancel) {
		// Hands the single-item callback and the cancel action to AppUtils, which builds the
		// callback for a whole list.
		return AppUtils.selectListCallback(this, callback, onCancel);
	}

	public <T> SelectListMenu showSelectList(HttpRequest.ResponseCallback<T> callback, List<T> list) {
		// Returns the SelectListMenu that AppUtils created, so the caller can hold on to it.
		return AppUtils.showSelectList(this, callback, list);
	}

}
