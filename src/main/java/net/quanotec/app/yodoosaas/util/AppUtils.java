/*
 * Static helpers shared by the app's BaseActivity screens: they open image previews, cost and bill
 * detail screens, turn HTTP list results into select menus, build title bars and tabs, and tear
 * down the session on logout. Image preview and result handling share the static previewLayout.
 * The preview methods set or clear it, and handleActivityResult reads it when the editable preview
 * (request 4088) returns. The gesture-lock check is split in two: updateBackgroundState records
 * whether the app left the foreground, and onResume consumes that flag, with lockCheckEnabled
 * gating both. Captcha codes live in the activity's preferences as "code,millis" and are returned
 * only within ten minutes of saving.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.yodoo.fkb.brcc.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.AdvanceRepaymentDetailActivity;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.CashAdvanceBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.ChooseApplicationBillActivity;
import net.quanotec.app.yodoosaas.activity.ChooseByGroupActivity;
import net.quanotec.app.yodoosaas.activity.ChooseCashAdvanceBillActivity;
import net.quanotec.app.yodoosaas.activity.ChooseColleaguesActivity;
import net.quanotec.app.yodoosaas.activity.ChooseDailyApplicationBillActivity;
import net.quanotec.app.yodoosaas.activity.ChooseExpenseActivity;
import net.quanotec.app.yodoosaas.activity.ChooseGroupActivity;
import net.quanotec.app.yodoosaas.activity.ChooseTravelApplicationBillActivity;
import net.quanotec.app.yodoosaas.activity.CreateCostActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimDetailActivity;
import net.quanotec.app.yodoosaas.activity.GestureLockActivity;
import net.quanotec.app.yodoosaas.activity.GuideActivity;
import net.quanotec.app.yodoosaas.activity.ImagePreviewActivity;
import net.quanotec.app.yodoosaas.activity.LoginActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.ScanActivity;
import net.quanotec.app.yodoosaas.activity.ScheduleActivity;
import net.quanotec.app.yodoosaas.activity.SettingActivity;
import net.quanotec.app.yodoosaas.activity.ShowBigImageActivity;
import net.quanotec.app.yodoosaas.activity.SplashActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimDetailActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.controller.PushRegistry;
import net.quanotec.app.yodoosaas.db.UnreadConversationCache;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.CostFormFragment;
import net.quanotec.app.yodoosaas.model.ChatMessageStore;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

public class AppUtils {


    /**
     * Set by previewImagesInLayout and cleared by previewImages; handleActivityResult reads it for
     * request 4088 to choose which onImagesSelected overload receives the edited paths. Because it
     * is static, a second preview opened before the first returns overwrites it.
     */
    private static LinearLayout previewLayout;

    /**
     * Remembers the target layout, then opens ImagePreviewActivity with the paths, start index and
     * edit flag. Only editable previews are started for a result (4088), so read-only previews
     * never reach handleActivityResult.
     */
    public static void previewImagesInLayout(final BaseActivity activity, LinearLayout previewLayout, String[] images, int currentPosition, boolean canEdit) {
        AppUtils.previewLayout = previewLayout;
        Bundle bundle = new Bundle();
        bundle.putStringArray("PATHS", images);
        bundle.putInt("currentPosition", currentPosition);
        bundle.putBoolean("canEdit", canEdit);
        if (!canEdit) {
            activity.openActivity(ImagePreviewActivity.class, bundle);
        } else {
            activity.openActivity(ImagePreviewActivity.class, bundle, 4088);
        }
    }

    /**
     * Same as previewImagesInLayout, but it clears previewLayout first, so an edited result is
     * delivered through onImagesSelected(paths) without a layout.
     */
    public static void previewImages(final BaseActivity activity, String[] images, int currentPosition, boolean canEdit) {
        AppUtils.previewLayout = null;
        Bundle bundle = new Bundle();
        bundle.putStringArray("PATHS", images);
        bundle.putInt("currentPosition", currentPosition);
        bundle.putBoolean("canEdit", canEdit);
        if (!canEdit) {
            activity.openActivity(ImagePreviewActivity.class, bundle);
        } else {
            activity.openActivity(ImagePreviewActivity.class, bundle, 4088);
        }
    }

    /**
     * Synchronized on the class, so two logouts cannot interleave their teardown steps.
     */
    public static synchronized void logout(BaseActivity activity) {
        // Session clearing is wrapped so that an exception there is only printed and the remaining
        // teardown still runs.
        try {
            AppController.getInstance().setCurrentUser(null);
            AppController.getInstance().clearSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The login screen is opened before any screen is finished below.
        activity.openActivity(LoginActivity.class);
        PushRegistry.getInstance(activity).unregister();
        EMChatManager.getInstance().getChatOptions().setNotifyBySoundAndVibrate(true);
        UserManager.getInstance(activity).setWebLoggedIn(false);
        GestureLockManager.getInstance(activity).reset();
        CommonConfig.ScheduleCache.cachedSchedules.clear();
        UnreadConversationCache.getInstance(activity).clear();
        BadgeUtil.clearBadge(activity);
        // MainActivity and SettingActivity are looked up in the registry by simple class name, and
        // each is finished only if it is currently registered.
        Activity mainActivity = ActivityStack.ActivityRegistry.activities.get(MainActivity.class.getSimpleName());
        if (mainActivity != null) {
            mainActivity.finish();
        }
        Activity settingActivity = ActivityStack.ActivityRegistry.activities.get(SettingActivity.class.getSimpleName());
        if (settingActivity != null) {
            settingActivity.finish();
        }
        activity.finish();
    }

    public static void injectViews(Activity activity) throws IllegalAccessException {
        int viewId;
        for (Field field : activity.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(ViewInject.class)) {
                viewId = field.getAnnotation(ViewInject.class).value();
                // Ids of zero or below are skipped, and the field is left untouched.
                if (viewId > 0) {
                    // Allows private fields to be written.
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(viewId));
                }
            }
        }
    }

    public static void showAvatars(BaseActivity activity, LinearLayout avatars, List<String> ids) {
        showAvatarList(activity, avatars, ids, false);
    }

    /**
     * Rebuilds the row from scratch: existing children are removed, then one square ImageView of
     * avatar_height per id is added in list order. An empty list leaves the row empty.
     */
    public static void showAvatarList(BaseActivity activity, LinearLayout avatars, List<String> ids, boolean isGroup) {
        avatars.removeAllViews();
        int size = ids.size();
        Resources res = activity.getResources();
        int avatarSize = res.getDimensionPixelSize(R.dimen.avatar_height);
        int avatarMargin = res.getDimensionPixelSize(R.dimen.avatar_margin);
        for (int i = 0; i < size; i++) {
            String avatarId = ids.get(i);
            ImageView avatar = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            // Every avatar except the last gets a right margin, so spacing appears only between
            // items; for three ids, the first two get avatar_margin and the third gets none.
            if (i != size - 1) {
                params.rightMargin = avatarMargin;
            }

            avatar.setLayoutParams(params);
            // Group ids are resolved through GroupManager and user ids through UserManager, inside
            // AvatarLoader.
            if (isGroup) {
                AvatarLoader.showGroupAvatarById(activity, avatarId, avatar);
            } else {
                AvatarLoader.showAvatarById(activity, avatarId, avatar);
            }
            avatars.addView(avatar);
        }
    }

    /**
     * 新建一个费用
     */
    public static void openCreateCost(BaseActivity activity, int billId, int billCostId) {
        // Delegates with SINGLE_LOOK mode and no travel uuid.
        openCreateCostWithStatus(activity, billId, billCostId, CostFormFragment.CostMode.SINGLE_LOOK, null);
    }

    /**
     * When offline, only a toast is shown and nothing opens. Otherwise the cost category for
     * billCostId supplies both the costType and the title, and CreateCostActivity receives them
     * with a fixed saveStatus of 1.
     */
    public static void openCreateCostWithStatus(BaseActivity activity, int billId, int billCostId, CostFormFragment.CostMode status, String travelUuid) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            activity.showToast(R.string.toast_net_not_available);
        } else {
            CostCateManager costManager = CostCateManager.getInstance(activity);
            CostCateManager.CostType costType = costManager.getCostTypeById(billCostId);
            CostCate cate = costManager.getCostCateById(billCostId);
            Bundle bundle = new Bundle();
            bundle.putInt("billId", billId);
            bundle.putInt("saveStatus", 1);
            bundle.putSerializable("costType", costType);
            bundle.putSerializable("costStatus", status);
            bundle.putString("title", cate.getName());
            bundle.putString("travel_uuid", travelUuid);
            activity.openActivity(CreateCostActivity.class, bundle);
        }
    }

    /**
     * Packs the bill identifiers into one bundle, then picks the detail screen from the category
     * that BillCateManager maps the type to; a category without a case here opens nothing.
     */
    public static void openBillDetail(BaseActivity activity, int type, String uuid, long expDate, int authorId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("uuid", uuid);
        bundle.putLong("time", expDate);
        bundle.putInt("createBy", authorId);

        BillCateManager.BillCateType cateType = BillCateManager.getInstance(activity).getCateType(type);
        switch (cateType) {
            case TRAVEL_APPLICATION:
                activity.openActivity(TravelApplicationDetailActivity.class, bundle);
                break;
            case TRAVEL_EXPENSES_CLAIM:
                activity.openActivity(TravelExpensesClaimDetailActivity.class, bundle);
                break;
            case CASH_ADVANCE:
                activity.openActivity(CashAdvanceBillDetailActivity.class, bundle);
                break;
            case ADVANCE_REPAYMENT:
                activity.openActivity(AdvanceRepaymentDetailActivity.class, bundle);
                break;
            case DAILY_EXPENSES_APPLICATION:
                activity.openActivity(DailyExpensesApplicationDetailActivity.class, bundle);
                break;
            case DAILY_EXPENSES_CLAIM:
                activity.openActivity(DailyExpensesClaimDetailActivity.class, bundle);
                break;
        }
    }

    /**
     * 泛型的HttpRequest.ResponseCallback裹层，主要用于调用showSelectList的场景，进行统一的封装
     */
    public static <T> HttpRequest.ResponseCallback<List<T>> selectListCallback(final BaseActivity activity,
                                                                               final HttpRequest.ResponseCallback<T> callback,
                                                                               final Runnable run) {
        // The returned callback receives the fetched list and shows it as a menu; only the item
        // the user picks reaches the caller's callback, through showSelectList.
        return new HttpRequest.ResponseCallback<List<T>>() {

            @Override
            public void onSuccess(final List<T> entity) {
                final SelectListMenu menu = showSelectList(activity, callback, entity);
                // run is a completion hook. With no menu (a null or empty list) it runs at once;
                // otherwise it waits until the menu is dismissed.
                if (run != null) {
                    if (menu == null) {
                        run.run();
                    } else {
                        menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                run.run();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // On failure the hook runs first, then the status and error are forwarded
                // unchanged.
                if (run != null) {
                    run.run();
                }
                if (callback != null) {
                    callback.onFailure(statusCode, error);
                }
            }
        };
    }

    /**
     * Returns the menu it shows, or null after a toast when items is null or empty;
     * selectListCallback relies on that null to run its hook immediately.
     */
    @SuppressWarnings("unchecked")
    public static <T> SelectListMenu showSelectList(final BaseActivity activity,
                                                    final HttpRequest.ResponseCallback<T> callback,
                                                    final List<T> items) {

        if (items == null || items.size() == 0) {
            activity.showToast(R.string.toast_unget_datas);
        } else {

            //把list集合中的值放到String数组中
            String[] itemsString = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                // Menu labels come from each item's toString, so index i in the menu matches index
                // i in items.
                itemsString[i] = items.get(i).toString();
            }
            SelectListMenu.SingleChoiceListener listener = new SelectListMenu.SingleChoiceListener() {
                @Override
                public void onItemSelected(SelectListMenu menu, int i) {
                    if (callback != null) {
                        T item = items.get(i);
                        // String items are passed back prefixed with their index and a space; for
                        // example, picking index 2 of [A, B, C] yields "2 C". Items of other types
                        // are passed back as they are. The unchecked cast is what lets the built
                        // String be returned as T.
                        callback.onSuccess((T) (item instanceof String ? (i + " " + item) : item));
                    }
                }
            };
            SelectListMenu menu = new SelectListMenu(activity);
            menu.setAlignment(SelectListMenu.Alignment.CENTER);
            menu.setSingleChoiceListener(listener);
            menu.setCancelVisible(true);
            menu.setItemsArray(itemsString);
            menu.show();
            return menu;
        }
        return null;
    }

    /**
     * 判断当前的Activity是否是正规的Activity.<br/>
     * 比如登录界面等就属于非正规Activity
     */
    public static boolean isRegularActivity(BaseActivity activity) {

        // Returns false for the listed entry, main, image, schedule, chooser and scan screens, and
        // also for any subclass of them, since instanceof matches subclasses; every other
        // BaseActivity counts as regular.
        return !(activity instanceof SplashActivity
                || activity instanceof GuideActivity
                || activity instanceof LoginActivity
                || activity instanceof MainActivity
                || activity instanceof ShowBigImageActivity
                || activity instanceof ScheduleActivity
                || activity instanceof ChooseByGroupActivity
                || activity instanceof ChooseColleaguesActivity
                || activity instanceof ChooseGroupActivity
                || activity instanceof ChooseExpenseActivity
                || activity instanceof ChooseCashAdvanceBillActivity
                || activity instanceof ChooseApplicationBillActivity
                || activity instanceof ChooseDailyApplicationBillActivity
                || activity instanceof ChooseTravelApplicationBillActivity
                || activity instanceof ScanActivity);
    }

    public static void bindTitleBar(BaseActivity activity, User user, View titleBar) {
        // Does nothing outside company mode, or when the view or the user is missing.
        if (titleBar == null || user == null || !AppController.getInstance().isCompanyMode()) {
            return;
        }

        ImageView iv_avatar = (ImageView) titleBar.findViewById(R.id.title_bar_iv_avatar);
        TextView tvUsername = (TextView) titleBar.findViewById(R.id.title_bar_tv_username);
        tvUsername.setVisibility(View.GONE);
        TextView tvCompany = (TextView) titleBar.findViewById(R.id.title_bar_tv_company);
        tvCompany.setVisibility(View.GONE);

        tvUsername.setText(user.getRemark());
        tvCompany.setText(R.string.test_youdu);
        // clickEnabled is false, so tapping the title-bar avatar does not open a user profile.
        AvatarLoader.showUserAvatarOptional(activity, user, iv_avatar, false);
    }


    public static void handleActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Only successful results that carry an Intent are handled; cancellations and data-less
        // results are dropped before the request code is checked.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The scanner's "result" extra is logged and handed to onScanResult.
            case 31:
                String scanResult = data.getStringExtra("result");
                activity.logDebug("二维码扫描结果：" + scanResult);
                activity.logError(scanResult);
                activity.onScanResult(scanResult);
                break;
            case NetworkUtil.REQUEST_PICK_FILE:
                Uri uri = data.getData();
                // The picked content Uri is resolved to a file path before the upload.
                String imagePath = CacheCleaner.UriPathResolver.resolvePath(activity, uri);
                activity.logDebug("上传文件选择结果：" + uri + "\nFilePath：" + imagePath);
                activity.uploadFile(imagePath);
                break;
            // Editable preview started by the preview methods; previewLayout decides whether the
            // paths go to the single-argument overload or the layout overload.
            case 4088:
                //这里是可编辑
                ArrayList<String> paths = data.getStringArrayListExtra("PATHS");
                if (paths != null) {
                    if (previewLayout == null) {
                        activity.onImagesSelected(paths);
                    } else {
                        activity.onImagesSelected(paths, previewLayout);
                    }
                }
                break;
            // Always uses the single-argument overload, whatever previewLayout holds.
            case 4089:
                paths = data.getStringArrayListExtra("PATHS");
                if (paths != null) {
                    activity.onImagesSelected(paths);
                }
                break;
        }
    }

    /**
     * Replaces the support action bar's contents with view_title_bar stretched to full width and
     * returns that view, or returns null when the activity has no action bar.
     */
    public static View setupTitleBar(final BaseActivity activity) {
        View customView = null;

        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.show();
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            customView = View.inflate(activity, R.layout.view_title_bar, null);
            customView.setVisibility(View.VISIBLE);
            ab.setCustomView(customView, params);
            // The custom view's parent is cast to Toolbar; zeroing its insets and padding removes
            // the default start gap so the title bar fills the width.
            Toolbar toolbar = (Toolbar) customView.getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setContentInsetsRelative(0, 0);
            toolbar.setPadding(0, 0, 0, 0);
        }

        return customView;
    }

    /**
     * Gates both updateBackgroundState and the gesture check in onResume; while it is false,
     * leaving and returning to the app neither records the move nor triggers verification.
     */
    private static boolean lockCheckEnabled = true;

    public static void enableLockCheck() {
        setLockCheckEnabled(true);
    }

    /**
     * When lock checking is on, this records in YodooApplication.wentToBackground whether the app
     * has left the foreground, and onResume reads that flag.
     */
    public static void updateBackgroundState(BaseActivity activity) {
        if (lockCheckEnabled) {
            YodooApplication.wentToBackground = !NetworkUtil.isAppForeground(activity);
        }
    }

    public static void resetLockCheck() {
        setLockCheckEnabled(true);
    }

    /**
     * Refreshes the chat store if one exists. Then, if the app came back from the background with
     * checks enabled, it clears the flag so verification is requested once per return.
     */
    public static void onResume(BaseActivity activity) {
        ChatMessageStore chatMessageStore = AppController.getInstance().getChatMessageStore();
        if (chatMessageStore != null) {
            chatMessageStore.refresh();
        }
        activity.getSettingView();
        if (YodooApplication.wentToBackground && lockCheckEnabled) {
            YodooApplication.wentToBackground = false;
            // Verification opens only if the session has the gesture lock enabled, a pattern is
            // set, and the current screen is neither the lock screen nor the splash screen.
            AppSession session = AppSession.getInstance();
            if (session.isGestureLockEnabled()) {
                if (!(activity instanceof GestureLockActivity) && !(activity instanceof SplashActivity)) {
                    GestureLockManager manager = GestureLockManager.getInstance(activity);
                    if (manager.isSet()) {
                        manager.openGestureActivity(GestureLockActivity.GestureStatus.VERIFY);
                    }
                }
            }
        }
    }

    public static void setLockCheckEnabled(boolean enabled) {
        lockCheckEnabled = enabled;
    }

    public static void emptyHook(Context context, String url) {

    }

    /**
     * Passes its type as the icon argument and selector_bill_tab as the text-color resource of
     * createTabWithIcon; the boxed icon is never null, so the icon view is shown.
     */
    public static TabLayout.Tab createTab(BaseActivity ctx, TabLayout tabLayout, CharSequence tabText, int type) {
        return createTabWithIcon(ctx, tabLayout, tabText, type, R.color.selector_bill_tab);
    }

    /**
     * Builds a tab from item_tab. The text color comes from the color-state-list resource passed
     * as type, and the text size is 11 on small screens and 16 otherwise. A null icon hides the
     * image view.
     */
    public static TabLayout.Tab createTabWithIcon(BaseActivity ctx, TabLayout tabLayout, CharSequence tabText, Integer icon, int type) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.item_tab);
        View view = tab.getCustomView();
        assert view != null;
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        tvContent.setText(tabText);
        tvContent.setTextColor(ctx.getResources().getColorStateList(type));
        tvContent.setTextSize(NetworkUtil.isSmallScreen(ctx) ? 11 : 16);

        if (icon == null) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(icon);
        }
        return tab;
    }

    /**
     * Returns the cached code for username only when the stored "code,millis" value was saved no
     * more than 10*60*1000 = 600000 ms ago. For example, if it was saved at t, a read at t+600000
     * still returns it and a read at t+600001 returns null. Missing, empty or single-part values
     * also yield null.
     */
    public static String getCaptchaCode(BaseActivity activity, String username) {
        String code = null;
        String value = activity.preferences.getString(captchaKey(username), null);
        if (!TextUtils.isEmpty(value)) {
            String[] datas = value.split(",");
            if (datas.length >= 2) {
                // A non-numeric time part makes Long.valueOf throw NumberFormatException.
                long time = Long.valueOf(datas[1]);
                if (new Date().getTime() - time <= 10 * 60 * 1000) {
                    code = datas[0];
                }
            }
        }
        return code;
    }

    /**
     * Stores the code followed by a comma and the current epoch millis. The code must not contain
     * a comma, since getCaptchaCode reads the first comma-separated part as the code and the
     * second part as the time. apply() writes asynchronously.
     */
    public static void saveCaptchaCode(BaseActivity activity, String username, String code) {
        SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putString(captchaKey(username), code + "," + new Date().getTime());
        editor.apply();
    }

    /**
     * Gives one preference entry per username, under the "Captcha:" prefix.
     */
    private static String captchaKey(String username) {
        return "Captcha:" + username;
    }
}
