/*
 * Edits one saved attendance check-in site passed in through the "WorkLocationAndTime" intent
 * extra. initListener copies the site's coordinates, address, working days, times and default flag
 * into fields and onto the injected views, and initEvents wires the pickers and dialogs that
 * change those views. Working days and the map location come back through onActivityResult, told
 * apart by request codes 0 and 1. Save validates the form and sends an update, and delete sends a
 * delete unless the site is the default one. Setting the current site chains an update and a
 * second request through defaultCallback, and request values are read from view text and tags.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.yodoo.fkb.brcc.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.WorkLocationAndTime;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

public class SignCheckWorkLocationActivity extends BaseActivity {

    /**
     * The site being edited. Its id keys every update and delete request, and its isDefault value
     * guards both delete and save.
     */
    private WorkLocationAndTime workLocation;
    private AttendanceApi apiClient;
    /**
     * address is the text sent with updates. It starts from the site and is replaced by the map
     * result, as are the coordinates on the next line.
     */
    private String address,title,workingDays;
    private double longitude,latitude;
    /**
     * Weekday numbers, 1 for Monday through 7 for Sunday as mapped in onActivityResult. They are
     * parsed from the site's working-day string and replaced by the day picker's result.
     */
    private List<Integer> weekDays;
    /**
     * Copied from isDefault. A value of 1 shows the true label in the default row, and any other
     * value shows the false label.
     */
    private int defaultFlag;    //是否为默认打卡点
    private ArrayList<Integer> choiceDays = null;
    /**
     * Posts the delayed finish after a successful delete. It is created in initListener and bound
     * to the thread that runs it.
     */
    private Handler handler;

    /**
     * Request code for the working-day picker. Its value 0 must stay different from 1, which
     * onActivityResult uses for the map picker.
     */
    protected int workDayRequestCode = 0;
    private Button saveButton;
    /**
     * Colour for values that have been set, read once from resources in initListener.
     */
    private int selectedColor;
    private TimePickerView timePicker;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Reused across day-picker results. It gathers "name," pieces and is cleared with setLength(0)
     * after each use, so any leftovers would prefix the next label.
     */
    private StringBuilder dayNamesBuilder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_check_work_location);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        setBackTitleRes(R.string.sign_btn_back);
        // The base class's right-hand button becomes Save; its click listener is attached in
        // initEvents.
        saveButton = getRightButton();
        saveButton.setText(R.string.sign_save);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

        // Everything below reads the intent extra. If "WorkLocationAndTime" is missing,
        // workLocation is null and the first getter throws.
        apiClient = AttendanceApi.getInstance(this);
        handler = new Handler();
        selectedColor = getResources().getColor(R.color.item_have_select);
        workLocation = getIntent().getParcelableExtra("WorkLocationAndTime");
        longitude = Double.valueOf(workLocation.getLongitude());
        latitude = Double.valueOf(workLocation.getLatitude());
        address = workLocation.getAddress();
        title = workLocation.getTitle();
        workingDays = workLocation.getWorkingDays();
        // weekDays is filled from the site's raw working-day string. workDaysLayout later passes
        // this list to the picker as its starting selection.
        weekDays = SignUtils.parseWeekdays(self,workingDays);
        defaultFlag = workLocation.isDefault;

        //设置标题，如果长度不小于4，则只显示前4个字符
        if (workLocation.getTitle().length() < 4)
            setTitle(workLocation.getTitle());
        else setTitle(workLocation.getTitle().substring(0,4)+"...");
        // The full name goes into the editable field even when the title bar is cut short. For
        // example, "Head Office" shows "Head..." as the title but stays whole here.
        locationNameEdit.setText(workLocation.getTitle());
        locationText.setText(workLocation.getAddress());
        locationText.setTextColor(selectedColor);

        workDaysText.setText(SignUtils.weekdaysToText(self,weekDays));
        // The tag, not the displayed text, holds the working-day value that the update sends. It
        // starts as the site's raw string, and onActivityResult replaces it.
        workDaysText.setTag(workLocation.getWorkingDays());
        workDaysText.setTextColor(selectedColor);
        gotoWorkText.setText(workLocation.getGotoWork());
        gotoWorkText.setTextColor(selectedColor);
        offWorkText.setText(workLocation.getAfterWork());
        offWorkText.setTextColor(selectedColor);
        defaultSettingText.setText(defaultFlag == 1 ? getString(R.string.btn_true) : getString(R.string.btn_false));
    }

    /**
     * After a successful update from save() the screen closes without setting a result. On failure
     * it stays open so the user can retry.
     */
    private final HttpRequest.ResponseCallback<String> updateCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String content) {
            showToast(getString(R.string.sign_toast_update_success));
            finish();
        }

        @Override
        public void onFailure(int errorNo, String message) {
            showToast(R.string.save_fail);
        }
    };

    //保存新的位置
    private void save() {
        // Checks run in this order, and the first failure shows its toast and stops: an empty
        // name, then a failed SignUtils.isWithinHours check with limit 10, then an off-work time
        // still showing the unset hint.
        if(!isNameEntered()){
            showToast(R.string.toast_info_uncomplete);
            return;
        }
        if(! SignUtils.isWithinHours(gotoWorkText.getText().toString(),offWorkText.getText().toString(),10)){
            showToast(R.string.sign_lable_time_limit_10);
            return;
        }
        if(getString(R.string.hint_unsetting).equals(offWorkText.getText().toString())){
            showToast(R.string.sign_without_set_out_work_time);
            return;
        }
        //得到位置名称，位置经纬度，上下班日期，上下班时间，默认位置标识
        String name = getTrimmedText(locationNameEdit).toString();
        // Sent as it stands from the tag; onActivityResult shows the forms the tag can take.
        String workingDays = workDaysText.getTag().toString();
        String afterWorkTime = offWorkText.getText().toString();
        String gotoWorkTime = gotoWorkText.getText().toString();
        // The default flag is derived from the row's label. It is true only when the row shows
        // exactly the btn_true string.
        boolean isDefault = getString(R.string.btn_true).equals(defaultSettingText.getText());
        // Uses the site's own id, so the server record is updated in place. Address and
        // coordinates come from the fields, not from the views.
        apiClient.updateWorkLocation("site/updateSignInsSite",workLocation.getId(),name,
                workingDays,gotoWorkTime,afterWorkTime,address,latitude,longitude,isDefault,updateCallback);
    }

    private final HttpRequest.ResponseCallback<String> deleteCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String content) {

            // The request can succeed at the transport level while the delete itself fails; only a
            // body equal to the quanotec_successful string counts as deleted.
            if (content.equals(getString(R.string.quanotec_successful))) {
                // Result code 3, with the deleted site under "delWat", tells the calling screen
                // which entry to drop.
                Intent intent = new Intent();
                intent.putExtra("delWat", workLocation);
                setResult(3, intent);
                // finish runs 500 ms after this post, so the success toast below appears while the
                // screen is still open.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);

                showToast(R.string.fkb_sign_in_DEL_SUCCESS);
            } else
                showToast(R.string.fkb_sign_in_DEL_FAIL);
        }

        @Override
        public void onFailure(int errorNo, String message) {
            // A transport failure gets the same toast as a body the server did not mark
            // successful.
            showToast(R.string.fkb_sign_in_DEL_FAIL);
        }
    };

    //删除打卡位置
    private void deleteSite(){
        // Reached only after the confirm dialog, and only for sites that are not the default.
        apiClient.disableSite("site/deleteSignInsSite", workLocation.getId(), deleteCallback);
    }

    /**
     * Ends the set-current chain. On failure, the error number and message go to the base class's
     * showToast overload.
     */
    private final HttpRequest.ResponseCallback<String> saveCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String content) {
            showToast(R.string.fkb_sign_in_SAVE_SUCCESS);
            finish();
        }

        @Override
        public void onFailure(int errorNo, String message) {
            showToast(errorNo, new Object[]{message});
        }
    };

    //保存用户位置
    private void saveUserSite() {
        // Sends the site id to "signin/saveUserSite" through apiClient.deleteSite. It runs only
        // after defaultCallback sees the preceding update succeed.
        apiClient.deleteSite("signin/saveUserSite",
                workLocation.getId(), saveCallback);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Cancel writes the false label and confirm writes the true label into the default row,
        // which save() later reads.
        defaultSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final IOSDialog dialog = new IOSDialog(SignCheckWorkLocationActivity.this);
                dialog.setTitle(R.string.fkb_sign_in_set_current_work_location);
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        defaultSettingText.setText(R.string.btn_false);
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.sign_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        defaultSettingText.setText(R.string.btn_true);
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A site that is already default is forced back to true before saving, so
                // cancelling the default dialog cannot unset it.
                if (workLocation.isDefault == 1 )
                    defaultSettingText.setText(R.string.btn_true);
                save();
            }
        });
        defaultSettingButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showDefaultDialog(SignCheckWorkLocationActivity.this);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {    //删除工作位置

            @Override
            public void onClick(View v) {

                final IOSDialog dialog = new IOSDialog(self);
                dialog.setTitle(R.string.sign_del_work_location);
                dialog.show();
                dialog.setNegativeButton(getString(R.string.quanotec_lable_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.setPositiveButton(getString(R.string.quanotec_lable_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dialog.dismiss();
                        // The default site is refused here with a toast, and no request is sent.
                        if(workLocation.isDefault == 1){
                            showToast(getString(R.string.sign_lable_not_delete_default_working_place));
                        }
                        else deleteSite();
                    }
                });
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The map screen starts from the current coordinates and address. Its answer comes
                // back under request code 1.
                bundle.putDouble("longitude", longitude);      //放入经纬度位置信息
                bundle.putDouble("latitude", latitude);
                bundle.putString("address",address);
                Log.i("test","longtitude: "+longitude+"latitude: "+latitude);
                openActivity(SignAddLocationMapActivity.class, bundle, 1); //检查并添加定位位置的activity
            }
        });

        workDaysLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The cast needs weekDays to be an ArrayList; the same list object goes into the
                // bundle.
                choiceDays = (ArrayList<Integer>) weekDays;

                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("choice", choiceDays);
                openActivity(SignAddWorkDayActivity.class, bundle,
                        workDayRequestCode);
            }
        });
        gotoWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each click, starting at the current time, and the
                // chosen time is formatted with timeFormat.
                timePicker = new TimePickerView(SignCheckWorkLocationActivity.this, TimePickerView.Type.HOURS_MINS);
                timePicker.setTime(new Date());
                timePicker.setCyclic(false);
                timePicker.setCancelable(true);
                timePicker.setTitle(getString(R.string.sign_lable_choose_gotowork_time));
                timePicker.show();
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        final String time = timeFormat.format(date);
                        gotoWorkText.setText(time);
                        gotoWorkText.setTextColor(selectedColor);
                    }
                });
            }
        });
        offWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same picker setup as for go-to-work time. The result fills the off-work row that
                // save() checks against the unset hint.
                timePicker = new TimePickerView(SignCheckWorkLocationActivity.this, TimePickerView.Type.HOURS_MINS);
                timePicker.setTime(new Date());
                timePicker.setCyclic(false);
                timePicker.setCancelable(true);
                timePicker.setTitle(getString(R.string.sign_lable_choose_offwork_time));
                timePicker.show();
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        final String time = timeFormat.format(date);
                        offWorkText.setText(time);
                    }
                });
            }
        });
        //确认后保存修改，并设为用户当前的打卡位置
        defaultSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming runs saveCurrentLocation, which validates and updates the site and
                // then, through defaultCallback, saves it as the user's site.
                final IOSDialog dialog = new IOSDialog(self);
                dialog.setTitle(R.string.fkb_sign_in_set_current_location);
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        saveCurrentLocation();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Results without a data intent are ignored, so backing out of a picker leaves the form
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(data != null) {
            // This branch does not check resultCode. Any result with data under request code 0
            // replaces weekDays.
            if (requestCode == workDayRequestCode) {    //选择工作日的结果
                choiceDays = data.getIntegerArrayListExtra("weekDays");
                weekDays = choiceDays;
                // A missing or empty list shows the choose hint but leaves the previous tag in
                // place.
                if (choiceDays == null || choiceDays.size() == 0) {
                    workDaysText.setText(R.string.hint_please_choose);
                }
                else if (choiceDays.equals(SignUtils.allWeekDays)) {    //选择了每天
                    workDaysText.setText(getString(R.string.sign_lable_everydays));
                    workDaysText.setTag(getString(R.string.sign_lable_week_one2_seven));
                    workDaysText.setTextColor(Color.BLACK);
                } else if (choiceDays.equals(SignUtils.workWeekDays)) {  //选择了周一至周五
                    workDaysText.setText(getString(R.string.sign_lable_week_one2_five));
                    workDaysText.setTag(getString(R.string.sign_lable_week_one_two_five));
                    workDaysText.setTextColor(Color.BLACK);
                } else {
                    // For example, [1, 3] builds "Monday,Wednesday," from the resource labels, and
                    // the cut below yields "Monday,Wednesday". A number outside 1..7 leaves
                    // dayName null, and append then adds the text "null".
                    for (int temp : choiceDays) {
                        String dayName = null;
                        switch (temp) {
                            case 1:
                                dayName = getString(R.string.sign_lable_Monday);
                                break;
                            case 2:
                                dayName = getString(R.string.sign_lable_Tuesday);
                                break;
                            case 3:
                                dayName = getString(R.string.sign_lable_Wednesday);
                                break;
                            case 4:
                                dayName = getString(R.string.sign_lable_Thursday);
                                break;
                            case 5:
                                dayName = getString(R.string.sign_lable_Friday);
                                break;
                            case 6:
                                dayName = getString(R.string.sign_lable_Saturday);
                                break;
                            case 7:
                                dayName = getString(R.string.sign_lable_Sunday);
                                break;
                            default:
                                break;
                        }
                        dayNamesBuilder.append(dayName);
                        dayNamesBuilder.append(",");
                    }
                    // Cuts at the last comma to drop the trailing separator. The list is non-empty
                    // here, so at least one comma exists.
                    String setDayText = dayNamesBuilder.toString().substring(0,dayNamesBuilder.toString().lastIndexOf(","));
                    workDaysText.setText(setDayText);
                    // In this case the tag gets the joined display names, the same string as the
                    // visible text.
                    workDaysText.setTag(setDayText);
                    workDaysText.setTextColor(selectedColor);
                    dayNamesBuilder.setLength(0);
                }

            }
            // The map result counts only with result code 1. If a coordinate extra is missing, it
            // becomes 0.
            if (requestCode == 1 && resultCode == 1) {
                address = data.getStringExtra("location");
                // title is updated, but the name field keeps whatever the user typed.
                title = data.getStringExtra("locationTitle");
                longitude = data.getDoubleExtra("longitude", 0);
                latitude = data.getDoubleExtra("latitude", 0);
                locationText.setText(address);
                locationText.setTextColor(selectedColor);
            }
        }
    }

    /**
     * These views are filled by layout id through ViewInject and must be bound before initListener
     * and initEvents use them.
     */
    @ViewInject(R.id.tv_have_setting_work_location)
    TextView locationText;
    @ViewInject(R.id.tv_have_setting_work_days)
    TextView workDaysText;
    @ViewInject(R.id.tv_have_setting_choise_time)
    TextView gotoWorkText;
    @ViewInject(R.id.tv_have_setting_out_work_time)
    TextView offWorkText;
    @ViewInject(R.id.bt_hava_setting_delect)
    Button deleteButton;
    @ViewInject(R.id.rl_sign_set_work_location)
    RelativeLayout locationLayout;
    @ViewInject(R.id.et_work_location_name)
    EditText locationNameEdit;
    @ViewInject(R.id.rl_sign_set_work_day)
    RelativeLayout workDaysLayout;
    @ViewInject(R.id.rl_have_set_add_work_time)
    RelativeLayout gotoWorkLayout;
    @ViewInject(R.id.rl_have_set_out_work_time)
    RelativeLayout offWorkLayout;
    @ViewInject(R.id.rl_dafault_setting)
    RelativeLayout defaultSettingLayout;
    @ViewInject(R.id.tv_dafault_setting)
    TextView defaultSettingText;
    @ViewInject(R.id.bt_default_setting)
    Button defaultSettingButton;

    /**
     * Only a successful update moves on to saveUserSite. A failed one stops the chain with the
     * save-failed toast.
     */
    private final HttpRequest.ResponseCallback<String> defaultCallback = new HttpRequest.ResponseCallback<String>(){

        @Override
        public void onSuccess(String content) {
            saveUserSite();
        }

        @Override
        public void onFailure(int errorNo, String message) {
            showToast(R.string.save_fail);
        }
    };

    //保存当前位置
    private void saveCurrentLocation() {
        // Same checks in the same order as save(), so both paths reject the same incomplete forms.
        if(!isNameEntered()){
            showToast(R.string.toast_info_uncomplete);
            return;
        }
        if(! SignUtils.isWithinHours(gotoWorkText.getText().toString(),offWorkText.getText().toString(),10)){
            showToast(R.string.sign_lable_time_limit_10);
            return;
        }
        if(getString(R.string.hint_unsetting).equals(offWorkText.getText().toString())){
            showToast(R.string.sign_without_set_out_work_time);
            return;
        }

        //得到位置名称，位置经纬度，上下班日期，上下班时间，默认位置标识
        String name = getTrimmedText(locationNameEdit).toString();
        String workingDays = workDaysText.getTag().toString();
        String afterWorkTime = offWorkText.getText().toString();
        String gotoWorkTime = gotoWorkText.getText().toString();
        boolean isDefault = getString(R.string.btn_true).equals(defaultSettingText.getText());
        // Same request as save(), but defaultCallback answers it, so success continues the chain
        // instead of closing the screen.
        apiClient.updateWorkLocation("site/updateSignInsSite", workLocation.getId(), name,
                workingDays, gotoWorkTime, afterWorkTime, address, latitude, longitude,isDefault, defaultCallback);
    }

    /**
     * On confirm the default row is set to true. On cancel the row keeps its current label.
     */
    private void showDefaultDialog(Context context){
        final IOSDialog dialog = new IOSDialog(context);
        dialog.setTitle(R.string.fkb_sign_in_set_current_work_location);
        dialog.setNegativeButton(R.string.sign_cancle, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.sign_sure, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dia, int which) {
                defaultSettingText.setText(R.string.btn_true);
                dialog.dismiss();
            }
        }).show();

    }
    //判断打卡位置名称输入框是否为空
    private boolean isNameEntered() {
        // The text is trimmed first, so a name made only of spaces counts as empty.
        if (!TextUtils.isEmpty(getTrimmedText(locationNameEdit))) {
            return true;
        }
        return false;
    }

}
