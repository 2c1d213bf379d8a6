/*
 * Hosts the message, work, contact and my tabs, and acts as the hub for chat SDK callbacks,
 * realtime results and background syncs. The lifecycle runs in a fixed order: onCreate, then
 * initData builds the fragments and dialogs, then initListener gives each fragment its request
 * code and opens the first tab, then initEvents registers the contact, connection and group
 * listeners. onPostResume starts a one-time background sync that attaches wilddogListener.
 * Connection, contact, group and message events update the shared user and group maps, the local
 * DAOs and the unread badge, usually after switching to the UI thread. Static sync helpers chain
 * server loads into AppController flags that gate loadAllData, and a conflict or removal
 * disconnect leads to a logout dialog.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMGroupChangeListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.NetUtils;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.WilddogError;
import com.yodoo.fkb.brcc.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.WilddogPaths;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.controller.ChatMessageStore;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.controller.ExpenseController;
import net.quanotec.app.yodoosaas.controller.ExpensesController;
import net.quanotec.app.yodoosaas.controller.PushRegistry;
import net.quanotec.app.yodoosaas.db.EasemobUserDao;
import net.quanotec.app.yodoosaas.db.GroupDao;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.InviteMessgeDao;
import net.quanotec.app.yodoosaas.db.UserDao;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.domain.ContactRequest;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WilddogResult;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.ContactFragment;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.fragment.MyFragment;
import net.quanotec.app.yodoosaas.fragment.WorkFragment;
import net.quanotec.app.yodoosaas.util.BadgeUtil;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.CredentialUtil;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.UserCache;
import net.quanotec.app.yodoosaas.util.WebNavigator;
import net.quanotec.app.yodoosaas.view.CostCateDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.MaskDialog;
import net.quanotec.app.yodoosaas.view.PlusPopup;
import net.quanotec.app.yodoosaas.view.Progress;
import net.quanotec.app.yodoosaas.view.QuickWorkDialog;
import net.quanotec.app.yodoosaas.view.WorkSelectDialog;

/**
 * "消息", "工作", "联系人", "我的"四个fragment操作类
 */
