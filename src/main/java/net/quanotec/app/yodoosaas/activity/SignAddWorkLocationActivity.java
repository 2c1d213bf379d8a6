/*
 * Collects the fields of a new work location and posts them to the server. The place comes back
 * from SignAddLocationMapActivity under request code 1, and the work days come from
 * SignAddWorkDayActivity under requestCode 0. Both results arrive in onActivityResult, which
 * stores them in fields and on the views. Start and end times come from one shared TimePickerView.
 * Its select listener is swapped by whichever row opened it. Save first checks that no row still
 * shows its placeholder. It then makes sure a first location is marked as default, and finally
 * checks the name and the time span before submitWorkLocation sends everything through
 * AttendanceApi.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 添加工作地点界面
 */
public class SignAddWorkLocationActivity extends BaseActivity{
	
	private RelativeLayout workLocationRow;
	private RelativeLayout workDayRow;
	private TextView workDaysText;
	private TextView goWorkTimeText;
	private RelativeLayout offWorkTimeRow;
	private RelativeLayout goWorkTimeRow;
	private TextView offWorkTimeText;
	private TextView workLocationText;
	private RelativeLayout defaultSettingRow;
	private TextView defaultSettingText;
	private Button saveButton;
	private EditText locationNameInput;//工作地点名称的输入框
	
	private TimePickerView timePicker;
	
	/**
	 * Comes from the launch bundle and is passed through unchanged as an argument to
	 * addWorkLocation.
	 */
	private String settingId;
	
	/**
	 * Request code for the work-day screen; the map screen uses the literal 1. onActivityResult
	 * tells the two results apart by these values.
	 */
	protected int requestCode = 0;
	
	// 地点
	private String location;
	private String locationTitle;
	private double longitude;
	private double latitude;
	
	// 选择的星期，默认为空
	private ArrayList<Integer> selectedWeekDays = null;
	
