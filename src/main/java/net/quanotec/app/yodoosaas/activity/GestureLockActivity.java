/*
 * Runs the gesture-pattern screen in one of five modes: first entry, confirmation, verification,
 * change and removal. The GestureLockViewGroup reports each touched point to onPointSelected and
 * then calls onGestureFinished with whether the stroke matched its answer. The switch on status
 * then saves, compares, counts a failure or moves to another mode, and always clears the stroke
 * afterwards. setGestureStatus loads the answer and sets which views show for each mode. Failed
 * verifications lower a counter stored through GestureLockManager, and running out of tries or
 * confirming the relogin dialog leads to a logout through the EMCallback methods.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.gesturelock.GestureLockViewGroup;
import net.quanotec.app.yodoosaas.util.GestureLockManager;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 手势密码界面
 */
public class GestureLockActivity extends BaseActivity implements DialogInterface.OnClickListener, EMCallBack, GestureLockViewGroup.GestureLockListener {

    @ViewInject(R.id.ll_operation)
    private View operationLayout;

    @ViewInject(R.id.gesture_lock)
    private GestureLockViewGroup gestureLock;

    @ViewInject(R.id.tv_prompt)
    private TextView promptText;

    @ViewInject(R.id.tv_account)
    private TextView accountText;

    @ViewInject(R.id.tv_switch_account)
    private TextView switchAccountText;

    @ViewInject(R.id.tv_forget_gesture)
    private TextView forgetGestureText;

    /**
     * Loaded from the stored error count, lowered by one on each failed verification and written
     * back, so it survives a restart; e.g. a stored 5 and two wrong patterns leave 3.
     */
    private int remainingTries; // 剩余允许错误次数

    private GestureLockManager gestureStore;

    private IOSDialog reloginDialog; // 重新登录对话框

    /**
     * Points of the current stroke in the order they were touched; emptied at the end of every
     * onGestureFinished.
     */
    private List<Integer> selectedPoints = new ArrayList<Integer>();

    /**
     * 当前状态
     */
    private GestureStatus status = GestureStatus.SET;