public class MainActivity extends BaseActivity
		implements View.OnClickListener, EMCallBack, EMConnectionListener, EMEventListener, EMGroupChangeListener,
		EMContactListener, HttpRequest.ResponseCallback<List<ExpensesStandard>>, WorkSelectDialog.WorkTypeListener,
		CostCateDialog.CostCateSelectListener {
	/**
	 * Registered in onResume and removed in onPause, so onEvent only receives these four kinds of
	 * event while the activity is resumed.
	 */
	public static final EMNotifierEvent.Event[] chatEvents = new EMNotifierEvent.Event[] {
			EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
			EMNotifierEvent.Event.EventConversationListChanged, EMNotifierEvent.Event.EventNewCMDMessage };
	/**
	 * Built with the no-argument constructor during class initialization, so it posts to the
	 * looper of the thread that loads this class. The static postSync helpers use it to start
	 * syncs from there even when they are called from SDK callback threads.
	 */
	private static final Handler mainHandler = new Handler();

	/**
	 * selectedTabView is the tab currently marked as selected. selectTab clears it before marking
	 * the next one.
	 */
	private LinearLayout messageButton, selectedTabView, workButton, findButton;
	/**
	 * currentFragment is the one shown in fl_container. The others are created once in initData,
	 * and switchFragment only hides or shows them; it never replaces them.
	 */
	private BaseFragment currentFragment, messageFragment, workFragment, contactFragment, findFragment;
	private PlusPopup topMenu;
	private MaskDialog maskDialog;
	private TextView unreadCountView;
	private MessageReceiver messageReceiver;
	/**
	 * Both dialogs are built lazily on their first showing. conflictDialog is reset to null
	 * whenever it is dismissed, so the next conflict builds a fresh one.
	 */
	private IOSDialog conflictDialog, removedDialog;
	private InviteMessgeDao inviteMessageDao;
	private EasemobUserDao easemobUserDao;
	private CostCateDialog expensesStandardDialog;
	private QuickWorkDialog createMenu;

	/**
	 * removedShown and conflictShown latch once a dialog has been requested, so a repeated intent
	 * extra in initData or onNewIntent does not show the same dialog twice.
	 */
	private boolean removedShown;
	private boolean conflictShown;
	/**
	 * groupEmCode and inviteBy are filled from a scanned group QR payload. groupScanCallback reads
	 * them back when it opens the result screen.
	 */
	private String groupEmCode;
	private String inviteBy;
	/**
	 * Guards the expense sync started in onConnected so that only one runs at a time. Its own
	 * callbacks clear it, and so does onDisconnected.
	 */
	private boolean expensesSyncing;

	/**
	 * foreground is true from onResume until onDestroy, not until onPause. currentInstance is set
	 * in onCreate only when the activity is not being sent back to login. onDestroy clears it only
	 * if it still points at this instance.
	 */
	public static boolean foreground = false;
	public static MainActivity currentInstance;
	/**
	 * Each DialogShowing flag is set once its dialog is shown, and this class never clears it.
	 * While either flag is true, onResume skips the badge refresh and the activityResumed call.
	 * skipRemovedDialog suppresses a single removed dialog and also the group-destroy refresh.
	 */
	public boolean conflictDialogShowing;
	public boolean removedDialogShowing;
	public boolean skipRemovedDialog;

	private View actionBarView;
	private Animation fadeInAnimation;
	/**
	 * -1 matches no fragment request code (those run from 0 to 3), so the first switchFragment
	 * call always passes its guard.
	 */
	private int currentFragmentId = -1;
	/**
	 * Realtime results sorted into three lists by wilddogListener. Each list is cleared and
	 * refilled on every data change. The getters hand out these same instances, so anyone holding
	 * a list sees the refilled content. The sizes of all three are added into the unread badge.
	 */
	private List<WilddogResult> warningResults = new ArrayList<>();
	private List<WilddogResult> alertResults = new ArrayList<>();
	private List<WilddogResult> reminderResults = new ArrayList<>();

	/**
	 * A restored state carrying account_removed or isConflict means the session has ended. In that
	 * case the activity dismisses the conflict dialog, drops the SDK callback, finishes and opens
	 * login instead of building the UI. Otherwise it becomes currentInstance and closes a
	 * lingering GuideActivity. On Lollipop and above it draws behind a transparent status bar. It
	 * also resets syncStarted, so onPostResume starts the background sync for this instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		logError("onCreate==" + System.currentTimeMillis());

		boolean removed = savedInstanceState == null ? false : savedInstanceState.getBoolean("account_removed", false);
		boolean conflict = savedInstanceState == null ? false : savedInstanceState.getBoolean("isConflict", false);
		if (removed || conflict) {
			dismissConflictDialog();
			YodooApplication.getInstance().setEaseMobCallback(null);
			finish();
			openActivity(LoginActivity.class);
		} else {
			currentInstance = this;
			if (GuideActivity.instance != null) {
				GuideActivity.instance.finish();
			}
			if (NetworkUtil.isAboveLollipop()) {
				Window window = getWindow();
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				window.setStatusBarColor(Color.TRANSPARENT);
			}
			syncStarted = false;
		}
	}

	/**
	 * Declared after onCreate, but it defaults to false. startBackgroundSync sets it, so the sync
	 * and the listener registration run once per instance.
	 */
	private boolean syncStarted;

	/**
	 * Queries the expense standards and this month's schedules and enables push. Then, on a
	 * background-priority thread, it attaches wilddogListener to the user's infos node; a failure
	 * there is only printed. It uses currentInstance, so it relies on onCreate having set it.
	 * onDestroy removes the same listener.
	 */
	private void startBackgroundSync() {
		if (!syncStarted) {
			YodooApi.getInstance(currentInstance).queryStandardsQuietly();
			// The pattern yields the year and month as six digits, which is the key
			// queryMonthSchedules receives for the current month.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault());
			YodooApi.getInstance(currentInstance).queryMonthSchedules(dateFormat.format(new Date()), null);
			PushRegistry.getInstance(currentInstance).setEnabled(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					PushRegistry.getInstance(currentInstance).setEnabled(true);
					try {
						WilddogPaths.getInstance(MainActivity.this)
							.getUserRef(
									"infos")
							.addValueEventListener(
									wilddogListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			syncStarted = true;
		}
	}

	/**
	 * Builds the views, fragments, DAOs and dialogs. initListener uses the fragments, so this
	 * method must run before it. The conflict extra is checked before account_removed, so at most
	 * one of the two dialogs opens here.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		logError("initData==" + System.currentTimeMillis());
		// 帮助中心按登录的用户初始化
		User helpUser = UserManager.getInstance(this).getCurrentUser();
		if (helpUser != null) {
			YodooApplication.getInstance().initHelpCenter(helpUser);
		}
		Intent intent = getIntent();
		if (intent != null && !conflictShown && intent.getBooleanExtra("conflict", false)) {
			showConflictDialog();
		} else if (intent != null && !removedShown && intent.getBooleanExtra("account_removed", false)) {
			showRemovedDialog();
		}
		messageButton = (LinearLayout)findViewById(R.id.btn_message);
		workButton = (LinearLayout)findViewById(R.id.btn_work);
		findButton = (LinearLayout)findViewById(R.id.btn_find);
		unreadCountView = (TextView)findViewById(R.id.tv_unread_count);

		messageFragment = new MessageFragment();
		workFragment = new WorkFragment();
		contactFragment = new ContactFragment();
		findFragment = new MyFragment();
		topMenu = new PlusPopup(this);

		inviteMessageDao = new InviteMessgeDao(this);
		easemobUserDao = new EasemobUserDao(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBarView = actionBar.getCustomView();
		}
		if (actionBarView != null) {
			int color = getResources().getColor(R.color.def_blue);
			actionBarView.setBackgroundColor(color);
		}

		// Used on devices below Lollipop by hideActionBarView. Fill-after keeps the bar in the
		// animation's final state until showActionBarView clears it.
		fadeInAnimation = AnimationUtils.loadAnimation(self, R.anim.action_bar_fade_in);
		fadeInAnimation.setFillAfter(true);

		expensesStandardDialog = new CostCateDialog(this);
	}

	/**
	 * Request codes 0 to 3 must be set before the first onClick. switchFragment and every
	 * currentFragmentId comparison match fragments by these codes. Opens the my tab after a
	 * language change and the work tab otherwise.
	 */
	@Override
	public void initListener(Bundle savedInstanceState) {
		logError("initListener==" + System.currentTimeMillis());
		messageFragment.setRequestCode(0);
		workFragment.setRequestCode(1);
		contactFragment.setRequestCode(2);
		findFragment.setRequestCode(3);
		boolean isChangeLanguage = getIntentBundle().getBoolean("changeLanguage", false);
		onClick(isChangeLanguage ? findButton : workButton);
		getBackButton().setVisibility(View.GONE);
		getSettingView().setVisibility(View.GONE);
		registerMessageReceiver();
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		// 注册联系人变化监听
		EMContactManager.getInstance().setContactListener(this);
		// 注册一个连接监听
		EMChatManager.getInstance().addConnectionListener(this);
		// 注册群变化监听
		EMGroupManager.getInstance().addGroupChangeListener(this);
		// 通知SDK界面已初始化完毕
		EMChat.getInstance().setAppInited();

		expensesStandardDialog.setSelectListener(this);
	}

	/**
	 * Shared by the bottom tabs and other buttons, and every click goes to topMenu first. The tab
	 * cases set the action bar and the right button, switch the fragment, and then select the tab,
	 * whose label becomes the screen title. The work tab shows the guide mask until the first_mask
	 * preference is true, and the same mask instance is reused across clicks.
	 */
	@Override
	public void onClick(View v) {
		hideKeyboard();
		topMenu.onClick(v);
		ImageButton rightButton = getRightImageButton();
		switch (v.getId()) {
			case R.id.btn_setting:
				openActivity(SettingActivity.class);
				break;
			case R.id.btn_message:
				showActionBarView();
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setImageResource(R.drawable.btn_plus);
				switchFragment(messageFragment);
				selectTab(v);
				break;
			case R.id.btn_work:
				// hideActionBarView runs before switchFragment, so it still sees the previous
				// fragment and skips the fade when the work tab is already shown.
				hideActionBarView();
				rightButton.setVisibility(View.GONE);
				switchFragment(workFragment);
				selectTab(v);

				if (!PreferenceHelper.getInstance(self).getBoolean("first_mask", false)) {
					if (maskDialog == null) {
						maskDialog = new MaskDialog(self);
					}
					maskDialog.setCanceledOnTouchOutside(false);
					maskDialog.setCancelable(false);
					maskDialog.show();
				}
				break;
			case R.id.btn_speedy_create:
				if (createMenu == null) {
					createMenu = new QuickWorkDialog(this);
				}
				createMenu.setOnQuickWorkSelectListener(createMenuListener);
				createMenu.show();
				break;
			case R.id.btn_contact:
				showActionBarView();
				rightButton.setVisibility(View.GONE);
				// The result of the invite query decides, in refreshCallback, whether the
				// add-users button appears.
				YodooApi.getInstance(self).queryUserInvit(false, refreshCallback);
				switchFragment(contactFragment);
				selectTab(v);
				break;
			case R.id.btn_find:
				showActionBarView();
				rightButton.setVisibility(View.GONE);
				switchFragment(findFragment);
				selectTab(v);
				break;
		}

	}

	/**
	 * Below Lollipop the bar may carry the fill-after fade, so that animation is cleared before
	 * the alpha is set.
	 */
	private void showActionBarView() {
		if (NetworkUtil.isAboveLollipop()) {
			actionBarView.setAlpha(1);
		} else {
			actionBarView.clearAnimation();
			actionBarView.setAlpha(1);
		}
		setTitleVisible(true);
	}

	/**
	 * Does nothing when the work tab is already current, so repeated clicks do not restart the
	 * fade.
	 */
	private void hideActionBarView() {
		if (currentFragment != workFragment) {
			if (NetworkUtil.isAboveLollipop()) {
				actionBarView.setAlpha(0);
			} else {
				actionBarView.startAnimation(fadeInAnimation);
			}
			setTitleVisible(false);
		}
	}

	/**
	 * Shows progress, uploads through YodooApi and dismisses the progress on either outcome. Only
	 * success shows a toast.
	 */
	@Override
	public void uploadFile(String filePath) {
		super.uploadFile(filePath);
		showProgress(self, R.string.Is_uploading).show();
		YodooApi.getInstance(self).uploadLocalFile(filePath, new HttpRequest.ResponseCallback<PostFile>() {
			@Override
			public void onSuccess(PostFile result) {
				dismissProgress();
				showToast(R.string.toast_upload_file_success);
			}

			@Override
			public void onFailure(int code, String error) {
				dismissProgress();
			}
		});
	}

	/**
	 * From the message tab the right button opens the plus popup under it. From the contact tab it
	 * opens InviteUserActivity. On other tabs it does nothing.
	 */
	@Override
	public void onRightIbClick(View view) {
		if (messageFragment.isVisible()) {
			topMenu.showAsDropDown(view);
		} else if (contactFragment.isVisible()) {
			openActivity(InviteUserActivity.class);
		}
	}

	/**
	 * Forwards the result to every attached fragment, not only the visible one, so each fragment
	 * has to ignore request codes it did not issue.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The tabs ask for permissions through this activity (the avatar picker of the my tab).
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * expensesStandardDialog sees every result first, whatever the result code. Only RESULT_OK
	 * results are routed further. 1111, 2222 and 3333 go to the my fragment, but only while it is
	 * shown. 63 is the colleague picker started by createMenuListener. 65529 is the failed-scan
	 * screen opened by groupScanCallback, and it reopens ScanActivity with request 31.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (expensesStandardDialog != null) {
			expensesStandardDialog.handleActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 3333:
				case 2222:
				case 1111:
					if (currentFragmentId == findFragment.getRequestCode() && currentFragment == findFragment) {
						findFragment.onActivityResultReceived(requestCode, resultCode, data);
					}
					break;
				case 63:
					if (data != null) {
						// One picked colleague opens a direct chat. Two or more create a group,
						// and groupJoinCallback then opens its chat. A null or empty pick only
						// shows a toast.
						String[] chatId_s = ContactPicker.getNewMembers(data);
						if (chatId_s == null || chatId_s.length == 0) {
							showToast(R.string.toast_min_choose_one_people);
							return;
						}
						if (chatId_s.length == 1) {
							ChatLauncher.startChat(self, chatId_s[0], EMMessage.ChatType.Chat);
						} else if (chatId_s.length > 1) {
							showProgress(self, R.string.lable_creating).show();
							GroupManager.getInstance(self).createGroup(chatId_s, groupJoinCallback);
						}
					}
					break;
				case 65529:
					openActivity(ScanActivity.class, 31);
					break;
			}
		}
	}

	/**
	 * Dispatches on the payload's prefix. A webToken payload must split into exactly two colon
	 * parts, so "webToken:abc" opens the login confirmation while "webToken:a:b" falls through to
	 * the later checks. Group and user payloads carry their data after the first colon. A plain
	 * http or https string opens a web page. Anything else opens the failed-scan screen.
	 */
	@Override
	public void onScanResult(String resultString) {
		super.onScanResult(resultString);
		if (TextUtils.isEmpty(resultString)) {
			showToast(R.string.toast_web_token_error);
		} else if (resultString.contains("webToken") && resultString.split(":").length == 2) {
			Bundle bundle = new Bundle();
			bundle.putString("webToken", resultString);
			bundle.putSerializable("loginWebType", LoginWebActivity.LoginWebType.CONFIRM_LOGIN);
			openActivity(LoginWebActivity.class, bundle);
		} else if (resultString.startsWith("groupQrcode")) {
			try {
				// A missing or non-numeric groupQrcodeId makes Integer.valueOf throw, and the
				// catch routes that to the same failure screen as an unknown code.
				showProgress(self, R.string.toast_loading_group).show();
				String json = resultString.substring(resultString.indexOf(":") + 1);
				String groupId = JsonUtil.getString(json, "groupQrcodeId");
				setGroupEmCode(JsonUtil.getString(json, "groupEMcode"));
				setInviteBy(JsonUtil.getString(json, "inviteBy"));
				YodooApi.getInstance(self).queryGroup(Integer.valueOf(groupId), groupScanCallback);
			} catch (Exception e) {
				groupScanCallback.onFailure(0, null);
			}
		} else if (resultString.startsWith("userQrcode")) {
			String json = resultString.substring(resultString.indexOf(":") + 1);
			Bundle bundle = new Bundle();
			bundle.putString("easemobId", json);
			openActivity(UserInfoActivity.class, bundle);
		} else if (resultString.startsWith("http://") || resultString.startsWith("https://")) {
			WebNavigator.openWeb(this, resultString);
		} else {
			groupScanCallback.onFailure(0, null);
		}
	}

	/**
	 * Sends the task to the background instead of finishing, so the listeners and the realtime
	 * subscription stay attached.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	/**
	 * foreground is set before super.onResume. The badge refresh and activityResumed are skipped
	 * once a conflict or removed dialog has been shown. The event listener registered here is
	 * removed again in onPause.
	 */
	@Override
	public void onResume() {
		foreground = true;
		super.onResume();

		if (!conflictDialogShowing && !removedDialogShowing) {
			// 刷新bottom bar消息未读数
			refreshUnreadBadge();
			EMChatManager.getInstance().activityResumed();
		}
		((AppSession)AppController.getInstance()).setCurrentActivity(this);
		EMChatManager.getInstance().registerEventListener(this, chatEvents);
		EMChat.getInstance().setAppInited();
	}

	/**
	 * Reruns the invite query when returning to the contact tab, then starts the background sync,
	 * which does nothing after its first run.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (currentFragment == contactFragment) {
			YodooApi.getInstance(self).queryUserInvit(false, refreshCallback);
		}
		startBackgroundSync();
	}

	/**
	 * Chat events are unregistered before super.onPause, so onEvent receives nothing while the
	 * activity is paused. The badge refresh in onResume catches up afterwards.
	 */
	@Override
	public void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		((AppSession)AppController.getInstance()).removeCurrentActivity(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Undoes the receiver, connection and group registrations and detaches the realtime listener.
	 * The contact listener is cleared only if this is still currentInstance, so a newer instance
	 * keeps its own. Errors when removing the realtime listener are only printed.
	 */
	@Override
	protected void onDestroy() {
		foreground = false;
		unregisterReceiver(messageReceiver);
		EMChatManager.getInstance().removeConnectionListener(this);
		EMGroupManager.getInstance().removeGroupChangeListener(this);
		if (currentInstance == this) {
			currentInstance = null;
			EMContactManager.getInstance().setContactListener(null);
		}
		try {
			WilddogPaths.getInstance(this).getUserRef("infos").removeEventListener(wilddogListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// 刷新
	private HttpRequest.ResponseCallback<String> refreshCallback = new HttpRequest.ResponseCallback<String>() {

		@Override
		public void onSuccess(String result) {
			updateAddUserButton(true);
		}

		@Override
		public void onFailure(int code, String error) {
			updateAddUserButton(false);
		}
	};

	/**
	 * Acts only on the contact tab. Users whose resourceFor matches the NEUCLOUD or RICH platform
	 * never see the button; other users see it only when show is true. If reading the current user
	 * throws, the show flag alone decides.
	 */
	public void updateAddUserButton(boolean show) {
		if (currentFragment == contactFragment) {
			getRightImageButton().setImageResource(R.drawable.btn_add_users);
			try {
				int resourceFor = YodooApplication.getInstance().getCurrentUser().getResourceFor();
				if (resourceFor == CommonConfig.PlatformType.NEUCLOUD.getValue()
						|| resourceFor == CommonConfig.PlatformType.RICH.getValue()) {
					getRightImageButton().setVisibility(View.GONE);
				} else {
					getRightImageButton().setVisibility(show ? View.VISIBLE : View.GONE);
				}
			} catch (Exception e) {
				getRightImageButton().setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Adds the fragment on its first use, hides the previous one and shows the new one in a single
	 * transaction; fragments are never removed. A fragment that is already visible, or whose code
	 * equals currentFragmentId, is skipped, so tapping the current tab again does nothing. If the
	 * transaction throws, the error is printed and currentFragment stays unchanged.
	 */
	public void switchFragment(BaseFragment fragment) {
		try {
			if (fragment != null && !fragment.isVisible() && currentFragmentId != fragment.getRequestCode()) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if (!fragment.isAdded()) {
					ft.add(R.id.fl_container, fragment);
				}
				if (currentFragment != null) {
					ft.hide(currentFragment);
				}
				ft.show(fragment).commit();
				currentFragment = fragment;
				currentFragmentId = currentFragment.getRequestCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tab layout must hold a TextView as its second child, because its text becomes the
	 * activity title.
	 */
	private void selectTab(View v) {
		if (selectedTabView != null) {
			selectedTabView.setSelected(false);
		}
		v.setSelected(true);
		selectedTabView = (LinearLayout)v;
		super.setTitle(((TextView)selectedTabView.getChildAt(1)).getText());
	}

	/**
	 * On each broadcast with the registered action, refreshes the badge and the message tab. The
	 * contact tab is reloaded only when it is current.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				refreshUnreadBadge();
				if (currentFragmentId == contactFragment.getRequestCode()) {
					contactFragment.onVisible();
				}
				messageFragment.onVisible();
			}
		}
	}

	/**
	 * Called from initListener with priority 1000. onDestroy unregisters the same receiver.
	 */
	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		registerReceiver(messageReceiver, filter);
	}

	/**
	 * 保存提示新加的朋友
	 */
	private void saveFriendRequest(ContactRequest msg) {
		inviteMessageDao.saveInviteMessage(msg);
		// 保存未读数
		EasemobUser user = YodooApplication.getInstance().getEasemobUsers().get("item_new_friends");
		// The new-friends entry keeps its unread marker in userId. The marker is only raised from
		// 0 to 1, so several pending requests still show as 1.
		int unread = user.getUserId();
		if (unread == 0) {
			unread++;
			user.setUserId(unread);
		}
	}

	/**
	 * Shared by the contact and group application callbacks. It stores the request, notifies the
	 * message manager without passing a message, and reloads the contact tab if that tab is
	 * current.
	 */
	private void handleFriendRequest(ContactRequest msg) {
		saveFriendRequest(msg);
		AppController.getInstance().getMessageManager().notifyMessage(null);
		if (currentFragmentId == contactFragment.getRequestCode()) {
			contactFragment.onVisible();
		}
	}

	/**
	 * Chat unread count kept by AppSession. refreshUnreadBadge adds the realtime list sizes on top
	 * of it.
	 */
	public int getUnreadMessageCount() {
		return ((AppSession)AppSession.getInstance()).getUnreadCount();
	}

	/**
	 * Totals the chat unread count and the sizes of the three realtime lists. Above 99 the
	 * displayed text is capped: 3 chat messages and 120 results give 123, shown as "99+", while
	 * the launcher badge receives the full 123. An open ChatActivity puts the count in its title,
	 * or this activity's title when the total is zero. At zero the launcher badge is cleared and
	 * the tab counter is hidden.
	 */
	public void refreshUnreadBadge() {
		int unread = getUnreadMessageCount() + warningResults.size() + reminderResults.size() + alertResults.size();
		StringBuffer count = new StringBuffer();
		if (unread > 99) {
			count.append(99).append("+");
		} else {
			count.append(unread);
		}
		if (ChatActivity.currentInstance != null) {
			if (unread > 0) {
				ChatActivity.currentInstance.setTitleText(getString(R.string.lable_member_count,
						getString(R.string.btn_message), count));
			} else {
				ChatActivity.currentInstance.setTitleText(getTitle());
			}
		}
		if (unread > 0) {
			BadgeUtil.setBadgeCount(getApplicationContext(), unread);
			unreadCountView.setText(count);
			unreadCountView.setVisibility(View.VISIBLE);
		} else {
			BadgeUtil.clearBadge(getApplicationContext());
			unreadCountView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Turns an accepted group application into a local received text message from the accepter in
	 * that group. It saves and notifies the message, then refreshes the badge and the message tab
	 * inside runOnUiThread.
	 */
	@Override
	public void onApplicationAccept(final String groupId, final String groupname, final String accepter) {
		final String st3 = getResources().getString(R.string.Agreed_to_your_group_chat_application);
		final EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		msg.setChatType(EMMessage.ChatType.GroupChat);
		msg.setFrom(accepter);
		msg.setTo(groupId);
		msg.setMsgId(UUID.randomUUID().toString());
		msg.addBody(new TextMessageBody(accepter + " " + st3));
		EMChatManager.getInstance().saveMessage(msg);
		AppController.getInstance().getMessageManager().notifyMessage(msg);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 提醒新消息
				refreshUnreadBadge();
				if (currentFragmentId == messageFragment.getRequestCode()) {
					messageFragment.onVisible();
				}
			}
		});
	}

	/**
	 * Builds an entry for a contact username and picks its index letter from the nick if set, else
	 * from the username. item_new_friends gets an empty letter and a leading digit gives #.
	 * Otherwise the first character's first pinyin letter is upper-cased, and anything outside a
	 * to z becomes #. So a name starting with z gives Z, and 9abc gives #. The name must be
	 * non-empty, since charAt(0) is read.
	 */
	public EasemobUser createEasemobUser(final String username) {
		EasemobUser user = new EasemobUser();
		user.setUsername(username);
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setAccountName("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setAccountName("#");
		} else {
			user.setAccountName(
					HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
							.toUpperCase(Locale.getDefault()));
			char header = user.getAccountName().toLowerCase(Locale.getDefault()).charAt(0);
			if (header < 'a' || header > 'z') {
				user.setAccountName("#");
			}
		}
		return user;
	}

	/**
	 * Declined applications, accepted invitations and declined invitations are not recorded
	 * anywhere.
	 */
	@Override
	public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {

	}

	/**
	 * Stores a group application as a contact request, with the applicant as the request id, the
	 * group id as fromUser and the group name as toUser. onContactInvited only clears requests
	 * whose fromUser is null, so it never clears these.
	 */
	@Override
	public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
		ContactRequest msg = new ContactRequest();
		msg.setRequestId(applyer);
		msg.setCreatedTime(System.currentTimeMillis());
		msg.setFromUser(groupId);
		msg.setToUser(groupName);
		msg.setRemark(reason);
		msg.setStatus(ContactRequest.RequestStatus.BEAPPLYED);
		handleFriendRequest(msg);
	}

	@Override
	public void onInvitationAccpted(String groupId, String inviter, String reason) {

	}

	@Override
	public void onInvitationDeclined(String groupId, String invitee, String reason) {

	}

	/**
	 * Ignores invitations to groups that are not yet in the local group list. Otherwise it saves a
	 * GROUP_INVITER_JOIN command stamped with the group's last-modified time, or with the current
	 * time when that value is 0. Then, inside runOnUiThread, it posts a group resync and refreshes
	 * the badge and the message tab.
	 */
	@Override
	public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
		boolean hasGroup = false;
		long groupCreateTime = 0;
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			if (group.getGroupId().equals(groupId)) {
				hasGroup = true;
				groupCreateTime = group.getLastModifiedTime();
				break;
			}
		}
		if (!hasGroup) {
			return;
		}
		if (groupCreateTime != 0) {
			saveGroupInviteMessage(groupId, inviter, groupCreateTime);
		} else {
			saveGroupInviteMessage(groupId, inviter, System.currentTimeMillis());
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 同步groups
				postSyncGroups();

				// 提醒新消息
				refreshUnreadBadge();
				if (currentFragmentId == messageFragment.getRequestCode()) {
					messageFragment.onVisible();
				}
			}
		});
	}

	/**
	 * Besides suppressing one removed dialog, skipRemovedDialog also suppresses this refresh.
	 */
	@Override
	public void onGroupDestroy(String groupId, String groupName) {
		// 群被解散
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (skipRemovedDialog) {
					return;
				}
				// 同步groups
				postSyncGroups();
				// 提醒新消息
				refreshUnreadBadge();
				if (currentFragmentId == messageFragment.getRequestCode()) {
					messageFragment.onVisible();
				}
			}
		});
	}

	/**
	 * Any exception during the refresh is printed, so this callback never throws on the UI thread.
	 */
	@Override
	public void onUserRemoved(String groupId, String groupName) {
		// 刷新ui
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// 同步groups
					postSyncGroups();
					// 提醒新消息
					refreshUnreadBadge();
					if (currentFragmentId == messageFragment.getRequestCode()) {
						messageFragment.onVisible();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 连接监听listener
	 */
	@Override
	public void onConnected() {
		// Five AppController flags decide the path. When all are true, loadAllData runs on a new
		// thread. Otherwise each missing piece is redone: chat login with a group refresh, the
		// group, colleague and friend syncs posted to the UI thread, and the contact and blacklist
		// syncs called directly. Either way, the error bar is then hidden, the cache is reloaded,
		// and an expense sync starts unless one is already running.
		boolean flag = AppController.getInstance().isLoginSucceed();
		boolean isContactSynced = AppController.getInstance().isContactSynced();
		boolean isUserSynced = AppController.getInstance().isUserSynced();
		boolean isDeletedUserSynced = AppController.getInstance().isDeletedUserSynced();
		boolean isAppGroupSynced = AppController.getInstance().isGroupSynced();
		logError("onConnected success:" + flag + "contactSynced=" + isContactSynced + "userSynced=" + isUserSynced
				+ "delUserSynced=" + isDeletedUserSynced + "appGroupSynced=" + isAppGroupSynced);
		if (flag && isContactSynced && isUserSynced && isAppGroupSynced && isDeletedUserSynced) {
			new Thread() {
				@Override
				public void run() {
					AppController.getInstance().loadAllData();
				}
			}.start();
		} else {
			if (!flag) {
				connectAndSyncGroups();
			}
			if (!isAppGroupSynced) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 同步groups
						postSyncGroups();
					}
				});
			}
			if (!isContactSynced) {
				syncContacts();
			}
			if (!isUserSynced) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						postSyncColleagues();
					}
				});
			}
			if (!isDeletedUserSynced) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						postSyncFriends();
					}
				});
			}
			if (!AppController.getInstance().isBlackListSynced()) {
				syncBlackList();
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout errorItemContainer = ((MessageFragment)messageFragment).errorLayout;
				if (errorItemContainer != null) {
					errorItemContainer.setVisibility(View.GONE);
				}
				logError("loadCachas========");
				AppController.getInstance().loadCache();
				// expensesSyncing stops a second connection from starting a parallel sync. Both
				// callbacks clear it and refresh the open expenses screen.
				if (!expensesSyncing) {
					expensesSyncing = true;
					if (ExpensesActivity.instance != null) {
						// A cancelable progress is shown over ExpensesActivity, but only when that
						// screen exists.
						Progress progress = showProgress(ExpensesActivity.instance,
								R.string.toast_synchronized_expenses_prompt);
						progress.setCanceledOnTouchOutside(false);
						progress.setCancelable(true);
						progress.show();
					}
					ExpensesController.getInstance(self).sync(new HttpRequest.ResponseCallback<ExpensesList>() {
						@Override
						public void onSuccess(ExpensesList result) {
							expensesSyncing = false;
							if (ExpensesActivity.instance != null) {
								ExpensesActivity.instance.refreshCurrentFragment();
							}
							dismissProgress();
						}

						@Override
						public void onFailure(int code, String error) {
							expensesSyncing = false;
							if (ExpensesActivity.instance != null) {
								ExpensesActivity.instance.refreshCurrentFragment();
							}
							dismissProgress();
						}
					});
				}
			}
		});
	}

	/**
	 * Runs on the UI thread and clears expensesSyncing so the next onConnected can sync again.
	 * Code -1023 opens the removed dialog and -1014 opens the conflict dialog. Any other code
	 * shows the message tab's error bar. Its text reports a login failure if chat never logged in,
	 * or no network when there is none. When the network is up it reports a connection error and
	 * retries through loginWithRetry.
	 */
	@Override
	public void onDisconnected(final int error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				expensesSyncing = false;
				if (error == -1023) {
					showRemovedDialog();
				} else if (error == -1014) {
					showConflictDialog();
				} else {
					RelativeLayout errorItemContainer = ((MessageFragment)messageFragment).errorLayout;
					TextView errorText = ((MessageFragment)messageFragment).errorText;
					if (errorItemContainer != null && errorText != null) {
						errorItemContainer.setVisibility(View.VISIBLE);
						if (!AppController.getInstance().isChatLoggedIn()) {
							errorText.setText(R.string.error_hxlogin_failure);

						} else if (NetUtils.hasNetwork(MainActivity.this)) {
							errorText.setText(R.string.can_not_connect_chat_server_connection);
							loginWithRetry(reconnectCallback, errorItemContainer);
						} else {
							errorText.setText(R.string.the_current_network);
						}
					}
				}
			}
		});
	}

	/**
	 * 联系人变化listener
	 * 
	 * @param usernameList
	 */
	@Override
	public void onContactAdded(List<String> usernameList) {
		// 保存增加的联系人
		Map<String, EasemobUser> localUsers = YodooApplication.getInstance().getEasemobUsers();
		// An entry is built for every name, but only names missing from the in-memory map are
		// written to the DAO. putAll then overwrites the in-memory entries, including those
		// already known.
		Map<String, EasemobUser> toAddUsers = new HashMap<String, EasemobUser>();
		for (String username : usernameList) {
			EasemobUser user = createEasemobUser(username);
			if (!localUsers.containsKey(username)) {
				easemobUserDao.saveEasemobUser(user);
			}
			toAddUsers.put(username, user);
		}
		localUsers.putAll(toAddUsers);

		if (currentFragmentId == contactFragment.getRequestCode()) {
			contactFragment.onVisible();
		}
	}

	/**
	 * Returns early if a stored request already uses this username as its request id, so an
	 * agreement is recorded only once.
	 */
	@Override
	public void onContactAgreed(String username) {
		List<ContactRequest> messages = inviteMessageDao.loadInviteMessages();
		for (ContactRequest message : messages) {
			if (message.getRequestId().equals(username)) {
				return;
			}
		}
		ContactRequest msg = new ContactRequest();
		msg.setRequestId(username);
		msg.setCreatedTime(System.currentTimeMillis());

		msg.setStatus(ContactRequest.RequestStatus.BEAGREED);
		handleFriendRequest(msg);
	}

	/**
	 * Removes each user from memory, from the DAO and from the stored requests. Then, on the UI
	 * thread, it closes an open chat with a removed user and refreshes the badge and the tabs.
	 */
	@Override
	public void onContactDeleted(final List<String> usernameList) {
		// 被删除
		Map<String, EasemobUser> localUsers = YodooApplication.getInstance().getEasemobUsers();
		for (String username : usernameList) {
			localUsers.remove(username);
			easemobUserDao.deleteEasemobUser(username);
			inviteMessageDao.deleteInviteMessages(username);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 如果正在与此用户的聊天页面
				String st10 = getResources().getString(R.string.have_you_removed);
				if (ChatActivity.currentInstance != null
						&& usernameList.contains(ChatActivity.currentInstance.getChatId())) {
					// 更新ui
					showToast(ChatActivity.currentInstance.getChatId() + st10);
					ChatActivity.currentInstance.finish();
				}
				// 刷新ui
				refreshUnreadBadge();
				if (currentFragmentId == contactFragment.getRequestCode()) {
					contactFragment.onVisible();
				}
				messageFragment.onVisible();
			}
		});
	}

	/**
	 * Deletes earlier personal requests from the same user (those with a null fromUser) before
	 * saving the new one, so only one invitation per user remains. Group applications keep their
	 * fromUser and are left alone.
	 */
	@Override
	public void onContactInvited(String username, String reason) {
		List<ContactRequest> msgs = inviteMessageDao.loadInviteMessages();
		for (ContactRequest msg : msgs) {
			if (msg.getFromUser() == null) {
				if (msg.getRequestId().equals(username)) {
					inviteMessageDao.deleteInviteMessages(username);
				}
			}
		}
		ContactRequest msg = new ContactRequest();
		msg.setRequestId(username);
		msg.setCreatedTime(System.currentTimeMillis());
		msg.setRemark(reason);
		msg.setStatus(ContactRequest.RequestStatus.BEINVITEED);
		handleFriendRequest(msg);
	}

	/**
	 * Only logs, using the username as the log tag; nothing is stored.
	 */
	@Override
	public void onContactRefused(String username) {
		// 对方拒绝添加好友
		Log.d(username, username + "拒绝了你的好友请求");
	}

	// 根据昵称设置联系人的首字母
	private static void setUserInitial(final String username, final EasemobUser user) {
		// Applies the same index-letter rule as createEasemobUser, but to an existing entry;
		// syncContacts uses it for every roster name.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setAccountName("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setAccountName("#");
		} else {
			user.setAccountName(
					HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
							.toUpperCase(Locale.getDefault()));
			char header = user.getAccountName().toLowerCase(Locale.getDefault()).charAt(0);
			if (header < 'a' || header > 'z') {
				user.setAccountName("#");
			}
		}
	}

	/**
	 * Fetches the group from the server and writes it into the SDK's local storage. If the fetch
	 * throws, the error is printed and null is returned. If only the local update throws, the
	 * fetched group is still returned.
	 */
	private static EMGroup fetchGroupFromServer(final String groupId) {
		EMGroup group = null;
		try {
			group = EMGroupManager.getInstance().getGroupFromServer(groupId);
			// 更新本地数据
			EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return group;
	}

	/**
	 * Logs into chat and records the outcome with setLoggedIn. On success it loads all data if
	 * login succeeded overall. It then refreshes every known group from the server one at a time,
	 * stopping as soon as chat is no longer logged in.
	 */
	public static void connectAndSyncGroups() {
		AppController.getInstance().loginChat(new EMCallBack() {
			@Override
			public void onSuccess() {
				AppController.getInstance().setLoggedIn(true);
				if (AppController.getInstance().isLoginSucceed()) {
					AppController.getInstance().loadAllData();
				}
				// 获取当前用户的所有群
				if (AppController.getInstance().isChatLoggedIn()) {
					for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
						if (AppController.getInstance().isChatLoggedIn()) {
							fetchGroupFromServer(group.getGroupId());
						} else {
							break;
						}
					}
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				AppController.getInstance().setLoggedIn(false);
			}
		});
	}

	/**
	 * Saves a local command message with action GROUP_INVITER_JOIN from the inviter to the group,
	 * then notifies the message manager. The message carries the given time, so it is placed by
	 * that time rather than by arrival.
	 */
	public static void saveGroupInviteMessage(String groupId, String inviter, long groupCreateTime) {
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		msg.setChatType(EMMessage.ChatType.GroupChat);
		msg.setFrom(inviter);
		msg.setTo(groupId);
		msg.setMsgTime(groupCreateTime);
		msg.setMsgId(UUID.randomUUID().toString());
		msg.addBody(new CmdMessageBody("GROUP_INVITER_JOIN"));
		EMChatManager.getInstance().saveMessage(msg);
		AppController.getInstance().getMessageManager().notifyMessage(msg);
	}

	/**
	 * Loads the groups, keys them by easemob id and publishes the map to YodooApplication. Every
	 * previously saved group missing from the new set gets a toast naming its owner and group;
	 * errors in that comparison are ignored. The new set then overwrites the DAO, the group flag
	 * is set, loadAllData runs and the callback gets handleMessage(null). On failure only the flag
	 * is cleared, and the callback is never called.
	 */
	public static void syncGroups(final Handler.Callback callback) {
		final AppController appController = AppController.getInstance();
		appController.loadGroups(new HttpRequest.ResponseCallback<List<Group>>() {
			@Override
			public void onSuccess(List<Group> models) {
				Context context = appController.getContext();
				Map<String, Group> groups = new HashMap<String, Group>();
				for (Group item : models) {
					Group group = item;
					groups.put(group.getEasemobId(), group);
				}
				YodooApplication.getInstance().setGroupMap(groups);
				GroupDao groupDao = new GroupDao(context);
				try {
					Map<String, Group> oldGroups = groupDao.loadGroups();
					if (oldGroups != null) {
						for (String oldKey : oldGroups.keySet()) {
							if (groups != null && !groups.containsKey(oldKey)) {
								Group group = oldGroups.get(oldKey);
								String oldOwnerName = group.getOwnerName();
								String oldGroupName = group.getGroupName();
								Log.e("oldGroups:", "oldOwnerName=" + oldOwnerName + "oldGroupName=" + oldGroupName);
								String format = appController.getContext().getResources()
										.getString(R.string.lable_your_delete_group_toast);
								String deleteGroupToast = String.format(format, oldOwnerName, oldGroupName);
								Toast.makeText(appController.getContext(), deleteGroupToast, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
				}
				groupDao.saveGroups(new ArrayList<Group>(groups.values()));
				EMLog.d("Database", "群租列表同步数据库成功," + groups.size());
				appController.setGroupSynced(true);
				if (appController.isGroupSynced()) {
					appController.loadAllData();
				}
				if (callback != null) {
					callback.handleMessage(null);
				}
			}

			@Override
			public void onFailure(int code, String error) {
				appController.setGroupSynced(false);
			}
		});
	}

	/**
	 * Loads the friends keyed by easemob id, publishes them as the contact map and stores them
	 * through saveDeletedUsers. Success sets the user-synced flag, the same flag syncColleagues
	 * sets, and runs loadAllData before calling the callback. Failure clears that flag and skips
	 * the callback.
	 */
	public static void syncFriends(final Handler.Callback callback) {
		final AppController appController = AppController.getInstance();
		appController.loadFriends(new HttpRequest.ResponseCallback<List<User>>() {
			@Override
			public void onSuccess(List<User> users) {
				Context context = appController.getContext();
				Map<String, User> contacts = new HashMap<String, User>();
				for (User item : users) {
					User contact = item;
					contacts.put(contact.getEasemobId(), contact);
				}
				YodooApplication.getInstance().setContactMap(contacts);

				UserDao userDao = new UserDao(context);
				userDao.saveDeletedUsers(new ArrayList<User>(contacts.values()));
				appController.setUserSynced(true);
				if (appController.isUserSynced()) {
					appController.loadAllData();
				}
				if (callback != null) {
					callback.handleMessage(null);
				}
			}

			@Override
			public void onFailure(int code, String error) {
				appController.setUserSynced(false);
			}
		});
	}

	/**
	 * The three post helpers defer to mainHandler, so they can be called from any thread,
	 * including the SDK callbacks in onConnected and the group events.
	 */
	public static void postSyncFriends() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				syncFriends(null);
			}
		});
	}

	public static void postSyncColleagues() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				syncColleagues(null);
			}
		});
	}

	public static void postSyncGroups() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				syncGroups(null);
			}
		});
	}

	/**
	 * Loads the colleagues, gives each a header letter and keys them by easemob id. The entry
	 * matching the current user id replaces the current user and is rebound on currentInstance
	 * when one exists. A synthetic item_groups entry is added before publishing and saving. On
	 * success or failure it always continues with syncFriends, so the callback fires only if the
	 * friend load succeeds.
	 */
	public static void syncColleagues(final Handler.Callback callback) {
		final AppController appController = AppController.getInstance();
		appController.loadColleagues(new HttpRequest.ResponseCallback<List<User>>() {
			@Override
			public void onSuccess(List<User> users) {
				Context context = appController.getContext();
				Map<String, User> contacts = new HashMap<String, User>();
				for (User item : users) {
					User contact = item;
					String easemobId = contact.getEasemobId();
					UserCache.setHeaderLetter(easemobId, contact);
					contacts.put(easemobId, contact);
					if (easemobId.equals(appController.getCurrentUserId())) {
						appController.setCurrentUser(contact);
						if (currentInstance != null) {
							currentInstance.bindUser(contact);
						}
					}
				}

				User group = new User();
				group.setEasemobId("item_groups");
				group.setNickname(context.getString(R.string.group_chat));// 群聊
				group.setHeader("");
				group.setDepartment("");
				contacts.put("item_groups", group);
				YodooApplication.getInstance().setUserMap(contacts);

				UserDao userDao = new UserDao(context);
				userDao.saveUsers(new ArrayList<User>(contacts.values()));

				EMLog.d("Database", "同事列表同步数据库成功," + contacts.size());
				appController.setUserSynced(true);
				if (appController.isUserSynced()) {
					appController.loadAllData();
				}

				syncFriends(callback);
			}

			@Override
			public void onFailure(int code, String error) {
				appController.setUserSynced(false);
				syncFriends(callback);
			}

		});
	}

	/**
	 * 同步联系人列表
	 */
	public static void syncContacts() {
		// The SDK hands back the usernames as an Object, which onSuccess casts to a list. Each
		// name becomes an entry with its index letter, and the synthetic item_new_friends and
		// item_groups rows are added. The map replaces the in-memory contacts, is saved through
		// the DAO, and sets the contact flag before loadAllData runs.
		AppController.getInstance().loadContacts(new EMValueCallBack() {
			@Override
			public void onSuccess(Object value) {
				handleContacts((List<String>)value);
			}

			@Override
			public void onError(int error, String errorMsg) {
				AppController.getInstance().setContactSynced(false);
			}

			@SuppressWarnings("unchecked")
			public void handleContacts(List<String> usernames) {
				Context context = AppController.getInstance().getContext();
				EMLog.d("roster", "contacts size: " + usernames.size());
				Map<String, EasemobUser> userlist = new HashMap<String, EasemobUser>();
				for (String username : usernames) {
					EasemobUser user = new EasemobUser();
					user.setUsername(username);
					setUserInitial(username, user);
					userlist.put(username, user);
				}
				// 添加user"申请与通知"
				EasemobUser newFriends = new EasemobUser();
				newFriends.setUsername("item_new_friends");
				String strChat = context.getString(R.string.Application_and_notify);
				newFriends.setNick(strChat);

				userlist.put("item_new_friends", newFriends);
				// 添加"群聊"
				EasemobUser groupUser = new EasemobUser();
				String strGroup = context.getString(R.string.group_chat);
				groupUser.setUsername("item_groups");
				groupUser.setNick(strGroup);
				groupUser.setAccountName("");
				userlist.put("item_groups", groupUser);

				YodooApplication.getInstance().setEasemobUsers(userlist);

				EasemobUserDao dao = new EasemobUserDao(context);
				dao.saveEasemobUsers(new ArrayList<EasemobUser>(userlist.values()));

				AppController.getInstance().setContactSynced(true);
				if (AppController.getInstance().isContactSynced()) {
					AppController.getInstance().loadAllData();
				}
			}
		});
	}

	/**
	 * 同步黑名单列表
	 */
	public static void syncBlackList() {
		// Saves the server blacklist into the SDK and marks it synced. onConnected only calls this
		// while that flag is false.
		AppController.getInstance().loadBlackList(new EMValueCallBack() {
			@Override
			public void onSuccess(Object value) {
				handleBlackList((List<String>)value);
			}

			@Override
			public void onError(int error, String errorMsg) {
				AppController.getInstance().setBlackListSynced(false);
			}

			@SuppressWarnings("unchecked")
			public void handleBlackList(List<String> usernames) {
				EMContactManager.getInstance().saveBlackList(usernames);
				AppController.getInstance().setBlackListSynced(true);
			}
		});
	}

	public boolean isRemovedDialogShowing() {
		return removedDialogShowing;

	}

	/**
	 * Normal messages are recorded with the message manager. Command messages are applied to
	 * ChatMessageStore according to their action, and then the badge and message tab are
	 * refreshed. A command with an empty action returns before refreshing, while unknown actions
	 * still refresh. For userschanged, the quitting user's conversation is deleted only when quit
	 * is true and quitUser is set.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
			case EventNewMessage: { // 普通消息
				EMMessage message = (EMMessage)event.getData();
				// 记录未读消息
				AppController.getInstance().getMessageManager().addMessage(message);
				refreshConversations();
				break;
			}
			case EventOfflineMessage: {
				refreshConversations();
				break;
			}
			case EventConversationListChanged: {
				refreshConversations();
				break;
			}
			case EventNewCMDMessage: {// 透传消息
				EMMessage message = (EMMessage)event.getData();
				// 获取消息body
				String action = ((CmdMessageBody)message.getBody()).action;// 获取自定义action
				if (TextUtils.isEmpty(action)) {
					return;
				}
				if (action.equals("AT_USER")) {
					ChatMessageStore.recordAtMessage(self, message);
				} else if (action.equals("WITHDRAW")) {
					ChatMessageStore.removeMessage(self, message);
				} else if (action.equals("UNREAD_COUNT")) {
					ChatMessageStore.addUnreadForUsers(self, message);
				} else if (action.equals("userschanged")) {
					String quitUser = message.getStringAttribute("quitUser", null);
					boolean quit = message.getBooleanAttribute("quit", false);
					if (quit && !TextUtils.isEmpty(quitUser)) {
						// 删除退出用户的会话
						EMChatManager.getInstance().deleteConversation(quitUser, false, true);
					}
				} else if (action.equals("MODIFY_GROUP_NAME")) {
					ChatMessageStore.addGroupMessage(self, message);
				} else if (action.equals("MODIFY_GROUP_OWNER")) {
					ChatMessageStore.addGroupMessage(self, message);
				} else if (action.equals("GROUP_ADD_MEMBER")
						|| action.equals("GROUP_REMOVE_MEMBER")
						|| action.equals("GROUP_MEMBER_QUIT")) {
					ChatMessageStore.addGroupMessageCopy(self, message);
				} else if (action.equals("WORKS")) {
					ChatMessageStore.recordMessageType(self, message);
				}
				refreshConversations();

				break;
			}
			default:
				break;
		}
	}

	/**
	 * 刷新会话
	 * 
	 */
	private void refreshConversations() {
		// Switches to the UI thread because it touches views. The message tab reloads only when it
		// is the current tab.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 刷新bottom bar消息未读数
				refreshUnreadBadge();
				if (messageFragment != null && currentFragmentId == messageFragment.getRequestCode()) {
					if (messageFragment != null) {
						messageFragment.onVisible();
					}
				}
			}
		});
	}

	/**
	 * Passed by onDisconnected to loginWithRetry. Success reloads the user data, and any error
	 * from that is printed.
	 */
	public HttpRequest.ResponseCallback<User> reconnectCallback = new HttpRequest.ResponseCallback<User>() {

		@Override
		public void onSuccess(User result) {
			try {

				AppController.getInstance().reloadUserData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int code, String error) {

		}
	};

	/**
	 * Retries the chat login for the stored current user with the password CredentialUtil
	 * supplies, and does nothing when there is no current user. The Handler is created on the
	 * calling thread, which is the UI thread when called from onDisconnected. The view is hidden
	 * on success and shown on error, but only when callback is non-null.
	 */
	public void loginWithRetry(final HttpRequest.ResponseCallback<User> callback, final View view) {
		User currentUser = UserManager.getInstance(this).getCurrentUser();
		if (currentUser != null) {
			String easemobId = currentUser.getEasemobId();
			final Handler handler = new Handler();
			EMCallBack chatLoginCallback = new EMCallBack() {
				@Override
				public void onSuccess() {
					if (callback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (view != null) {
									view.setVisibility(View.GONE);
								}
							}
						});
					}
				}

				@Override
				public void onProgress(int i, String s) {
				}

				@Override
				public void onError(int i, final String s) {
					if (callback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (view != null) {
									view.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			};
			EMChatManager.getInstance().login(easemobId, CredentialUtil.PasswordUtil.getTestPassword(),
					chatLoginCallback);
		}
	}

	/**
	 * Cancels every pending HTTP request before dropping the dialog. onCreate calls it when
	 * sending a removed or conflicted session back to login.
	 */
	public void dismissConflictDialog() {
		HttpRequest.getClient().cancelAllRequests(true);
		if (conflictDialog != null && conflictDialog.isShowing()) {
			conflictDialog.dismiss();
		}
		conflictDialog = null;
	}

	/**
	 * Marks the dialog as requested and drops the SDK callback. When skipRemovedDialog is set, the
	 * dialog is skipped and the flag is reset, so it suppresses a single showing. The OK button
	 * deletes all conversations before logging out. Errors while building the dialog are only
	 * logged.
	 */
	private void showRemovedDialog() {
		removedShown = true;
		YodooApplication.getInstance().setEaseMobCallback(null);
		// show dialog when app foreground
		if (!isFinishing() && !skipRemovedDialog) {
			try {
				if (removedDialog == null) {
					removedDialog = new IOSDialog(this);
				}
				removedDialog.setTitle(R.string.Remove_the_notification);
				removedDialog.setMessage(R.string.em_user_remove_new);
				removedDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EMChatManager.getInstance().deleteAllConversation();
						removedDialog = null;
						dialog.dismiss();
						logoutOnUiThread();
					}
				});
				removedDialog.setCancelable(false);
				removedDialog.show();
				removedDialogShowing = true;
			} catch (Exception e) {
				logError("---------color userRemovedBuilder error" + e.getMessage());
			}
		} else {
			skipRemovedDialog = false;
		}
	}

	/**
	 * Cancels pending requests and unregisters push before asking, so nothing more is sent for the
	 * conflicted session. On OK the dialog is dropped, logout starts and this activity becomes the
	 * SDK callback, so onSuccess below can complete the logout.
	 */
	private void showConflictDialog() {
		conflictShown = true;
		HttpRequest.getClient().cancelAllRequests(true);
		PushRegistry.getInstance(this).unregister();
		// show conflict dialog
		if (!isFinishing()) {
			try {
				if (conflictDialog == null) {
					conflictDialog = new IOSDialog(this);
				}
				conflictDialog.setTitle(R.string.Logoff_notification);
				conflictDialog.setMessage(R.string.connect_conflict);
				conflictDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (conflictDialog != null && conflictDialog.isShowing()) {
							conflictDialog.dismiss();
						}
						conflictDialog = null;
						dialog.dismiss();
						logoutOnUiThread();
						YodooApplication.getInstance().setEaseMobCallback(MainActivity.this);
					}
				});
				conflictDialog.setCancelable(false);
				conflictDialog.show();
				conflictDialogShowing = true;
			} catch (Exception e) {
				logError("---------color conflictBuilder error" + e.getMessage());
			}
		}
	}

	/**
	 * This is the SDK callback's success, not the HTTP onSuccess(List) overload below. On the UI
	 * thread it dismisses any conflict dialog and logs out.
	 */
	@Override
	public void onSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.this.conflictDialog != null && MainActivity.this.conflictDialog.isShowing()) {
					MainActivity.this.conflictDialog.dismiss();
				}
				MainActivity.this.conflictDialog = null;
				logoutOnUiThread();
			}
		});
	}

	/**
	 * The SDK callback's onError and onProgress are ignored.
	 */
	@Override
	public void onError(int code, String message) {

	}

	@Override
	public void onProgress(int progress, String status) {

	}

	/**
	 * Applies the same conflict-first check as initData, for intents delivered to the running
	 * instance.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		logError("onNewIntent==" + conflictShown + "==" + intent.getBooleanExtra("conflict", false));
		if (intent.getBooleanExtra("conflict", false) && !conflictShown) {
			showConflictDialog();
		} else if (intent.getBooleanExtra("account_removed", false) && !removedShown) {
			showRemovedDialog();
		}
	}

	public String getInviteBy() {
		return inviteBy;
	}

	public void setInviteBy(String inviteBy) {
		this.inviteBy = inviteBy;
	}

	/**
	 * Success opens GroupScanResultActivity with the group, plus the groupEMcode and inviteBy
	 * stored from the scan. Failure opens it with request 65529, which onActivityResult turns into
	 * a new scan when the screen returns OK.
	 */
	private HttpRequest.ResponseCallback<Group> groupScanCallback = new HttpRequest.ResponseCallback<Group>() {
		@Override
		public void onSuccess(Group result) {
			dismissProgress();
			Bundle bundle = new Bundle();
			Group group = result;
			bundle.putSerializable("group", group);
			bundle.putBoolean("group_scan_success", true);
			bundle.putString("groupEMcode", getGroupEmCode());
			bundle.putString("inviteBy", getInviteBy());
			openActivity(GroupScanResultActivity.class, bundle);
		}

		@Override
		public void onFailure(int code, String error) {
			dismissProgress();
			Bundle bundle = new Bundle();
			bundle.putBoolean("group_scan_success", false);
			openActivity(GroupScanResultActivity.class, bundle, 65529);
		}
	};

	/**
	 * Completes the multi-member pick from onActivityResult by opening the new group's chat.
	 */
	private HttpRequest.ResponseCallback<Group> groupJoinCallback = new HttpRequest.ResponseCallback<Group>() {
		@Override
		public void onSuccess(Group result) {
			dismissProgress();
			ChatLauncher.startChat(self, result.getEasemobId(), EMMessage.ChatType.GroupChat);
		}

		@Override
		public void onFailure(int code, String error) {
			dismissProgress();
		}
	};

	public String getGroupEmCode() {
		return groupEmCode;
	}

	public void setGroupEmCode(String groupEmCode) {
		this.groupEmCode = groupEmCode;
	}

	public List<WilddogResult> getWarningResults() {
		return warningResults;
	}

	public List<WilddogResult> getAlertResults() {
		return alertResults;
	}

	public List<WilddogResult> getReminderResults() {
		return reminderResults;
	}

	/** 云服务器，消息推送，消息实时 **/
	ValueEventListener wilddogListener = new ValueEventListener() {

		// Rebuilds all three lists from the whole infos tree on every change. The tree is read at
		// three key levels, category, subtype and message id, and each leaf becomes a
		// WilddogResult carrying its keys. An exception stops the parse at that point. The lists
		// keep whatever was already added, and the badge refresh and broadcast are skipped.
		@Override
		public void onDataChange(DataSnapshot snapshot) {
			warningResults.clear();
			reminderResults.clear();
			alertResults.clear();
			try {
				// An empty infos tree (all cleared) is an empty map, so the lists and badges empty too.
				String json = snapshot.getValue() == null ? "{}" : JsonUtil.toJson(snapshot.getValue());
				logError("wilddog value==" + json);
				if (!TextUtils.isEmpty(json)) {
					// 按三层key解析消息，并分到预警、审批、提醒三个列表
					Map<String, Object> firstMap = JsonUtil.toMap(json);
					for (String firstKey : firstMap.keySet()) {
						Map<String, Object> secondMap = JsonUtil.toMap(JsonUtil.toJson(firstMap.get(firstKey)));
						for (String secondKey : secondMap.keySet()) {
							Map<String, Object> thirdMap = JsonUtil.toMap(JsonUtil.toJson(secondMap.get(secondKey)));
							for (String msgId : thirdMap.keySet()) {
								WilddogResult res = JsonUtil.fromJson(JsonUtil.toJson(thirdMap.get(msgId)),
										WilddogResult.class);
								res.setFirstKey(firstKey);
								res.setSecondKey(secondKey);
								res.setMsgID(msgId);
								
							// Routing by first key. Under 04, subtype 01 goes to warnings and any
							// other subtype to alerts. 05, 07 and 02 go to alerts, and 03 goes to
							// reminders. 01 goes to warnings unless its numeric subtype lies
							// between 4 and 7. Any other first key is dropped.
							switch (firstKey){
								case "04":
									if("01".equals(secondKey)){
										warningResults.add(res);
								
									}else{
										alertResults.add(res);
									
									}
									break;
								case "05":
									alertResults.add(res);
									break;
								case "07":
									alertResults.add(res);
									break;
								case "03":
									reminderResults.add(res);
									break;
								case "01":
									int status = Integer.valueOf(secondKey);
									if (status >= 4 && status <= 7) {
										// continue here moves on to the next message id, so
										// subtype 05 is dropped while 03 is kept. A non-numeric
										// subtype makes Integer.valueOf throw, which ends the
										// parse.
										continue;
									} else {
										warningResults.add(res);
									}
									break;
								case "02":
									alertResults.add(res);
							}
							}
						}
					}
					logError("warningWilddogResult.size()=" + warningResults.size());

					// NetworkUtil sorts reminders and alerts descending and warnings ascending.
					// Lists with 0 or 1 entries are left as they are.
					if (reminderResults.size() > 1) {
						NetworkUtil.sortResultsDesc(reminderResults);
					}
					if (warningResults.size() > 1) {
						NetworkUtil.sortResultsAsc(warningResults);
					}
					if (alertResults.size() > 1) {
						NetworkUtil.sortResultsDesc(alertResults);
					}
					// Only the current tab receives the lists. The message tab gets all three
					// under indexes 1 to 3, and the work tab gets only warnings and alerts.
					if (currentFragmentId == messageFragment.getRequestCode()) {

						messageFragment.onListResult(1, reminderResults);
						messageFragment.onListResult(2, warningResults);
						messageFragment.onListResult(3, alertResults);
					} else if (currentFragmentId == workFragment.getRequestCode()) {
						workFragment.onListResult(2, warningResults);
						workFragment.onListResult(3, alertResults);
					}

					// 刷新bottom bar消息未读数
					refreshUnreadBadge();
					// Sent after every parse that completes, for other screens that listen for
					// WORK_MEASSAGE_CHANGE.
					sendBroadcast(new Intent("WORK_MEASSAGE_CHANGE"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onCancelled(WilddogError error) {

		}
	};

	/**
	 * 快速创建菜单监听事件
	 */
	QuickWorkDialog.QuickWorkListener createMenuListener = new QuickWorkDialog.QuickWorkListener() {
		// The chat item starts the colleague picker with request 63 and returns. The four expense
		// items open CreateCostActivity with a title and a cost type under request 4094. Any other
		// id closes the menu without further action.
		@Override
		public void onQuickWorkSelected(int itemId) {
			Bundle bundle = new Bundle();
			switch (itemId) {
				case R.id.lay_view_quick_work_chat:
					ContactPicker.startChooseColleagues(currentInstance, 63);
					return;
				case R.id.lay_view_quick_business_expense:
					bundle.putString("title", getString(R.string.lable_business_expense));
					bundle.putSerializable("costType", CostCateManager.CostType.BUSINESS_ENTERTAINMENT);
					break;
				case R.id.lay_view_quick_hotel:
					bundle.putString("title", getString(R.string.lable_hotel_expense));
					bundle.putSerializable("costType", CostCateManager.CostType.HOTEL_EXPENSE);
					break;
				case R.id.lay_view_quick_urban:
					bundle.putString("title", getString(R.string.lable_local_transportation_charges));
					bundle.putSerializable("costType", CostCateManager.CostType.CITY_TRAFFIC);
					break;
				case R.id.lay_view_out_traffic:
					bundle.putString("title", getString(R.string.lable_out_traffic));
					bundle.putSerializable("costType", CostCateManager.CostType.OUTSIDE_TRAFFIC);
					break;
				default:
					// 取消按钮(ib_view_work_cancel)只关闭对话框
					return;
			}
			openActivity(CreateCostActivity.class, bundle, 4094);
		}
	};

	/**
	 * Type 1 loads the expense standards and shows progress only when none are cached. The reply
	 * comes back to onSuccess or onFailure below, because this activity is the callback. Types 2
	 * and 3 open BillSubmitActivity for a daily claim or a travel application. Other ids do
	 * nothing.
	 */
	@Override
	public void onTypeSelected(int itemId) {
		logError("===" + itemId);
		Bundle bundle = new Bundle();
		switch (itemId) {
			case 1:
				ExpenseController expenseController = ExpenseController.getInstance(this);
				if (expenseController.getStandards().size() == 0) {
					showProgress(self).show();
				}
				expenseController.loadStandards(this);
				break;
			case 2:
				// 日常费用报销单
				bundle.putString("title", getString(R.string.label_tcbx_port));
				bundle.putInt("bills_type_title", R.string.title_common_cost_reimbursement);
				bundle.putSerializable("bills_type", InvoiceConverter.BillType.DAILY_EXPENSES_CLAIM);
				openActivity(BillSubmitActivity.class, bundle);
				break;
			case 3:
				// 出差申请单
				bundle.putString("title", getString(R.string.label_ccsq_port));
				bundle.putInt("bills_type_title", R.string.title_travel_application_bill);
				bundle.putSerializable("bills_type", InvoiceConverter.BillType.TRAVEL_APPLICATION);
				openActivity(BillSubmitActivity.class, bundle);
				break;
		}
	}

	/**
	 * HTTP reply to loadStandards. An empty list shows a toast saying expenses are not open.
	 * Otherwise the standards dialog opens unless it is already showing.
	 */
	@Override
	public void onSuccess(List<ExpensesStandard> expensesStandards) {
		dismissProgress();
		if (expensesStandards.size() == 0) {
			showToast(R.string.toast_unopen_expenses);
		} else {
			if (!expensesStandardDialog.isShowing()) {
				expensesStandardDialog.show();
			}
		}
	}

	/**
	 * Code 1004 gives the same toast as an empty list. Other codes use the message ActivityStack
	 * maps for them, falling back to a generic network toast when there is none.
	 */
	@Override
	public void onFailure(int code, String error) {
		dismissProgress();
		if (code == 1004) {
			showToast(R.string.toast_unopen_expenses);
		} else {
			String message = ActivityStack.ErrorMessages.getMessage(code);
			if (TextUtils.isEmpty(message)) {
				showToast(R.string.quanotec_toast_net_exception);
			} else {
				showToast(message);
			}
		}
	}

	/**
	 * Opens CreateCostActivity titled with the chosen category name, under the same request 4094
	 * as the quick menu.
	 */
	@Override
	public void onCostCategorySelected(CostCateManager.CostType costType, int standardId, CostCate costCategory) {
		logError("name=" + costCategory.getName());
		Bundle bundle = new Bundle();
		bundle.putString("title", costCategory.getName());
		bundle.putSerializable("costType", costType);
		openActivity(CreateCostActivity.class, bundle, 4094);
	}
}
