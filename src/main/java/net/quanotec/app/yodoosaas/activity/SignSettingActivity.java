/*
 * Lets an admin view and edit the organisation's attendance settings and save them back to the
 * server. Loading goes through AttendanceApi into orgConfigurationCallback, which fills the scope
 * labels, the fine-tuning toggle and the check-person label and stores settingId and the two
 * work-time offsets. The user changes values through two SelectListCenterMenu pop-ups, the toggle,
 * and child activities for work location, work time and colleague selection; the time and
 * colleague results come back through onActivityResult. saveSetting reads the numbers back out of
 * the label text and sends them with userIdList and the stored fields. initData must run before
 * initEvents, because initEvents attaches listeners to the save button and menus that initData
 * creates.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.OrgConfiguration;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.sign.ui.SelectListCenterMenu;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 考勤设置页面
 *
 */
public class SignSettingActivity extends BaseActivity {

    /**
     * 工作地点栏
     */
    @ViewInject(R.id.rl_sign_work_time_location)
    private RelativeLayout workLocationLayout;
    /**
     * 工作时间栏
     */
    @ViewInject(R.id.rl_sign_work_time_setting)
    private RelativeLayout workTimeSettingLayout;
    /**
     * 考勤范围数值
     */
    @ViewInject(R.id.tv_sign_attendanceScope)
    private TextView attendanceScopeText;
    /**
     * 是否允许自行设置考勤范围
     */
    @ViewInject(R.id.tb_allow_sign_set_location)
    private ToggleButton allowSetLocationToggle;
    /**
     * 微调范围数值
     */
    @ViewInject(R.id.tv_sign_fineTuningScope)
    private TextView fineTuningScopeText;
    /**
     * 考勤负责人
     */
    @ViewInject(R.id.tv_set_check_man)
    private TextView checkManText;
    /**
     * 打卡范围栏
     */
    @ViewInject(R.id.rl_sign_punch_card_scope)
    private RelativeLayout punchCardScopeLayout;
    /**
     * 允许打卡范围栏
     */
    @ViewInject(R.id.rl_sign_allow_scope)
    private RelativeLayout allowScopeLayout;
    /**
     * 查看签到记录栏
     */
    @ViewInject(R.id.rl_sign_watch_signed_people)
    private RelativeLayout watchSignedPeopleLayout;
    /**
     * 签到排除人员栏
     */
    @ViewInject(R.id.rl_sign_remark)
    private RelativeLayout remarkLayout;
    /**
     * 右上保存按钮
     */
    private Button saveButton;
    /**
     * 考勤范围弹出菜单
     */
    private SelectListCenterMenu attendanceScopeMenu;
    /**
     * 微调范围弹出菜单
     */
    private SelectListCenterMenu fineTuningScopeMenu;
    /**
     * 设置ID
     */
    private String settingId;
    /**
     * 跳转选择同事返回code
     */
    private int chooseColleaguesRequestCode = 3;
    /**
     * 保存好的用户
     */
    private List<Map<String, Integer>> userIdList = new ArrayList<Map<String, Integer>>();
    /**
     * Selected user IDs from the colleague picker, each wrapped in brackets and joined by commas:
     * IDs 12 and 34 give "[12],[34]"; being static, the value is shared by every instance of this
     * page.
     */
    private static String arrs = "";
    /**
     * One "chat"+id string per admin ID from the intent, built in buildChatLists; it is also read
     * when opening the colleague picker.
     */
    private List<String> adminChatIds;
    private ArrayList<Integer> allCheckedIds;
    private ArrayList<Integer> adminIds;
    /**
     * Chat IDs of checked users with the admins removed, passed to the picker as "oldmembers" and
     * replaced by the picker's "newmembers" result.
     */
    private String[] members;
    private ArrayList<String> nicknames;
    /**
     * Colour given to a scope label once the user picks a value from its menu.
     */
    private int selectedColor;
    /**
     * Set in initListener; loadOrgConfiguration and saveSetting both need it, so neither may run
     * before that.
     */
    private AttendanceApi apiRequester;
    /**
     * 获取考勤配置回调
     */
    private HttpRequest.ResponseCallback<OrgConfiguration> orgConfigurationCallback = new HttpRequest.ResponseCallback<OrgConfiguration>() {
        @Override
        public void onSuccess(OrgConfiguration result) {
            // Both scope values get the metre suffix appended here, and saveSetting later cuts the
            // text at the last occurrence of that suffix, so the labels must keep it.
            String attendanceScope = result.getAttendanceScope() + getString(R.string.sign_lable_metre);
            int fineTuning = result.getFineTuning();
            String fineTuningScope = result.getFineTuningScope() + getString(R.string.sign_lable_metre);
            String nominator = result.getNominator();

            // Both the work-location click and the save request depend on settingId, which stays
            // null until this callback succeeds.
            settingId = result.getId();
            goWorkAheadTime = result.goWorkAheadTime;
            offWorkLaterTime = result.offWorkLaterTime;
            if ("".equals(attendanceScope)) {
                attendanceScopeText.setText(getString(R.string.sign_lable_default_metre));
            } else {
                attendanceScopeText.setText(attendanceScope);
            }
            // Only 1 counts as "allowed"; any other value turns the toggle off and makes the
            // fine-tuning row unclickable. saveSetting writes 1 or 2 back.
            if (fineTuning == 1) {
                allowSetLocationToggle.toggleOn();
                allowScopeLayout.setClickable(true);
                allowScopeLayout.setFocusable(true);
            } else {
                allowSetLocationToggle.toggleOff();
                allowScopeLayout.setClickable(false);
                allowScopeLayout.setFocusable(false);
            }

            if (nominator == null) {
                checkManText.setText(getString(R.string.hint_please_choose));
            }
            if ("".equals(fineTuningScope)) {
                fineTuningScopeText.setText(getString(R.string.sign_lable_one_metre));
            } else {
                fineTuningScopeText.setText(fineTuningScope);
            }
            // Whatever was set on this label above is replaced here by the names SignUtils builds
            // from the user state.
            checkManText.setText(SignUtils.getSignUserNames(result.getUserState(), self));

        }

        @Override
        public void onFailure(int errorNo, String errorMsg) {
            // On failure only a log line is written; the labels keep their layout defaults and
            // settingId stays null.
            Log.i("dev", "getOrgConfiguration:"+errorNo + errorMsg);
        }
    };

