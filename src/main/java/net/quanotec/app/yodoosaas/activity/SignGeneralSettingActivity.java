/*
 * Shows a sign-in settings screen, filling its rows from values passed in the intent bundle and
 * opening sub-screens with those values. The attendance and tolerance scopes are shown with a
 * metre label, and the allow flag picks the allow or not-allow text. A centred single-choice menu,
 * whose items come from a resource array, writes the chosen tolerance into the scope text. The
 * check-person row sends admin ids as unconfirmed and the other checked users as confirmed to
 * SignGeneralCheckUser.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.sign.ui.SelectListCenterMenu;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * @Description 签到设置界面
 */
public class SignGeneralSettingActivity extends BaseActivity {
    @ViewInject(R.id.rl_sign_general_remark)
    RelativeLayout remarkLayout;// 跳转到备注
    @ViewInject(R.id.rl_sign_work_time_setting)
    RelativeLayout workTimeLayout;// 跳转到签到时间
    @ViewInject(R.id.tv_attendanceScope)
    TextView attendanceScopeText;// 打卡范围
    @ViewInject(R.id.tv_allow)
    TextView allowText;// 是否允许误差
    @ViewInject(R.id.tv_sign_allow_fineTuningScope)
    TextView fineTuningScopeText;// 允许误差
    @ViewInject(R.id.rl_sign_worklocation_time)
    RelativeLayout workLocationLayout;// 工作地点和时间设置跳转
    @ViewInject(R.id.rl_sign_check_man)
    RelativeLayout checkManLayout;// 确认签到人

    private SelectListCenterMenu cardMenu;// 允许误差范围的选择框
    private String fineTuningScope;// 允许误差范围
    private String attendanceScope;// 有效打卡范围
    private int fineTuning;// 是否允许误差（1 允许，2 不允许）
    private ArrayList<Integer> adminIds;//管理员id集合
    private ArrayList<Integer> allCheckedIds;//选中的Id集合
    private int goWorkAheadTime;//上班提前打卡时间
    private int offWorkLaterTime;//下班打卡时间；
    /**
     * settingId is only forwarded to the work-location screen.
     */
    private String settingId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_general_sertting);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.sign_title_sign_setting);
        setBackTitleRes(R.string.sign_cancle);
        cardMenu = new SelectListCenterMenu(self);
        cardMenu.setItemsFromResource(R.array.sign_card_round);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        fineTuningScope = getIntentBundle().getString("fineTuningScope");
        attendanceScope = getIntentBundle().getString("attendanceScope");
        // getInt yields 0 for a missing key, so neither branch below matches and the allow row
        // keeps its layout state.
        fineTuning = getIntentBundle().getInt("fineTuning");
        // Either list may be null; the check-person handler checks for null before looping.
        adminIds=getIntentBundle().getIntegerArrayList("admin_ids");
        allCheckedIds=getIntentBundle().getIntegerArrayList("all_checked_ids");
        goWorkAheadTime=getIntentBundle().getInt("goWorkAheadTime");
        offWorkLaterTime=getIntentBundle().getInt("offWorkLaterTime");
        settingId=getIntentBundle().getString("settingId");
        if (!TextUtils.isEmpty(attendanceScope)) {
            // If injection left the field null, the view is looked up directly so the text can
            // still be set.
            if(attendanceScopeText==null){
                attendanceScopeText=(TextView)findViewById(R.id.tv_attendanceScope);
            }
            // The value is shown with the metre label appended, so "500" is shown followed by that
            // label.
            attendanceScopeText.setText(attendanceScope + getString(R.string.sign_lable_metre));
            // Once a real value is shown, any drawables set in the layout are removed.
            attendanceScopeText.setCompoundDrawables(null, null, null, null);
            attendanceScopeText.setTextColor(Color.BLACK);
        }
        // A value of 1 shows the allow text, 2 shows not-allow and dims the scope text, and any
        // other value leaves both rows as they are.
        if (fineTuning == 1) {
            allowText.setText(R.string.sign_allow);
            allowText.setTextColor(Color.BLACK);
            fineTuningScopeText.setTextColor(Color.BLACK);
            allowText.setCompoundDrawables(null, null, null, null);
        } else if (fineTuning == 2) {
            allowText.setText(R.string.sign_not_allow);
            allowText.setTextColor(Color.BLACK);
            fineTuningScopeText.setTextColor(Color.parseColor("#cccccc"));
            allowText.setCompoundDrawables(null, null, null, null);
        }
        if(!TextUtils.isEmpty(fineTuningScope)) {
            fineTuningScopeText.setText(fineTuningScope + getString(R.string.sign_lable_metre));
            fineTuningScopeText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // 设置签到时间
        workTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arg = new Bundle();
                // The time screen gets isAdmin false and the two current time offsets.
                arg.putBoolean("isAdmin",false);
                arg.putInt("goWorkAheadTime",goWorkAheadTime);
                arg.putInt("offWorkLaterTime",offWorkLaterTime);
                openActivity(SignAttendanceTimeSettingActivity.class,arg);
            }
        });

        // 单选的列表
        cardMenu.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {
            @Override
            public void onSelect(SelectListCenterMenu selectListMenu, int position) {
                // The text returned by getItem2 is shown directly. The fineTuningScope field is
                // not updated, so it keeps the value from the bundle.
                String sn = selectListMenu.getItem2(position);
                fineTuningScopeText.setText(sn);
                fineTuningScopeText.setTextColor(Color.BLACK);
                cardMenu.dismiss();
            }
        });

        // 跳转到备注
        remarkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opened without a request code, so nothing comes back here.
                Intent intent = new Intent(getApplicationContext(), SignRemarkActivity.class);
                startActivity(intent);
            }
        });
        // 工作时间和工作地点设置跳转
        workLocationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // A fixed string under this key tells the work-location screen which screen opened
                // it.
                bundle.putString("fromSignCeneralSetting","SignCeneralSetting");
                bundle.putString("settingId", settingId);
                bundle.putInt("goWorkAheadTime",goWorkAheadTime);
                bundle.putInt("offWorkLaterTime", offWorkLaterTime);
                openActivity(SignWorkLocationActivity.class, bundle);
            }
        });
        // 确认签到人
        checkManLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager userManager=UserManager.getInstance(self);
                Bundle bundle=new Bundle();
                List<String> delMemebers=new ArrayList<>();
                List<String> checkMen=new ArrayList<>();
                // Each checked id is turned into a chat id by buildChatId, while admin ids get a
                // literal "chat" prefix.
                if(allCheckedIds!=null&&allCheckedIds.size()>0) {
                    for (int i = 0; i < allCheckedIds.size(); i++) {
                        delMemebers.add(userManager.buildChatId(allCheckedIds.get(i)));
                    }
                }
                if(adminIds!=null&&adminIds.size()>0){
                    for (int i = 0; i <adminIds.size(); i++) {
                        checkMen.add("chat"+adminIds.get(i));
                    }
                }
                // removeAll drops every entry equal to an admin chat id. If buildChatId(2) returns
                // "chat2", checked [1, 2, 3] with admins [2] gives unconfirmed ["chat2"] and
                // confirmed holding the ids for 1 and 3.
                delMemebers.removeAll(checkMen);
                String[] delMember=delMemebers.toArray(new String[0]);
                bundle.putStringArray("unconfirm",checkMen.toArray(new String[0]));
                bundle.putStringArray("confirmed",delMember);
                // The checked list minus the admins goes out as "confirmed" and the admins as
                // "unconfirmed", under request code 4085.
                openActivity(SignGeneralCheckUser.class,bundle,4085);
            }
        });
    }

}
