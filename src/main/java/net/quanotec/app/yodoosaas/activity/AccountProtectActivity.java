/*
 * Manages the account-protection switch and the list of devices the account has logged in from.
 * Flipping the switch shows or hides the device section at once and sends the new state with
 * updateProtectOn. saveProtectCallback then writes the flag into the local database and the
 * in-memory user records, or rolls the switch back to the stored value on failure. The device list
 * is loaded through renameCallback, which re-queries devices, and this activity receives that
 * query result and rebuilds the rows. Tapping a row records its id and opens an editor whose
 * result, under request code 4091, triggers the rename.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserDao;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Device;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class AccountProtectActivity extends BaseActivity implements ToggleButton.OnToggleChanged,
        HttpRequest.ResponseCallback<List<Device>> {
    @ViewInject(R.id.tb_account_protect)
    private ToggleButton toggleButton;
    @ViewInject(R.id.ll_device_info)
    private View deviceInfoView;
    @ViewInject(R.id.ll_common_device)
    private LinearLayout commonDeviceLayout;

    /**
     * Id of the last tapped device row; it is set in renderDevices before the name editor opens
     * and read in onActivityResult, so a rename always targets the most recently tapped row.
     */
    private String selectedDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_protect);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_account_protect);
        setBackTitleRes(R.string.back);

        // 初始化toggleButton状态
        User user = UserManager.getInstance(this).getCurrentUser();
        // The initial switch state comes from the stored user, which is also the value
        // saveProtectCallback rolls back to after a failed save.
        toggleButton.setToggle(user.isProtectOn());

        setDeviceInfoVisible(toggleButton.isToggleOn());

        // 调用查询设备信息的方法
        renameCallback.onSuccess(null);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        toggleButton.setOnToggleChanged(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_account_protect:
                toggleButton.toggle();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                // 4091 is the request code renderDevices passes to openSelectableEdit; the rename
                // starts only if a row was tapped first, and its callback reloads the list so the
                // new name appears.
                case 4091:
                    if (!TextUtils.isEmpty(selectedDeviceId)) {
                        YodooApi.getInstance(this).renameDevice(selectedDeviceId, getEditContent(data),
                                renameCallback);
                    }
                    break;
            }
        }
    }

    @Override
    public void onToggle(View view, boolean toggleState) {
        // The device section follows the switch right away, before the server answers;
        // saveProtectCallback.onFailure restores both the switch and the section if the update
        // fails.
        setDeviceInfoVisible(toggleState);
        YodooApi.getInstance(this).updateProtectOn(toggleState, saveProtectCallback);
    }

    @Override
    public void onSuccess(List<Device> devices) {
        // Receives the queryDevices result; a failed query leaves the current rows unchanged.
        renderDevices(commonDeviceLayout, devices);
    }

    @Override
    public void onFailure(int errorCode, String msg) {
    }

    private HttpRequest.ResponseCallback<String> saveProtectCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String result) {
            User currentUser = UserManager.getInstance(self).getCurrentUser();
            // The saved flag is read from the switch, not from the request, so it stores whatever
            // state the switch shows when the reply arrives.
            currentUser.setProtectOn(toggleButton.isToggleOn());
            // 账号安全开关状态需要存储的三个地方:1.本地，2.application中的currentUser,3.usermap
            // 更新本地的密保状态
            UserDao userDao = new UserDao(self);
            // Deleting by id before saving means saveUser writes this user's row afresh rather
            // than alongside an existing one.
            userDao.deleteUser(currentUser.getId());
            userDao.saveUser(currentUser);

            // 更新内存中的currentUser
            YodooApplication application = YodooApplication.getInstance();
            Map<String, User> userMap = application.getUserMap();
            // The map is keyed by the easemob id, so put overwrites this user's existing entry
            // before the map and current user are handed back to the application.
            userMap.put(currentUser.getEasemobId(), currentUser);
            application.setUserMap(userMap);
            application.setCurrentUser(currentUser);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // On failure the switch and section return to the flag still held by UserManager; the
            // success path above is the only code in this screen that changes that flag.
            boolean savedState = UserManager.getInstance(self).getCurrentUser().isProtectOn();
            toggleButton.setToggle(savedState);
            setDeviceInfoVisible(savedState);
        }
    };

    private HttpRequest.ResponseCallback<String> renameCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String result) {
            YodooApi.getInstance(self).queryDevices(AccountProtectActivity.this);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
        }
    };

    private void setDeviceInfoVisible(boolean shouldShow) {
        deviceInfoView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    private void renderDevices(LinearLayout container, final List<Device> devices) {
        // Clearing first lets each reload, such as the one after a rename, rebuild the list
        // without duplicate rows.
        container.removeAllViews();

        for (final Device device : devices) {
            View itemView = View.inflate(self, R.layout.item_common_device, null);
            TextView phoneModelText = (TextView)itemView.findViewById(R.id.tv_phone_model);
            TextView loginTimeText = (TextView)itemView.findViewById(R.id.tv_login_time);
            TextView phoneNameText = (TextView)itemView.findViewById(R.id.tv_phone_name);
            TextView versionText = (TextView)itemView.findViewById(R.id.tv_version);

            phoneModelText.setText(device.getDeviceName());
            loginTimeText.setText(CommonConfig.shortMinuteFormat
                    .format(Long.valueOf(device.getLoginTime())));
            versionText.setText(device.getSystemVersion());

            // The device in use shows the lable_using text in red in place of its title; every
            // other device shows its own title in grey.
            if (device.isUsing()) {
                phoneNameText.setText(R.string.lable_using);
                phoneNameText.setTextColor(0xffd11d1d);
            } else {
                phoneNameText.setText(device.getDeviceTitle());
                phoneNameText.setTextColor(0xff999999);
            }

            container.addView(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each listener captures its own final device, so the id and the title
                    // pre-filled in the editor belong to the tapped row.
                    selectedDeviceId = device.getId();
                    openSelectableEdit(R.string.lable_modify_device_name, R.string.hint_please_input_device_name,
                            device.getDeviceTitle(), null, true, 4091);
                }
            });
        }
    }
}