    /**
     * 修改考勤设置回调
     */
    private HttpRequest.ResponseCallback<String> modificationCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String result) {
            // Success requires the response string to equal the success resource text exactly; any
            // other string is treated as a failed save.
            if (result.equals(getString(R.string.quanotec_successful))) {
                showToast(R.string.save_success);
                // The Handler is bound to the calling thread's Looper, and finish runs 1000 ms
                // later, so the success toast appears while the page is still open.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            } else{
                showToast(R.string.save_fail);
            }
        }

        @Override
        public void onFailure(int errorNo, String errorMsg) {
            showToast(R.string.save_fail);
            Log.i("dev", "getModificationSignSetting:"+ errorNo + errorMsg);
        }
    };

    /**
     * Filled from the loaded configuration, replaced by the time-setting result (request 1, result
     * 1), and sent unchanged on save.
     */
    private int goWorkAheadTime;
    private int offWorkLaterTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_setting);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.sign_title_sign_setting);
        setBackTitleRes(R.string.sign_btn_back);
        // The base class supplies the right-hand button; initEvents attaches the save listener to
        // it, so this assignment has to happen first.
        saveButton = getRightButton();
        saveButton.setText(R.string.sign_save);
        saveButton.setVisibility(View.VISIBLE);
        // The menus are created here, receive their items in initListener and their selection
        // listeners in initEvents.
        attendanceScopeMenu = new SelectListCenterMenu(self);
        fineTuningScopeMenu = new SelectListCenterMenu(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The configuration request is asynchronous; the labels are filled only when
        // orgConfigurationCallback is invoked.
        apiRequester = AttendanceApi.getInstance(this);
        loadOrgConfiguration();
        // Either extra may be absent, giving null; buildChatLists handles null and empty lists.
        adminIds = getIntentBundle().getIntegerArrayList("admin_ids");
        allCheckedIds = getIntentBundle().getIntegerArrayList("all_checked_ids");
        buildChatLists();
        attendanceScopeMenu.setItemsFromResource(R.array.sign_card_round);
        fineTuningScopeMenu.setItemsFromResource(R.array.sign_card_round);

        selectedColor = getResources().getColor(R.color.item_have_select);
    }

    /**
     * Builds adminChatIds from the admin IDs and sets members to the checked users' chat IDs minus
     * the admins. For admin ID 7 the admin entry is "chat7", and removeAll drops only entries of
     * the checked list whose string matches that exactly.
     */
    private void buildChatLists() {
        UserManager manager = UserManager.getInstance(self);
        List<String> all = new ArrayList<>();
        adminChatIds = new ArrayList<>();
        // With null or empty extras the lists stay empty and members becomes a zero-length array,
        // not null.
        if (allCheckedIds != null && allCheckedIds.size() > 0) {
            for (int i = 0; i < allCheckedIds.size(); i++) {
                all.add(manager.buildChatId(allCheckedIds.get(i)));
            }
        }
        if (adminIds != null && adminIds.size() > 0) {
            for (int i = 0; i < adminIds.size(); i++) {
                String id = "chat";
                id += adminIds.get(i);
                adminChatIds.add(id);
            }
        }
        all.removeAll(adminChatIds);
        members = all.toArray(new String[0]);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        /**
         * 点击是否允许自行设置考勤范围按钮
         */
        allowSetLocationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is flipped by hand here, and the fine-tuning row's clickable and
                // focusable flags follow its new state.
                if (allowSetLocationToggle.isToggleOn()) {
                    allowSetLocationToggle.toggleOff();
                    allowScopeLayout.setClickable(false);
                    allowScopeLayout.setFocusable(false);
                } else {
                    allowSetLocationToggle.toggleOn();
                    allowScopeLayout.setClickable(true);
                    allowScopeLayout.setFocusable(true);
                }
            }
        });
        /**
         * 点击工作地点栏
         */
        workLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty settingId the configuration is requested again instead of opening
                // the location page.
                if ("".equals(settingId)) {
                    loadOrgConfiguration();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("settingId", settingId);
                    openActivity(SignWorkLocationActivity.class, bundle);
                }
            }
        });
        /**
         * 点击工作时间设置栏
         */
        workTimeSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdmin", true);
                bundle.putInt("goWorkAheadTime", goWorkAheadTime);
                bundle.putInt("offWorkLaterTime", offWorkLaterTime);
                // Request code 1; onActivityResult reads the two offsets back only when the result
                // code is also 1.
                openActivity(SignAttendanceTimeSettingActivity.class, bundle, 1);

            }
        });
        /**
         * 点击右上保存按钮，保存设置
         */
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is attempted only when SignUtils reports a network; otherwise a toast is
                // shown and nothing is sent.
                if (SignUtils.isNetworkAvailable(SignSettingActivity.this)) {
                    saveSetting();
                } else {
                    showToast(R.string.sign_toast_int_fail);
                }
            }
        });
        /**
         * 点击打卡范围栏
         */
        punchCardScopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendanceScopeMenu.show();

            }
        });
        /**
         * 点击允许打卡范围栏
         */
        allowScopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fineTuningScopeMenu.show();

            }
        });

        /**
         * 对考勤范围栏中的数据进行点击事件设置
         */
        attendanceScopeMenu.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {
            @Override
            public void onSelect(SelectListCenterMenu menu, int position) {
                // The chosen item's text goes straight into the label, which saveSetting later
                // parses, so the menu items must end with the metre suffix.
                String item = menu.getItem2(position);
                attendanceScopeText.setText(item);
                attendanceScopeText.setTextColor(selectedColor);
                attendanceScopeMenu.dismiss();
            }
        });

        /**
         * 对微调范围栏中的数据进行点击事件设置
         */
        fineTuningScopeMenu.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {
            @Override
            public void onSelect(SelectListCenterMenu menu, int position) {
                String item = menu.getItem2(position);
                fineTuningScopeText.setText(item);
                fineTuningScopeText.setTextColor(selectedColor);
                fineTuningScopeMenu.dismiss();
            }
        });

        /**
         * 点击查看签到记录栏
         */
        watchSignedPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SignRemarkActivity.class);
            }
        });

        /**
         * 点击签到排除人员
         */
        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                // The value left under "signOutSide" is the admin chat IDs with the current user
                // removed; members goes as "oldmembers", and the request code is 3 so
                // onActivityResult can recognise the reply.
                String[] admins = adminChatIds.toArray(new String[0]);
                b.putStringArray("signOutSide", admins);
                String[] others = SignUtils.excludeCurrentUser(adminChatIds.toArray(new String[0]), self);
                b.putStringArray("signOutSide", others);
                b.putStringArray("oldmembers", members);
                openActivity(ChooseColleaguesActivity.class, b, chooseColleaguesRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent skips both branches, so a picker closed without data keeps the earlier
        // members and userIdList.
        if (data != null) {
            if (requestCode == chooseColleaguesRequestCode && resultCode == Activity.RESULT_OK) {
                members = data.getStringArrayExtra("newmembers");
                // userIdList is cleared so that a save sends only the new selection; an empty
                // selection clears the label and leaves the list empty.
                userIdList.clear();
                if (members == null || members.length == 0) {
                    checkManText.setText("");
                    return;
                }
                List<String> arrayList = new ArrayList<String>(Arrays.asList(members));
                String[] chatIds = new String[arrayList.size()];
                for (int i = 0; i < chatIds.length; i++) {
                    chatIds[i] = arrayList.get(i);

                    //获取签到范围成员的ID用于后台保存提交
                    Map<String, Integer> hashMap = new HashMap<String, Integer>();
                    // The user ID is everything after the first four characters: "chat42" gives
                    // 42. A remainder that is not a decimal integer makes parseInt throw
                    // NumberFormatException.
                    hashMap.put("userId", Integer.parseInt(chatIds[i].substring(4, chatIds[i].length())));
                    userIdList.add(hashMap);
                }
                ArrayList<String> newUserIds = new ArrayList<String>();

                for (String chatId : chatIds) {
                    // Here IDs of four characters or fewer are skipped rather than parsed.
                    if (chatId.length() > 4) {
                        newUserIds.add(chatId.substring(4, chatId.length()));
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (String userId : newUserIds) {
                    sb.append("[" + userId + "]").append(",");
                }
                if (sb.length() > 0) {
                    // Drops the trailing comma: "[12],[34]," becomes "[12],[34]"; with no IDs,
                    // arrs keeps its previous value.
                    arrs = sb.substring(0, sb.lastIndexOf(","));
                }
                StringBuilder sb2 = new StringBuilder();
                nicknames = new ArrayList<String>();
                User mUser = UserManager.getInstance(getApplicationContext()).getCurrentUser();
                for (int i = 0; i < chatIds.length; i++) {
                    User user = UserManager.getInstance(this).getUser(chatIds[i]);
                    // The current user is left out of both the displayed names and nicknames.
                    if (chatIds[i].equals(mUser.getEasemobId())) {
                        continue;
                    }
                    //最多取3个名字显示
                    if (i < 3) {
                        // Names are added to the label text only for the first three positions of
                        // chatIds, while nicknames collects every selected user except the current
                        // one.
                        sb2.append(user.getNickname()).append(",");
                    }
                    nicknames.add(user.getNickname());
                    Log.i("test", user.getNickname());

                }
                //判断数据大于3个时的情况
                if (nicknames.size() > 3) {
                    //取出的名字过长时加省略号显示
                    if (sb2.length() > 10) {
                        sb2.substring(0, 7);
                        // When the joined names exceed 10 characters, the label is the joined
                        // text, including its trailing comma, followed by "...", the "etc" label,
                        // the full selection count and the person label; that count includes the
                        // current user.
                        sb2.append("...").append(getString(R.string.lable_etc)).append(arrayList.size()).append(getString(R.string.lable_person));
                        checkManText.setText(sb2.toString());
                    } else {
                        // Short case: the trailing comma is cut and the count is appended. For
                        // example "A,B,C," with four selected becomes "A,B,C" followed by the
                        // "etc" label, "4" and the person label.
                        String sb2Sub = sb2.toString().subSequence(0, sb2.lastIndexOf(",")) + getString(R.string.lable_etc) + arrayList.size() + getString(R.string.lable_person);
                        checkManText.setText(sb2Sub);
                    }
                    checkManText.setTextColor(Color.BLACK);

                } else {
                    // If only the current user was selected, sb2 is empty and the label is left
                    // blank.
                    checkManText.setText(sb2.length() > 0 ? sb2.toString().subSequence(0, sb2.lastIndexOf(",")) : "");
                    checkManText.setTextColor(Color.BLACK);
                }
            }
            // The time page reports with result code 1, not RESULT_OK, and missing extras fall
            // back to 0.
            if (requestCode == 1 && resultCode == 1 && data != null) {
                goWorkAheadTime = data.getIntExtra("goWorkAheadTime", 0);
                offWorkLaterTime = data.getIntExtra("offWorkLaterTime", 0);
            }

        }
    }

    /**
     * 获取考勤数据信息
     */
    private void loadOrgConfiguration() {
        // The server path selects the query; the answer is delivered to orgConfigurationCallback.
        apiRequester.getOrgConfiguration("orgSetting/queryOrgSetting", orgConfigurationCallback);
    }

    /**
     * 保存设置
     */
    private void saveSetting() {
        // Keeps the text before the last metre suffix, so a label of "300" plus the suffix sends
        // "300". If the suffix is missing, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String attendanceScope = attendanceScopeText.getText().toString().substring(0, attendanceScopeText.getText().toString().lastIndexOf(getString(R.string.sign_lable_metre)));
        // The toggle maps to 1 when on and 2 when off; loading treats only 1 as on.
        int fineTuning = 0;
        if (allowSetLocationToggle.isToggleOn()) {
            fineTuning = 1;
        } else {
            fineTuning = 2;
        }
        String fineTuningScope = fineTuningScopeText.getText().toString().substring(0, fineTuningScopeText.getText().toString().lastIndexOf(getString(R.string.sign_lable_metre)));
        // userIdList is empty unless the colleague picker returned members; otherwise it holds one
        // {"userId": id} map per selected chat ID, the current user included.
        apiRequester.updateAttendanceSetting("orgSetting/updateSetting",
                settingId, attendanceScope,
                fineTuning, fineTuningScope,
                goWorkAheadTime, offWorkLaterTime,
                userIdList,
                modificationCallback);
    }
}