    /**
     * 手势密码状态
     */
    public enum GestureStatus {
        SET, // 设置
        VERIFY, // 验证
        RESET, // 二次核对
        MODIFY, // 修改
        CANCEL, // 取消
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);
        setSwipeGestureEnabled(false);
        // Closes the guide screen through its static instance if that screen is still open.
        if (GuideActivity.instance != null) {
            GuideActivity.instance.finish();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        gestureStore = GestureLockManager.getInstance(this);
        reloginDialog = new IOSDialog(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The caller must put a GestureStatus under "gestureStatus", because setGestureStatus
        // switches on it; gestureStore must already exist from initData.
        GestureStatus gestureStatus = (GestureStatus) getIntentBundle().getSerializable("gestureStatus");
        remainingTries = gestureStore.getErrorCount();
        // The view's mistake limit starts at the stored count rather than 5, so a verification
        // resumed after earlier failures only allows the tries that are left.
        gestureLock.setUnMatchExceedBoundary(remainingTries);
        setGestureStatus(gestureStatus);

        reloginDialog.setMessage(R.string.toast_need_relogin);
        // Confirming calls onClick(DialogInterface, int) on this activity; the cancel button has
        // no listener.
        reloginDialog.setPositiveButton(R.string.btn_sure, this);
        reloginDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        gestureLock.setOnGestureLockViewListener(this);
    }

    @Override
    public void onBackPressed() {
        // While verifying, back sends the whole task to the background instead of finishing this
        // screen, so the screens below it are not reached without a matching gesture.
        if (status == GestureStatus.VERIFY) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPointSelected(int point) {
        selectedPoints.add(point);
    }

    @Override
    public void onGestureFinished(boolean success) {
        int size = selectedPoints.size();
        switch (status) {
            case SET:
                // Every branch except a failed verification puts the limit back to 5, so only
                // verification mistakes count down.
                gestureLock.setUnMatchExceedBoundary(5);
                // A new pattern needs at least 4 points; with 3 the prompt asks again and the mode
                // stays SET.
                if (size < 4) {
                    promptText.setText(getString(R.string.lable_min_point, 4));
                } else {
                    // The list is copied into an int array because it is cleared at the end of
                    // this method; this answer is what the RESET stroke's success flag is checked
                    // against.
                    int[] selectedPointsArr = new int[size];
                    for (int i = 0; i < size; i++) {
                        selectedPointsArr[i] = selectedPoints.get(i);
                    }
                    gestureLock.setAnswer(selectedPointsArr);
                    setGestureStatus(GestureStatus.RESET);
                }
                break;
            case RESET:
                gestureLock.setUnMatchExceedBoundary(5);
                if (success) {
                    // The second stroke matched the first, so its points are the ones stored.
                    gestureStore.saveGesture(selectedPoints);
                    finish();
                } else {
                    // Stays in RESET with the first stroke still the answer, so only the
                    // confirmation has to be redrawn.
                    promptText.setText(R.string.lable_gesture_reset_error);
                }
                break;
            case VERIFY:
                if (success) {
                    gestureLock.setUnMatchExceedBoundary(5);
                    // A match puts the stored count back to 5 for the next lock.
                    gestureStore.setErrorCount(5);
                    // The main screen is opened only when no instance of it is registered, e.g. on
                    // a cold start; otherwise this screen just finishes.
                    if (MainActivity.currentInstance == null) {
                        openActivity(MainActivity.class);
                    }
                    finish();
                } else {
                    // The count is not checked against zero here; running out is reported
                    // separately through onUnmatchedExceedBoundary.
                    remainingTries--;
                    promptText.setText(getString(R.string.lable_gesture_error, remainingTries));
                    gestureStore.setErrorCount(remainingTries);
                }
                break;
            case MODIFY:
                gestureLock.setUnMatchExceedBoundary(5);
                if (success) {
                    // Switching to SET writes its generic prompt, so the new-gesture prompt has to
                    // be set after the switch.
                    setGestureStatus(GestureStatus.SET);
                    promptText.setText(R.string.lable_please_set_new_gesture);
                } else {
                    promptText.setText(R.string.lable_gesture_input_error);
                }
                break;
            case CANCEL:
                gestureLock.setUnMatchExceedBoundary(5);
                if (success) {
                    showToast(R.string.toast_gesture_cancel);
                    gestureStore.reset();
                    finish();
                } else {
                    promptText.setText(R.string.lable_gesture_input_error);
                }
                break;
        }
        // Runs for every mode so the next stroke starts with no selected points.
        gestureLock.reset();
        selectedPoints.clear();
    }

    /**
     * 错误次数用完(GestureLockViewGroup 不再接受输入): 退出登录后重新登录
     */
    public void onUnmatchedExceedBoundary() {
        // The toast always names 5 tries, whatever remainingTries holds.
        showToast(getString(R.string.toast_gesture_lock_error_count, 5));
        // Registers this activity as the application's EaseMob callback; when that callback
        // reports success, onSuccess logs out.
        YodooApplication.getInstance().setEaseMobCallback(this);
    }

    /**
     * 回调成功后，重新登录
     */
    @Override
    public void onSuccess() {
        // The callback thread is not guaranteed to be the main thread, so the logout is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logoutOnUiThread();
            }
        });
    }

    /**
     * Errors and progress are ignored, so if the logout fails the user stays on this screen.
     */
    @Override
    public void onError(int i, String s) {
    }

    @Override
    public void onProgress(int i, String s) {
    }

    /**
     * 重新登录对话框确认按钮，回调
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Takes the same logout path as running out of tries.
        YodooApplication.getInstance().setEaseMobCallback(this);
    }

    // ------------------下面的控制事件-------------------------

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_switch_account:
                reloginDialog.show();
                break;
            case R.id.tv_forget_gesture:
                // In MODIFY this text shows the cancel label set in setGestureStatus, so tapping
                // it switches to removing the gesture; in every other mode it offers to log in
                // again.
                if (status == GestureStatus.MODIFY) {
                    setGestureStatus(GestureStatus.CANCEL);
                } else {
                    reloginDialog.show();
                }
                break;
        }
    }

    /**
     * 根据当前状态，设置界面元素显示内容
     *
     * @param gestureStatus 手势状态
     */
    private void setGestureStatus(GestureStatus gestureStatus) {
        // All four views are made visible first and each case then hides what it does not need, so
        // views hidden by the previous mode do not stay hidden.
        accountText.setVisibility(View.VISIBLE);
        operationLayout.setVisibility(View.VISIBLE);
        switchAccountText.setVisibility(View.VISIBLE);
        forgetGestureText.setVisibility(View.VISIBLE);
        switch (gestureStatus) {
            case SET:
                promptText.setText(R.string.lable_please_set_gesture);
                accountText.setVisibility(View.INVISIBLE);
                operationLayout.setVisibility(View.INVISIBLE);
                break;
            case RESET:
                promptText.setText(R.string.lable_please_reset_gesture);
                accountText.setVisibility(View.INVISIBLE);
                operationLayout.setVisibility(View.INVISIBLE);
                break;
            case VERIFY:
                // VERIFY, MODIFY and CANCEL check the stroke against the stored gesture; RESET
                // keeps the answer taken from the SET stroke.
                gestureLock.setAnswer(gestureStore.getGesture());
                String mobile = UserManager.getInstance(self).getCurrentUser().getMobile();
                accountText.setText(NetworkUtil.maskMobile(mobile));
                accountText.setVisibility(View.VISIBLE);
                operationLayout.setVisibility(View.VISIBLE);
                // A value below 5 means earlier failures, so the prompt shows the tries left, e.g.
                // 3, instead of the plain request.
                if (remainingTries < 5) {
                    promptText.setText(getString(R.string.lable_gesture_error, remainingTries));
                } else {
                    promptText.setText(R.string.lable_please_input_gesture);
                }
                break;
            case MODIFY:
                gestureLock.setAnswer(gestureStore.getGesture());
                accountText.setVisibility(View.INVISIBLE);
                switchAccountText.setVisibility(View.INVISIBLE);
                forgetGestureText.setText(R.string.btn_cancel_gesture);
                promptText.setText(R.string.lable_modify_gesture_prompt);
                break;
            case CANCEL:
                gestureLock.setAnswer(gestureStore.getGesture());
                accountText.setVisibility(View.INVISIBLE);
                operationLayout.setVisibility(View.INVISIBLE);
                promptText.setText(R.string.lable_cancel_gesture_prompt);
                break;
        }
        // The new mode is recorded only after the views are set up, and onGestureFinished and
        // onBackPressed read it from here.
        status = gestureStatus;
    }

}
