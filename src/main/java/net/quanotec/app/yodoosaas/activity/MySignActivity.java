/*
 * Shows the current user's attendance sign-in records for a chosen date, using a month calendar, a
 * record list and a one-week strip that appears once the page scrolls past the selected row. Every
 * way of choosing a date ends in loadSignData: calendar taps, the date picker, the month arrows,
 * the today button and the week strip. loadSignData asks the server for that date and forwards
 * only the newest request's reply to signCallback. signCallback fills the list and, for dates
 * other than today, saves the records to the local sign table on a background thread. scrollToDate
 * fills in the strip's day numbers, colours and scroll threshold. It needs rowHeight, which is
 * measured once the window has focus.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.j256.ormlite.dao.GenericRawResults;
import com.yodoo.fkb.brcc.android.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quanotec.app.base.view.CalendarView;
import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.UserMySignData;
import net.quanotec.app.yodoosaas.sign.SignDatabaseHelper;
import net.quanotec.app.yodoosaas.sign.adapter.SignAdapter;
import net.quanotec.app.yodoosaas.sign.ui.MyListView;
import net.quanotec.app.yodoosaas.sign.ui.MyScrollView;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class MySignActivity extends BaseActivity implements OnClickListener {
	static final String TAG = MySignActivity.class.getSimpleName();
	private CalendarView calendarView;
	/**
	 * Holds the year and month being shown. The arrows, picker and today button set it fully; the
	 * week strip changes only its day of month.
	 */
	private Calendar calendar;

	@ViewInject(R.id.tv_sign_without)
	TextView signWithoutView;

	@ViewInject(R.id.tv_time_left)
	TextView timeLeftView;

	@ViewInject(R.id.tv_time_right)
	TextView timeRightView;

	@ViewInject(R.id.tv_current_data)
	TextView currentDateView;

	@ViewInject(R.id.v_line)
	View lineView;

	// 顶部周的布局
	@ViewInject(R.id.ll_self_date)
	LinearLayout selfDateLayout;

	@ViewInject(R.id.tv_self_one)
	TextView selfDateOne;

	@ViewInject(R.id.tv_self_two)
	TextView selfDateTwo;

	@ViewInject(R.id.tv_self_three)
	TextView selfDateThree;

	@ViewInject(R.id.tv_self_four)
	TextView selfDateFour;

	@ViewInject(R.id.tv_self_five)
	TextView selfDateFive;

	@ViewInject(R.id.tv_self_six)
	TextView selfDateSix;

	@ViewInject(R.id.tv_self_seven)
	TextView selfDateSeven;

	@ViewInject(R.id.rl_isibility)
	RelativeLayout visibilityLayout;

	// 点击TextView时候要记录点击日，数据加载完成后要显示点击日
	protected int currentDay;

	// 返回的日期数组
	private int[] dayNumbers;
	// 返回的日期颜色数组
	private int[] dayColors;

	// 选择的日期
	private String selectedDayText;

	// 打卡记录的列表显示
	private MyListView listView;

	/**
	 * Read from the current user in initListener.
	 */
	private int userId;

	private SimpleDateFormat dateFormat;

	// sign 数据库操作的对象
	private SignDatabaseHelper signDatabaseHelper;

	/**
	 * Captured once in initListener; used for the map's default date and to decide which replies
	 * get cached.
	 */
	private Date today;

	/**
	 * Compared by reference, not by value, in loadSignData to drop stale replies.
	 */
	private Date requestDate;

	/**
	 * Makes the scroll listener act only when the threshold is crossed, not on every scroll event.
	 */
	private boolean selfDateVisible = false;

	private MyScrollView scrollView;
	// 日历的行高
	private int rowHeight = 0;

	// sign数据的适配器
	private SignAdapter signAdapter;

	private SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
	// 选中的时间
	private String selectedDateStr;

	// 回到今天的按钮
	private ImageButton todayButton;

	private ImageButton mapButton;

	// 向下滑动的距离，超过后显示顶部周布局
	private int scrollThreshold;

	/**
	 * The calendar has a real height only after layout, so it is measured here. Each time focus
	 * returns, currentDay resets to today and the strip data is recomputed for today.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// 计算日历的高度，这个高度为日历的6行的高度
			int getheight = calendarView.getheight();
			logError("calendarHeight:==" + getheight);
			Date date = new Date();
			currentDay = date.getDate();
			// Example: a 600 px calendar gives rowHeight 100.
			rowHeight = getheight / 6;
			scrollToDate(new Date());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sign);
	}

	/**
	 * Wires the seven strip cells and finds the list, scroll and calendar views that the later
	 * init methods use. INVISIBLE keeps the strip's space in the layout while hiding it.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		selfDateOne.setOnClickListener(this);
		selfDateTwo.setOnClickListener(this);
		selfDateThree.setOnClickListener(this);
		selfDateFour.setOnClickListener(this);
		selfDateFive.setOnClickListener(this);
		selfDateSix.setOnClickListener(this);
		selfDateSeven.setOnClickListener(this);

		// 设置顶部布局是不可见的
		selfDateLayout.setVisibility(View.INVISIBLE);
		// 初始化标题按钮

		setTitle(R.string.sign_title_my_sign);
		setBackTitleRes(R.string.back);
		mapButton = getRightImageButton();
		mapButton.setImageDrawable(getResources().getDrawable(R.drawable.map_modle));
		mapButton.setVisibility(View.VISIBLE);
		listView = (MyListView) findViewById(R.id.lv);
		scrollView = (MyScrollView) findViewById(R.id.sl);
		calendarView = (CalendarView) findViewById(R.id.cv);
		scrollView.smoothScrollTo(0, 0);
		scrollView.setOnScrollListener(scrollListener);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void initListener(Bundle savedInstanceState) {
		// The today button lives in the action bar's custom view and starts hidden; its listener
		// is still attached in initEvents.
		todayButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ib_right_more);
		todayButton.setVisibility(View.GONE);
		todayButton.setImageResource(R.drawable.sign_today);
		calendar = Calendar.getInstance();
		/** 当前日期初始化 */
		currentDateView.setText(calendarView.getYearAndmonth());

		userId = UserManager.getInstance(MySignActivity.this).getCurrentUser().getId();
		UserManager.getInstance(MySignActivity.this).getCurrentUser().getNickname();
		today = new Date();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// The first load is for today.
		loadSignData(new Date());
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		// Resets the calendar view, the calendar field and the title to today, then reloads;
		// invalidate makes the calendar redraw with the new date.
		todayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当前的日期
				Date date = new Date();
				calendarView.setDate(date);
				calendar.setTime(date);
				calendarView.invalidate();
				loadSignData(date);
				currentDateView.setText(calendarView.getYearAndmonth());
			}
		});

		// Fetched before the date listener below, which queries it on every tap.
		signDatabaseHelper = SignDatabaseHelper.getInstance(this);
		// 日历选中时间的监听事件
		calendarView.setOnItemClickListener(new CalendarView.DateClickListener() {
			private List<String[]> results;

			@Override
			public void onDateClick(Date date) {
				currentDay = date.getDate();
				String dateStr = ymdFormat.format(date);
				selectedDateStr = dateStr;
				logError("downdate=" + date.getDate());
				logError("currentDate=" + today.getDate());

				if (date.before(today) || date.getDate() == currentDay) {
					// 先查本地数据库，没有缓存时从网络请求
					try {
						// The local sign table is checked first, keyed by the yyyy-MM-dd text of
						// the tapped date.
						GenericRawResults<String[]> rawResults = signDatabaseHelper.getUserSignDao()
								.queryRaw("select * from sign_self where time = " + dateFormat.format(date));
						results = rawResults.getResults();
					} catch (SQLException e1) {
						e1.printStackTrace();
						Log.i(TAG, "CheckUserMySignDataFail");
					}
					// With no local rows for the date, the records come from the server instead.
					if (results == null || results.size() <= 0) {
						loadSignData(date);
					} else {
						Log.i(TAG, "CheckUserLocalCacheMySignData");
					}
					// The strip data is recomputed for the tapped date whether or not a request
					// was made.
					scrollToDate(date);
				}
			}
		});
		/** 头部标题栏当前日期的点击 */
		currentDateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A year-month-day picker that starts at now, does not wrap around and can be
				// dismissed; picking a date reloads in the same way as the today button.
				TimePickerView pickerView = new TimePickerView(MySignActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
				// 日历时间的初始化
				pickerView.setTime(new Date());
				pickerView.setCyclic(false);
				pickerView.setCancelable(true);
				// The date, options and title are set before show() displays it.
				pickerView.setTitle("");
				pickerView.show();
				pickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						calendarView.setDate(date);
						calendar.setTime(date);
						calendarView.invalidate();
						loadSignData(date);// Net
						currentDateView.setText(calendarView.getYearAndmonth());
					}
				});
			}
		});

		/** 切换到打卡地图 */
		mapButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the map the tapped date, or today if none was tapped, as yyyy-MM-dd under
				// "selectDate".
				Bundle bundle = getIntentBundle();
				bundle.putString("selectDate", selectedDateStr == null ? dateFormat.format(today) : selectedDateStr);
				openActivity(MySignMapActivity.class, bundle);
			}
		});

		/** 日历左右箭头的点击 */
		timeLeftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切换日历点击左箭头得到的日期
				Date date = calendarView.previousMonth();
				calendar.setTime(date);
				// 显示点击日对应的打卡信息
				if (date.compareTo(calendarView.getSelectedEndDate()) == 0) {
					loadSignData(date);
				}
				currentDateView.setText(calendarView.getYearAndmonth());
				// 设置TitleBar区域和暂无打卡信息的显示
				lineView.setVisibility(View.GONE);
				visibilityLayout.setVisibility(View.GONE);
				signWithoutView.setVisibility(View.VISIBLE);
			}
		});

		timeRightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切换日历点击右箭头得到的日期
				Date date = calendarView.nextMonth();
				calendar.setTime(date);
				// 显示点击日对应的打卡信息
				if (date.compareTo(calendarView.getSelectedEndDate()) == 0) {
					loadSignData(date);
				}

				currentDateView.setText(calendarView.getYearAndmonth());
				// 设置TitleBar区域和暂无打卡信息的显示
				lineView.setVisibility(View.GONE);
				visibilityLayout.setVisibility(View.GONE);
				signWithoutView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Sends the date as yyyy-MM-dd to the sign-in query endpoint.
	 */
	private void loadSignData(final Date date) {
		// requestDate records the last date asked for; responses for any earlier date are
		// dropped, so the shared callback only sees the newest date's records.
		requestDate = date;
		String dateStr = dateFormat.format(date);
		AttendanceApi.getInstance(self).querySignsByTime("signin/findOneelf", dateStr, new HttpRequest.ResponseCallback<List<UserMySignData>>() {
			@Override
			public void onSuccess(List<UserMySignData> list) {
				// Each call captures its own Date object. If taps on A and then B are made and A
				// answers last, A's reply fails this check and is dropped.
				if (date == requestDate) {
					signCallback.onSuccess(list);
				}
			}

			@Override
			public void onFailure(int code, String error) {
				if (date == requestDate) {
					signCallback.onFailure(code, error);
				}
			}
		});
	}

	/**
	 * A non-empty list shows the header, the divider and a new adapter; an empty list shows the
	 * "no records" tip instead. Because of the guard in loadSignData, requestDate here is the date
	 * of this reply. Records are saved only when that date is not today.
	 */
	private HttpRequest.ResponseCallback<List<UserMySignData>> signCallback = new HttpRequest.ResponseCallback<List<UserMySignData>>() {

		@Override
		public void onSuccess(final List<UserMySignData> list) {
			if (list.size() > 0) {
				// 设置暂无打卡数据的提示为不可见
				signWithoutView.setVisibility(View.INVISIBLE);
				// 设置TitleBar区域为可见
				visibilityLayout.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				signAdapter = new SignAdapter(MySignActivity.this, list);
				listView.setAdapter(signAdapter);
				signAdapter.notifyDataSetChanged();
				String format = dateFormat.format(requestDate);
				String format2 = dateFormat.format(today);
				if (!format.equals(format2)) {
					try {
						saveSignData(list);
					} catch (Exception e) {
						Log.i(TAG, "SaveUserMySignDataToDBFail");
					}
				}
			} else {
				lineView.setVisibility(View.GONE);
				visibilityLayout.setVisibility(View.GONE);
				signWithoutView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure(int code, String error) {
			// Only a toast is shown; the list keeps whatever it was showing before.
			showToast(R.string.fkb_sign_in_NET_WRONG);

		}
	};

	/**
	 * Inserts one row per record on a background thread; a failed insert is logged and the loop
	 * moves on to the next record.
	 */
	private void saveSignData(final List<UserMySignData> list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (UserMySignData vlaue : list) {
					try {
						signDatabaseHelper.getUserSignDao().create(vlaue);
					} catch (SQLException e) {
						e.printStackTrace();
						Log.i(TAG, "SaveDataFail");
					}
				}
			}
		}).start();

	}

	/**
	 * After 100 ms on a new Handler bound to the caller's looper, finds the date's cell index and
	 * row. It then stores the row's day numbers and colours for the strip and sets
	 * scrollThreshold. It does not move the scroll view.
	 */
	public void scrollToDate(final Date date) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("test", "CanShuDate:" + date.toString());
				int signIndex = calendarView.getDateIndex(date);
				Log.i("test", "signIndex : " + signIndex);
				// 由每月的日期所在天数得到这天所在的行数
				int lineNum = calendarView.getLineNumber(signIndex);
				Log.i("test", "lineNum : " + lineNum);
				dayNumbers = calendarView.getLineDays(lineNum);
				List<Integer> rowDays = getRowDays(lineNum);
				dayColors = calendarView.getDayColors(rowDays);
				scrollThreshold = (lineNum - 1) * rowHeight;
			}
		}, 100);

	}

	/**
	 * Returns seven consecutive numbers per row: row 1 gives 1..7, row 2 gives 8..14, up to row 6
	 * with 36..42. Any other row gives the single value -1.
	 */
	private List<Integer> getRowDays(int rowNumber) {
		List<Integer> list = new ArrayList<Integer>();
		if (rowNumber == 1) {
			for (int i = 1; i <= 7; i++) {
				list.add(i);
			}
		} else if (rowNumber == 2) {
			for (int i = 8; i <= 14; i++) {
				list.add(i);
			}

		} else if (rowNumber == 3) {
			for (int i = 15; i <= 21; i++) {
				list.add(i);
			}

		} else if (rowNumber == 4) {
			for (int i = 22; i <= 28; i++) {
				list.add(i);
			}

		} else if (rowNumber == 5) {
			for (int i = 29; i <= 35; i++) {
				list.add(i);
			}
		} else if (rowNumber == 6) {
			for (int i = 36; i <= 42; i++) {
				list.add(i);
			}
		} else {
			list.add(-1);
		}
		return list;
	}

	// 滚动的监听事件
	private MyScrollView.OnScrollListener scrollListener = new MyScrollView.OnScrollListener() {
		@Override
		public void onScrolled(int scrollY) {
			if (scrollY > scrollThreshold && !selfDateVisible) {
				selfDateLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < selfDateLayout.getChildCount(); i++) {
					((TextView) selfDateLayout.getChildAt(i)).setText(dayNumbers == null ? "" : String.valueOf(dayNumbers[i]));
					((TextView) selfDateLayout.getChildAt(i)).setTextColor(dayColors == null ? Color.BLACK : dayColors[i]);
					// 设置字体大小
					((TextView) selfDateLayout.getChildAt(i)).setTextSize(0.15f * rowHeight);
					if (currentDay != 0 && dayNumbers != null) {
						if (dayNumbers[i] == currentDay) {
							selfDateLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
						} else {
							selfDateLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_tv_calender);
						}
					}
				}
				selfDateVisible = true;
			} else if (scrollY < scrollThreshold && selfDateVisible) {
				selfDateLayout.setVisibility(View.GONE);
				selfDateVisible = false;
			}
		}
	};

	/**
	 * Clears every strip cell to the plain background before the clicked cell is highlighted.
	 */
	private void resetDateBackgrounds() {
		for (int i = 0; i < selfDateLayout.getChildCount(); i++) {
			((TextView) selfDateLayout.getChildAt(i)).setBackgroundResource(R.drawable.shape_tv_calender);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_self_one:
			// Cells drawn in #CCCCCC text ignore clicks. The other six cases below repeat this
			// flow for their own cell.
			if (selfDateOne.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
				resetDateBackgrounds();
				selfDateOne.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
				selectedDayText = selfDateOne.getText().toString();
				// Only the day of the month changes; the year and month stay as they are in
				// calendar, which follows the month shown by the calendar's arrows, picker and
				// today button.
				calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(selectedDayText));
				// Pushes the new date to the calendar, reloads its records, recomputes the strip
				// for its row and records it as currentDay for highlighting.
				calendarView.setDate(calendar.getTime());
				calendarView.invalidate();
				loadSignData(calendar.getTime());
				scrollToDate(calendar.getTime());
				currentDay = calendar.getTime().getDate();
			}
			break;
		case R.id.tv_self_two:
			if (selfDateTwo.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
				resetDateBackgrounds();
				selfDateTwo.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
				selectedDayText = selfDateTwo.getText().toString();
				calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(selectedDayText));
				calendarView.setDate(calendar.getTime());
				calendarView.invalidate();
				loadSignData(calendar.getTime());
				scrollToDate(calendar.getTime());
				currentDay = calendar.getTime().getDate();
			}
			break;
		case R.id.tv_self_three:
			if (selfDateThree.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
				resetDateBackgrounds();
				selfDateThree.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
				selectedDayText = selfDateThree.getText().toString();
				calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(selectedDayText));
				calendarView.setDate(calendar.getTime());
				calendarView.invalidate();
				loadSignData(calendar.getTime());
				scrollToDate(calendar.getTime());
				currentDay = calendar.getTime().getDate();
			}
			break;
		case R.id.tv_self_four:
			if (selfDateFour.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
				resetDateBackgrounds();
				selfDateFour.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
				selectedDayText = selfDateFour.getText().toString();
				calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(selectedDayText));
				calendarView.setDate(calendar.getTime());
				calendarView.invalidate();
				loadSignData(calendar.getTime());
				scrollToDate(calendar.getTime());
				currentDay = calendar.getTime().getDate();
			}
			break;
		case R.id.tv_self_five:
			if (selfDateFive.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
				resetDateBackgrounds();
				selfDateFive.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
				selectedDayText = selfDateFive.getText().toString();
				calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(selectedDayText));
				Date date = calendar.getTime();
				calendarView.setDate(date);
				calendarView.invalidate();
				loadSignData(date);
				scrollToDate(calendar.getTime());
				currentDay = calendar.getTime().getDate();
			}
			break;
		case R.id.tv_self_six:
			if (selfDateSix.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
				resetDateBackgrounds();
				selfDateSix.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
				selectedDayText = selfDateSix.getText().toString();
				calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(selectedDayText));
				calendarView.setDate(calendar.getTime());
				calendarView.invalidate();
				loadSignData(calendar.getTime());
				logError("tv_self_six=" + calendar.getTime().toString() + "ClickedDate");
				scrollToDate(calendar.getTime());
				currentDay = calendar.getTime().getDate();
			}
			break;
		case R.id.tv_self_seven:
			if (selfDateSeven.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
				resetDateBackgrounds();
				selfDateSeven.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
				selectedDayText = selfDateSeven.getText().toString();
				calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(selectedDayText));
				calendarView.setDate(calendar.getTime());
				calendarView.invalidate();
				loadSignData(calendar.getTime());
				scrollToDate(calendar.getTime());
				currentDay = calendar.getTime().getDate();
			}
			break;

		}
	}

}
