// Stand-in for the Android-PickerView library's com.bigkoo.pickerview.TimePickerView, under the
// names the app calls: a date/time picker laid over the bottom of the activity's screen, with
// wheels for year (1990 to 2100), month, day, hour and minute as its Type shows them, a title,
// cancel and confirm. Confirm hands the chosen date to the listener and closes it; a tap beside it
// closes it when it is cancelable.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

	public enum Type {
		ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private final Context context;
	private final FrameLayout rootView;
	private final TextView titleView;
	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final WheelView hourWheel;
	private final WheelView minuteWheel;
	private boolean cancelable = true;
	private OnTimeSelectListener timeSelectListener;

	public TimePickerView(Context context, Type type) {
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;

		// The picker's views are built in code here, while the library inflates them from its own
		// layout resource.
		rootView = new FrameLayout(context);
		rootView.setBackgroundColor(0x60000000);
		rootView.setClickable(true);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss();
				}
			}
		});

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		content.setClickable(true);
		rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFFF5F5F5);
		int barHeight = (int) (44 * density);
		TextView cancelView = barButton(context.getString(android.R.string.cancel), density);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(0xFF313131);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setSingleLine(true);
		TextView submitView = barButton(context.getString(android.R.string.ok), density);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		bar.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
		bar.addView(titleView, new LinearLayout.LayoutParams(0, barHeight, 1f));
		bar.addView(submitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
		content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		int padding = (int) (8 * density);
		wheels.setPadding(padding, padding, padding, padding);
		yearWheel = addWheel(wheels, START_YEAR, END_YEAR, "pickerview_year");
		monthWheel = addWheel(wheels, 1, 12, "pickerview_month");
		dayWheel = addWheel(wheels, 1, 31, "pickerview_day");
		hourWheel = addWheel(wheels, 0, 23, "pickerview_hours");
		minuteWheel = addWheel(wheels, 0, 59, "pickerview_minutes");
		content.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		OnItemSelectedListener monthChange = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				updateDays();
			}
		};
		yearWheel.setOnItemSelectedListener(monthChange);
		monthWheel.setOnItemSelectedListener(monthChange);

		float textSize = 15;
		switch (type) {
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
				yearWheel.setVisibility(View.GONE);
				break;
			case YEAR_MONTH:
				textSize = 20;
				dayWheel.setVisibility(View.GONE);
				hourWheel.setVisibility(View.GONE);
				minuteWheel.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		for (WheelView wheel : new WheelView[] { yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel }) {
			wheel.setTextSize(textSize);
		}
		setTime(new Date());
	}

	private TextView barButton(String text, float density) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xFF057DFF);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int padding = (int) (16 * density);
		button.setPadding(padding, 0, padding, 0);
		button.setClickable(true);
		return button;
	}

	/** A wheel of the numbers min..max; its label is the app's string of that name, if it has one. */
	private WheelView addWheel(LinearLayout parent, int min, int max, String labelName) {
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(new NumericWheelAdapter(min, max));
		// The label is looked up by name at run time and left empty when the app has no such
		// string, whereas the library reads it from its own bundled resources.
		int labelId = context.getResources().getIdentifier(labelName, "string", context.getPackageName());
		wheel.setLabel(labelId != 0 ? context.getString(labelId) : "");
		parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	/** The day wheel holds the days of the chosen month. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, START_YEAR + yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = dayWheel.getCurrentItem();
		dayWheel.setAdapter(new NumericWheelAdapter(1, days));
		dayWheel.setCurrentItem(Math.min(day, days - 1));
	}

	/** The wheels show this date and time. */
	public void setTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
		updateDays();
		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	/** Whether the wheels go on past their ends. */
	public void setCyclic(boolean cyclic) {
		for (WheelView wheel : new WheelView[] { yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel }) {
			wheel.setCyclic(cyclic);
		}
	}

	/** Whether a tap beside the picker closes it. */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.timeSelectListener = listener;
	}

	/** Lays the picker over the activity's content. */
	public void show() {
		if (isShowing() || !(context instanceof Activity)) {
			return;
		}
		ViewGroup decor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		decor.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private boolean isShowing() {
		return rootView.getParent() != null;
	}

	private void dismiss() {
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	private void submit() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
				dayWheel.getCurrentItem() + 1, hourWheel.getCurrentItem(), minuteWheel.getCurrentItem(), 0);
		Date date = calendar.getTime();
		dismiss();
		if (timeSelectListener != null) {
			timeSelectListener.onTimeSelect(date);
		}
	}
}
