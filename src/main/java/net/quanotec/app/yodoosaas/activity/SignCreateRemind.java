/*
 * Edits one attendance reminder: a time, the weekdays it repeats on and a remark. When the intent
 * bundle carries "remarkTiem", initData fills the picker and the remark and repeat rows from it;
 * otherwise the picker stays at the current time. The remark and repeat rows open child screens
 * whose results return through onActivityResult with request codes 0 and 1, updating remark and
 * weekDays. Saving hands every value back to the caller with result code 2 and finishes.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Calendar;

import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.sign.ui.TimePickerWrapper;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class SignCreateRemind extends BaseActivity {
	@ViewInject(R.id.tv_sign_remark_repeat)
	TextView repeatText;
	@ViewInject(R.id.tv_sign_remark_beizhu)
	TextView remarkText;
	private TimePickerWrapper timePicker;
	private Button saveButton;
	@ViewInject(R.id.sign_remark_repeat)
	RelativeLayout repeatRow;
	@ViewInject(R.id.rl_sign_remark_beizhu)
	RelativeLayout remarkRow;

	/**
	 * initialWeekDays and initialRemark hold what the caller passed; weekDays and remark hold the
	 * current edits that are returned on save.
	 */
	private ArrayList<Integer> weekDays, initialWeekDays;
	private String remark, initialRemark;

	private int normalTextColor;

	private int remindId;

	/**
	 * Returned as "lastNum"; stays -1 unless the caller passed "num".
	 */
	private int lastNum = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_create_remind);

		setTitle(R.string.sign_title_new_remind);
		setBackTitleRes(R.string.sign_cancle);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		saveButton = getRightButton();
		saveButton.setText(R.string.sign_save);
		saveButton.setVisibility(View.VISIBLE);

		View parent = findViewById(R.id.timepicker);
		timePicker = new TimePickerWrapper(parent,
				TimePickerView.Type.HOURS_MINS);
		// The wheels start at the current time; initData overrides hour and minute when an
		// existing time is passed in.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minte = calendar.get(Calendar.MINUTE);
		timePicker.initWheels(year, month, day, hour, minte);
		timePicker.setCyclic(false);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		normalTextColor = getResources().getColor(R.color.word_normal_color);
		Bundle bundle = getIntentBundle();
		// Only an existing reminder carries a time, so without it every field keeps its default.
		if (!TextUtils.isEmpty(bundle.getString("remarkTiem"))) {
			String time = bundle.getString("remarkTiem");
			if (!TextUtils.isEmpty(time)) {
				// The time is expected as hour:minute, e.g. "08:30" sets hour 8 and minute 30.
				String[] timeArray = time.split(":");
				timePicker.setHour(Integer.valueOf(timeArray[0]).intValue());
				timePicker.setMinute(Integer.valueOf(timeArray[1]));
			}

			initialRemark = bundle.getString("beizhu");

			String weekdays = bundle.getString("weeks");
			remindId = bundle.getInt("id");
			lastNum = bundle.getInt("num");
			// The weekday text is parsed back into the list that is later sent to the chooser and
			// returned on save.
			initialWeekDays = (ArrayList<Integer>) SignUtils.parseWeekdays(self,
					weekdays);

			weekDays = initialWeekDays;
			remark = initialRemark;

			// Black text marks a filled value; normalTextColor marks an empty one.
			if (!TextUtils.isEmpty(initialRemark)) {
				remarkText.setText(TextUtils.isEmpty(initialRemark) ? ""
						: initialRemark);
				remarkText.setTextColor(Color.BLACK);
			} else {
				remarkText.setTextColor(normalTextColor);
			}
			repeatText.setText(weekdays);
			// The repeat row turns black unless its text is the not-repeat label.
			if (!getString(R.string.lable_not_repeat).equals(weekdays)) {
				repeatText.setTextColor(Color.BLACK);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 with result 1 comes from the weekday chooser opened by repeatRow.
		if (requestCode == 1 && resultCode == 1) {
			weekDays = data.getIntegerArrayListExtra("weekDays");
			String weekdays = SignUtils
					.weekdaysToText(self, weekDays);
			// An empty selection comes back as the please-choose hint, which is shown as not
			// repeating in the normal color.
			if (weekdays.equals(getString(R.string.hint_please_choose))) {
				repeatText.setText(getString(R.string.lable_not_repeat));
				repeatText.setTextColor(normalTextColor);
			} else {
				repeatText.setText(weekdays);
				repeatText.setTextColor(Color.BLACK);
			}
		}
		// Request 0 with result 0 comes from the remark editor; a null data intent leaves the
		// remark unchanged.
		if (requestCode == 0 && resultCode == 0) {
			if (data != null) {
				remark = data.getExtras().getString("beizhu");
				if (TextUtils.isEmpty(remark)) {
					remarkText.setText("");
					remarkText.setTextColor(normalTextColor);
				} else {
					remarkText.setText(remark);
					remarkText.setTextColor(Color.BLACK);
				}
			}
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null remark is sent as an empty string.
				if (TextUtils.isEmpty(remark)) {
					remark = "";
				}
				String remarkTime = timePicker.getTimeText();
				Intent i = new Intent();
				i.putExtra("remarkTiem", remarkTime);
				i.putExtra("beizhu", remark);
				i.putExtra("lastNum", lastNum);
				i.putExtra("id", remindId);
				i.putIntegerArrayListExtra("weeks", weekDays);
				// The caller receives result code 2 with these extras, including id and lastNum as
				// they were passed in.
				setResult(2, i);
				finish();
			}
		});

		remarkRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current remark text is passed on for editing only when it is non-empty.
				if (!TextUtils.isEmpty(remarkText.getText().toString())) {
					Bundle bundle = new Bundle();
					bundle.putString("beizhu", remarkText.getText().toString());
					openActivity(SignRemarkBeiZhuActiviy.class, bundle, 0);
				} else
					openActivity(SignRemarkBeiZhuActiviy.class, 0);
			}
		});

		repeatRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The current weekday selection goes out as "choice", together with fixed "key"
				// and "isRemark" values.
				bundle.putIntegerArrayList("choice", weekDays);
				bundle.putInt("key", 100);
				bundle.putBoolean("isRemark", true);
				openActivity(SignAddWorkDayActivity.class, bundle, 1);
			}
		});
	}
}