	/**
	 * 24-hour hours and minutes, so a picked time of 9:05 pm is written as "21:05". The time check
	 * and the server call both get this text.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Replaced in initListener by the bundle's "isFirst" value. Bundle.getBoolean gives false when
	 * the key is missing.
	 */
	private boolean isFirst = true;
	/**
	 * Sent to the server as the default flag. When isFirst is true, save will not submit until
	 * this is true.
	 */
	private boolean isDefaultLocation = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_add_work_location);
    }
    /**
     * 初始化UI数据
     */
    @Override
    public void initData(Bundle savedInstanceState) {
    	// 初始化标题
    	setTitle(R.string.sign_title_add_work_location);
         // 右标题
    	saveButton = getRightButton();
    	saveButton.setText(R.string.sign_save);
    	saveButton.setVisibility(View.VISIBLE);
        // 左标题
    	setBackTitleRes(R.string.sign_cancle);
        // 设置工作地点
    	workLocationRow = (RelativeLayout) findViewById(R.id.rl_sign_set_work_location);
    	// 工作日
    	workDayRow = (RelativeLayout) findViewById(R.id.rl_work_day);
    	workDaysText = (TextView) findViewById(R.id.tv_work_days);// 工作日
    	goWorkTimeText = (TextView) findViewById(R.id.tv_choise_time);// 上班
    	offWorkTimeRow = (RelativeLayout) findViewById(R.id.rl_out_work_time);
    	// 上班时间
		goWorkTimeRow = (RelativeLayout) findViewById(R.id.rl_add_work_time);
		offWorkTimeText = (TextView) findViewById(R.id.tv_out_work_time);// 下班
		workLocationText = (TextView) findViewById(R.id.tv_work_location_setting);
		defaultSettingRow = (RelativeLayout) findViewById(R.id.rl_dafault_setting);
		defaultSettingText = (TextView) findViewById(R.id.tv_dafault_setting);
		
		locationNameInput = (EditText) findViewById(R.id.et_work_location_name);
    }
    /**
     * 初始化时间选择器和传入的数据
     */
    @Override
    public void initListener(Bundle savedInstanceState) {
    	// 初始化time picker
    	timePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		// This setup is repeated in each time row's click handler, so the values set here only
		// hold until a row is first tapped.
		timePicker.setTime(new Date());
		timePicker.setCyclic(false);
		timePicker.setCancelable(true);
		timePicker.setTitle(getString(R.string.sign_lable_choose_gotowork_time));// 选择上班时间
		
		settingId = getIntentBundle().getString("settingId");
		isFirst = getIntentBundle().getBoolean("isFirst");
      
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	if(requestCode == this.requestCode && intent != null){
    		
    		// 获取第二个页面传递过来的数据,intent为传过来的数据

    		selectedWeekDays =  intent.getIntegerArrayListExtra("weekDays");

    		// 工作日设置显示名称
    		StringBuffer buffer = new StringBuffer();
        	// Joins the names with commas placed only between items. For example, [1, 3, 5] gives
        	// "name1,name3,name5" with no trailing comma.
        	for(int i = 0; i< selectedWeekDays.size(); i++){
        		buffer.append(getWeekDayName(selectedWeekDays.get(i)));
        		if (i < selectedWeekDays.size()-1) { 
        		buffer.append(",");
        		}
        	}
        
        	// The comma-joined names are kept in the view's tag, and submitWorkLocation sends this
        	// tag as the work days. The visible text comes from SignUtils.weekdaysToText instead.
        	workDaysText.setTag(buffer.toString());
        	String dayName  = SignUtils.weekdaysToText(self, selectedWeekDays);
        	// If weekdaysToText returns the "please choose" hint, the hint is shown in the normal
        	// word color and the method returns. Black text marks a chosen value.
        	if(dayName.equals(getString(R.string.hint_please_choose))){
        		workDaysText.setText(dayName);
        		int color = getResources().getColor(R.color.word_normal_color);
        		workDaysText.setTextColor(color);
        		return;
        	}else{
        		workDaysText.setText(dayName);
        		workDaysText.setTextColor(Color.BLACK);
        	}
        
    	}
    	// Location result from the map screen. Missing coordinate extras fall back to 0.0.
    	if (requestCode == 1 && intent != null) {
			location = intent.getStringExtra("location");
			locationTitle = intent.getStringExtra("locationTitle");// locationTitle
			longitude = intent.getDoubleExtra("longitude", 0.0);
			latitude = intent.getDoubleExtra("latitude", 0.0);
			workLocationText.setText(location);
			workLocationText.setTextColor(Color.BLACK);
		}
    	
    }
    /**
     * 获取选中星期的显示
     * @param weekday
     * @return 星期的显示名称
     */
    private String getWeekDayName(int weekday){ 	
    	String[] week = {getString(R.string.sign_lable_Monday),getString(R.string.sign_lable_Tuesday),getString(R.string.sign_lable_Wednesday),
    			getString(R.string.sign_lable_Thursday),getString(R.string.sign_lable_Friday),getString(R.string.sign_lable_Saturday),getString(R.string.sign_lable_Sunday)};  	
    	// Day 1 maps to index 0 and day 7 to index 6. Any weekday outside 1 to 7 throws
    	// ArrayIndexOutOfBoundsException.
    	return week[weekday-1];
    }
    
    private void submitWorkLocation() {
    	// The trimmed name must not be empty, so "   " fails. Then the two HH:mm texts and the
    	// limit 10 go to SignUtils.isWithinHours, and a false result shows the 10-hour toast and
    	// stops.
    	if (!isInputValid()) {
    		showToast(R.string.toast_info_uncomplete);
    		return;
    		}else if (!SignUtils.isWithinHours(goWorkTimeText.getText().toString(), offWorkTimeText.getText().toString(),10)) {
    			// 时间限制10个小时
                showToast(R.string.sign_lable_time_limit_10);
    			return;
			}

    	// Arguments follow this order: name, tagged day names, start, end, address, latitude, then
    	// longitude, setting id and default flag. Latitude comes before longitude here.
    	AttendanceApi.getInstance(this).addWorkLocation("site/saveSignInsSite", locationNameInput.getText().toString()
                , workDaysText.getTag().toString(),
                goWorkTimeText.getText().toString(),
                offWorkTimeText.getText().toString(), location, latitude, longitude, settingId, isDefaultLocation, submitCallback);
        
    }
    
    /**
     * On success it toasts and closes the screen. On failure it only logs the code and message, so
     * the form stays open with its inputs.
     */
    private HttpRequest.ResponseCallback<String> submitCallback = new HttpRequest.ResponseCallback<String>() {

		@Override
		public void onSuccess(String results) {
			showToast(getString(R.string.sign_lable_submit_successfully));
			finish();
		}

		@Override
		public void onFailure(int code, String msg) {
			Log.i("jdoe", code+msg);
			
		}
	};
    /**
     * 初始化Events
     */
	@Override
	public void initEvents(Bundle savedInstanceState) {
		
		// 是否设置为默认工作场所
		defaultSettingRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel normally stores "false". When isFirst is true, it also opens the default
				// dialog, whose only button stores true again, so a first location ends up as
				// default once that dialog is confirmed.
				final IOSDialog dialog = new IOSDialog(SignAddWorkLocationActivity.this);
				dialog.setMessage(getString(R.string.sign_lable_set_current_location_to_working_place));
				dialog.setNegativeButton(getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (isFirst) {
							// 显示默认弹出框
							showDefaultSettingDialog();
							dialog.dismiss();
						}
						defaultSettingText.setText(getString(R.string.btn_false));
						isDefaultLocation = false;
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.btn_sure),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						defaultSettingText.setText(getString(R.string.btn_yes));
						isDefaultLocation = true;
						dialog.dismiss();
					}
				}).show();
			}
		});
		
		// 保存按钮
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order: location, days, start time, end time. The first row
				// still showing its placeholder decides the toast. For a first location that is
				// not default, the default dialog is shown and nothing is sent.
				if (workLocationText.getText().equals(getString(R.string.hint_unsetting))) {
					showToast(getString(R.string.sign_lable_not_set_working_location));
					return;
				}else if (workDaysText.getText().equals(getString(R.string.label_plase_select))) {
					showToast(getString(R.string.sign_lable_not_set_working_days));
					return;
				}else if (goWorkTimeText.getText().equals(getString(R.string.hint_unsetting))) {
					showToast(getString(R.string.sign_lable_not_set_gotowork_time));
					return;
				}else if (offWorkTimeText.getText().equals(getString(R.string.hint_unsetting))) {
					showToast(getString(R.string.sign_lable_not_set_offwork_time));
					return;
				}else if (isFirst && !isDefaultLocation) {
					showDefaultSettingDialog();
					return;
				}else {
					submitWorkLocation();
				}
			}
		});
		
		// 工作地点
		workLocationRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1 matches the location branch in onActivityResult.
				openActivity(SignAddLocationMapActivity.class, 1);
				
			}
		});
		
		// 工作日
		workDayRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passes the current selection, possibly null, so the day screen opens with those
				// days ticked.
				bundle.putIntegerArrayList("choice", selectedWeekDays);
				openActivity(SignAddWorkDayActivity.class, bundle, requestCode);
			}
		});
		
		// 上班时间
		goWorkTimeRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared picker is reset to the current time and given a new listener on every
				// open, so the picked time goes to the row that opened it.
				timePicker.setTime(new Date());
				timePicker.setCyclic(false);
				timePicker.setCancelable(true);
				timePicker.setTitle(getString(R.string.sign_lable_choose_gotowork_time));// 选择上班时间
				timePicker.show();
				timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					
					@Override
					public void onTimeSelect(Date date) {
						String dateString = timeFormat.format(date);
						goWorkTimeText.setText(dateString);
						goWorkTimeText.setTextColor(Color.BLACK);
					}
				});
			}
		});
		
		// 下班时间
		offWorkTimeRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timePicker.setTime(new Date());
				timePicker.setCyclic(false);
				timePicker.setCancelable(true);
				timePicker.setTitle(getString(R.string.sign_lable_choose_offwork_time));// "选择下班时间"
				timePicker.show();
				timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					
					@Override
					public void onTimeSelect(Date date) {
						String dateString = timeFormat.format(date);
						offWorkTimeText.setText(dateString);
						offWorkTimeText.setTextColor(Color.BLACK);
					}
				});
				
			}
		});
		
	}
	
	/**
	 * 是否设置为默认工作地点的弹出窗口
	 */
	private void showDefaultSettingDialog() {
		final IOSDialog dialog = new IOSDialog(SignAddWorkLocationActivity.this);
		dialog.setMessage(getString(R.string.sign_lable_set_current_location_to_working_place_tips));
		dialog.setTitle(getString(R.string.sign_lable_set_default_working_place));
		
		dialog.setPositiveButton(getString(R.string.i_know),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				defaultSettingText.setText(getString(R.string.btn_true));
				isDefaultLocation = true;
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	private boolean isInputValid() {
    	return !TextUtils.isEmpty(getTrimmedText(locationNameInput));
    }
}
