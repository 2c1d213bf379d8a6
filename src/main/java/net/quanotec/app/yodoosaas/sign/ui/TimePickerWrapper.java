/*
 * Fills the five wheels of a date and time picker layout with years, months, days, hours and
 * minutes, and keeps the day wheel's range right for the chosen month and year. initWheels must
 * run before any other method, because it looks the wheels up in the view and stores them.
 * Listeners on the year and month wheels rebuild the day range and pull the day back to the
 * month's last day when it no longer fits. The picker type decides which wheels stay visible and
 * how large their text is. getTimeText reads the hour and minute wheels back as zero-padded text.
 */
package net.quanotec.app.yodoosaas.sign.ui;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.lib.WheelView;
import com.yodoo.fkb.brcc.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public class TimePickerWrapper {

	private View view;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;

	/**
	 * Bounds of the year wheel; a wheel index plus startYear gives the year, so index 34 is 2024.
	 */
	private int startYear = 1990;
	private int endYear = 2100;

	/**
	 * Static and shared by every instance; it is not read anywhere in this class.
	 */
	public static DateFormat dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private TimePickerView.Type pickerType;

	/**
	 * Stores the view only; no wheel exists until initWheels is called.
	 */
	public TimePickerWrapper(View view, TimePickerView.Type pickerType) {
		this.view = view;
		this.pickerType = pickerType;
		setView(view);
	}

	/**
	 * month is zero-based (0 for January) while day is one-based; year is turned into an index
	 * from startYear, and hours and minute are used as indexes directly because those wheels start
	 * at 0.
	 */
	public void initWheels(int year, int month, int day, int hours, int minute) {
		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
		String[] months_little = {"4", "6", "9", "11"};
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		Context context = view.getContext();
		yearWheel = (WheelView) view.findViewById(R.id.year);
		yearWheel.setAdapter(new NumericWheelAdapter(startYear, endYear));// 设置"年"的显示数据
		yearWheel.setLabel(context.getString(R.string.pickerview_year));// 添加文字
		// A year outside 1990 to 2100 gives an index outside the wheel's range.
		yearWheel.setCurrentItem(year - startYear);// 初始化时显示的数据

		monthWheel = (WheelView) view.findViewById(R.id.month);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel(context.getString(R.string.pickerview_month));
		// The month wheel starts at 1, so index month shows month + 1; this is why the checks
		// below add one.
		monthWheel.setCurrentItem(month);

		// February gets 29 days in a leap year: 2024 and 2000 qualify, 2100 does not because it is
		// divisible by 100 but not by 400.
		dayWheel = (WheelView) view.findViewById(R.id.day);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			else
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
		dayWheel.setLabel(context.getString(R.string.pickerview_day));
		// Day 15 becomes index 14 on a wheel that starts at 1.
		dayWheel.setCurrentItem(day - 1);

		hourWheel = (WheelView) view.findViewById(R.id.hour);
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(context.getString(R.string.pickerview_hours));// 添加文字
		hourWheel.setCurrentItem(hours);

		minuteWheel = (WheelView) view.findViewById(R.id.min);
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setLabel(context.getString(R.string.pickerview_minutes));// 添加文字
		minuteWheel.setCurrentItem(minute);

		// 添加"年"监听
		OnItemSelectedListener wheelListener_year = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// maxDay stays 31 for long months because that branch never changes it.
				int maxDay = 31;
				int year_num = index + startYear;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(monthWheel.getCurrentItem()+1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(monthWheel
						.getCurrentItem()+1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
					maxDay = 30;
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
						maxDay = 29;
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
						maxDay = 28;
					}
				}
				// 当前选中的日超出本月天数时,改为本月最后一天
				if (dayWheel.getCurrentItem() > maxDay - 1) {
					// Example: the 31st (index 30) with a switch from 2024 to 2023 in February
					// gives maxDay 28, so the day moves to index 27, the 28th.
					dayWheel.setCurrentItem(maxDay - 1);
				}
			}
		};
		// 添加"月"监听
		OnItemSelectedListener wheelListener_month = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				int maxDay = 31;
				// The month wheel index is zero-based, so index 3 is April, a 30-day month.
				int month_num = index +1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
					maxDay = 30;
				} else {
					// The leap-year check reads the year from the wheel's current index, so it
					// follows whatever year is shown now.
					if (((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel
							.getCurrentItem() + startYear) % 100 != 0)
							|| (yearWheel.getCurrentItem() + startYear) % 400 == 0) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
						maxDay = 29;
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
						maxDay = 28;
					}
				}
				// 当前选中的日超出本月天数时,改为本月最后一天
				if (dayWheel.getCurrentItem() > maxDay - 1) {
					dayWheel.setCurrentItem(maxDay - 1);
				}
			}
		};

		// Only year and month changes rebuild the day range; a day change needs no adjustment.
		yearWheel.setOnItemSelectedListener(wheelListener_year);
		monthWheel.setOnItemSelectedListener(wheelListener_month);


		// Picker types with no case below keep this size of 5.
		int textSize = 5;

		// Hidden wheels use GONE, so they take no space and the visible ones share the row.
		switch (pickerType) {
			case ALL:
				textSize = 15;
				break;
			case YEAR_MONTH_DAY:
				textSize = 20;
				hourWheel.setVisibility(View.GONE);
				minuteWheel.setVisibility(View.GONE);
				break;
			case HOURS_MINS:
				textSize = 20;
				yearWheel.setVisibility(View.GONE);
				monthWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
				break;
			case MONTH_DAY_HOUR_MIN:
				textSize = 15;
				yearWheel.setVisibility(View.GONE);
				break;
			case YEAR_MONTH:
				textSize = 20;
				dayWheel.setVisibility(View.GONE);
				hourWheel.setVisibility(View.GONE);
				minuteWheel.setVisibility(View.GONE);
				break;
		}
		dayWheel.setTextSize(textSize);
		monthWheel.setTextSize(textSize);
		yearWheel.setTextSize(textSize);
		hourWheel.setTextSize(textSize);
		minuteWheel.setTextSize(textSize);

	}

	// 设置是否循环滚动
	public void setCyclic(boolean cyclic) {
		// Each wheel must already be set by initWheels, or these calls fail on a null field.
		yearWheel.setCyclic(cyclic);
		monthWheel.setCyclic(cyclic);
		dayWheel.setCyclic(cyclic);
		hourWheel.setCyclic(cyclic);
		minuteWheel.setCyclic(cyclic);
	}

	//设置小时
	public void setHour(int hours) {
		hourWheel.setCurrentItem(hours);
	}

	public void setMinute( int minute) {
		minuteWheel.setCurrentItem(minute);
	}

	//获取选中的时分,格式HH:mm
	public String getTimeText(){
		// Indexes equal the shown values since both wheels start at 0, so 9 and 5 give "09:05".
		StringBuffer sb = new StringBuffer();
		int hours = hourWheel.getCurrentItem();
		int minute = minuteWheel.getCurrentItem();

		if(hours < 10){
			sb.append("0").append(hours).append(":");
		}else {
			sb.append(hours).append(":");
		}

		if(minute < 10){
			sb.append("0").append(minute);
		}else {
			sb.append(minute);
		}

		return sb.toString();
	}

	/**
	 * Only replaces the stored view; wheels already set keep pointing into the previous one.
	 */
	public void setView(View view) {
		this.view = view;
	}
}
