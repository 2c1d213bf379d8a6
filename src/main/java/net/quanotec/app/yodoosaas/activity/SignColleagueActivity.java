/*
 * Shows colleagues' sign records for one chosen day, with a month calendar above an expandable
 * result list inside a scroll view. Choosing a date by tapping the calendar, a cell of the
 * seven-day strip, or the date picker moves the shared calendar field. It also asks AttendanceApi
 * for that day's records through loadSignData and reschedules refreshCalendar. refreshCalendar
 * stores the chosen week's day numbers, colours and scroll threshold, and the scroll listener uses
 * these to show the strip once the offset passes that week's row. The response callback fills the
 * adapter and stretches the list to its full height, so the outer scroll view does all the
 * scrolling.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.yodoo.fkb.brcc.android.R;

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
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.sign.adapter.ColleagueExAdapter;
import net.quanotec.app.yodoosaas.sign.ui.MyExpandListView;
import net.quanotec.app.yodoosaas.sign.ui.MyScrollView;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * Serves as the click listener for the seven strip cells and as the group click listener of the
 * result list, registered in initData and initEvents.
 */
public class SignColleagueActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener {

	@ViewInject(R.id.ep_lv)
	MyExpandListView expandListView;
	@ViewInject(R.id.cv_colleage)
	CalendarView calendarView;
	private ColleagueExAdapter adapter;

	/**
	 * The date currently chosen. Strip taps change only its day of month, so they stay in the
	 * month and year last set here, and the map button formats this value.
	 */
	private Calendar calendar;
	/**
	 * Comma-joined colleague ids sent with every query and to the map screen. It stays null when
	 * the intent gives no usable entry.
	 */
	private String colleagueIds;
	@ViewInject(R.id.tv_sign_without)
	TextView noSignText;

	@ViewInject(R.id.tv_sign_last_month)
	TextView tvLastMonth;
	@ViewInject(R.id.tv_sign_next_month)
	TextView tvNextMonth;
	@ViewInject(R.id.tv_month_title)
	TextView tv_month_title;

	/**
	 * The seven-cell strip that mirrors the chosen week's row once the calendar scrolls. Its
	 * children are read as TextViews in the same order as mDayNumbers and dayColors.
	 */
	@ViewInject(R.id.ll_colleage_date)
	LinearLayout llDate;
	@ViewInject(R.id.tv_one)
	TextView tvOne;
	@ViewInject(R.id.tv_two)
	TextView tvTwo;
	@ViewInject(R.id.tv_three)
	TextView tvThree;
	@ViewInject(R.id.tv_four)
	TextView tvFour;
	@ViewInject(R.id.tv_five)
	TextView tvFive;
	@ViewInject(R.id.tv_six)
	TextView tvSix;
	@ViewInject(R.id.tv_seven)
	TextView tvSeven;
	@ViewInject(R.id.v_colleage_line)
	View dataLine;

	private ImageButton imgMap, imgToday;
	private SimpleDateFormat timeFormat;// 时间格式
	private String selectedDate;// 选中的日期

	private String selectedDayText;
	private int page = 1;
	private int pagesize = 5;
	/**
	 * True while the strip is shown, so the strip is filled once per appearance rather than on
	 * every scroll event.
	 */
	private boolean isShow = false;
	/**
	 * One calendar row in pixels, set on focus gain as a sixth of the calendar height. It is 0
	 * until then.
	 */
	private int mCellHeight = 0;
	/**
	 * Scroll offset past which the strip appears, (week - 1) rows. For example, week 3 with 100 px
	 * rows gives 200.
	 */
	protected int mScrollYThreshold;
	private MyScrollView scrollView;
	/**
	 * Day numbers of the chosen week's seven cells, indexed like the strip's children.
	 */
	private int[] mDayNumbers;
	private int[] dayColors;
	/*
	 * 
	 * OnScrollListener监听者对象，当监听到滚动的时候调用。
	 */
	private MyScrollView.OnScrollListener osl = new MyScrollView.OnScrollListener() {

		/**
		 * 滚动超过当前周所在位置时显示顶部日期栏，回到上方时隐藏
		 */
		@Override
		public void onScrolled(int scrollY) {
			// Because isShow guards this block, later changes to mDayNumbers or selectedDay reach
			// the strip only after it has been hidden and shown again.
			if (scrollY > mScrollYThreshold && !isShow) {
				llDate.setVisibility(View.VISIBLE);
				for (int i = 0; i < llDate.getChildCount(); i++) {
					TextView tmpView = ((TextView)llDate.getChildAt(i));
					// mDayNumbers and dayColors are filled later by refreshCalendar's delayed
					// task, so they can still be null here. The strip then shows blank cells in
					// the grey that onClick ignores.
					tmpView.setText(mDayNumbers == null ? "" : ("" + mDayNumbers[i]));
					tmpView.setTextColor(dayColors == null ? Color.parseColor("#CCCCCC") : dayColors[i]);
					// The size scales with the row height. A 100 px row gives 15, which
					// setTextSize reads as sp.
					tmpView.setTextSize(mCellHeight * (0.15f));
					// Highlighting matches on the day-of-month number alone. It is skipped while
					// no day is chosen (0) or the numbers are not ready.
					if (0 != selectedDay && null != mDayNumbers) {
						if (mDayNumbers[i] == selectedDay) {
							tmpView.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
						} else {
							((TextView)llDate.getChildAt(i)).setBackgroundResource(R.drawable.shape_tv_calender);

						}
					}
				}
				isShow = true;
			}
			// An offset exactly equal to the threshold neither shows nor hides the strip.
			if (scrollY < mScrollYThreshold && isShow) {
				llDate.setVisibility(View.GONE);
				isShow = false;
			}

		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The calendar has a height only once laid out; dividing by its six rows gives the row
			// height, e.g. 720 px gives 120.
			mCellHeight = calendarView.getHeight() / 6;
			// Each gain of focus resets the selected day and the strip to today, whatever date was
			// chosen before.
			selectedDay = (new Date()).getDate();
			// 初始化日期
			refreshCalendar(new Date());
		}
	}

	private HttpRequest.ResponseCallback<List<UserMySignData>> requestCallback = new HttpRequest.ResponseCallback<List<UserMySignData>>() {

		@Override
		public void onSuccess(List<UserMySignData> result) {
			scrollView.smoothScrollTo(0, 0);
			// For a null or empty result only the adapter is cleared; the list, the line and the
			// empty-state text keep the visibility they had.
			if (result == null || result.size() == 0) {
				adapter.clear();
			} else {
				adapter.setData(result);
				// Resizing after setData measures the new rows, which the list must show at full
				// height because it sits inside the scroll view.
				adjustListHeight(expandListView);
				if (result.size() > 0) {
					dataLine.setVisibility(View.VISIBLE);
					expandListView.setVisibility(View.VISIBLE);
					noSignText.setVisibility(View.GONE);
				} else {
					dataLine.setVisibility(View.GONE);
					expandListView.setVisibility(View.GONE);
					noSignText.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			// On a failed request the earlier rows stay in the adapter but are hidden behind the
			// empty-state text.
			dataLine.setVisibility(View.GONE);
			expandListView.setVisibility(View.GONE);
			noSignText.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Sets the list's height to the sum of its rows plus the dividers between them, so the list
	 * never needs to scroll itself inside the scroll view.
	 */
	public static void adjustListHeight(MyExpandListView mListView) {
		if (mListView == null) return;
		ListAdapter listAdapter = mListView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// totalHeight = all child view height
		int totalHeight = 0;
		// Each row the adapter reports is built and measured. For example, three 80 px rows with a
		// 2 px divider give 80*3 + 2*2 = 244.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, mListView);
			// measure(0, 0) passes an UNSPECIFIED spec of size 0 on both axes, so each row reports
			// its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// results, scrollview can scroll child view.
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		// totalHeight plus all of the split height
		params.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
		mListView.setLayoutParams(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_colleague);
		setTitle(getString(R.string.sign_title_colleagues_sign));
		setBackTitle(getString(R.string.sign_btn_back));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Each cell routes to onClick, which reads the day number shown in it.
		tvOne.setOnClickListener(this);
		tvTwo.setOnClickListener(this);
		tvThree.setOnClickListener(this);
		tvFour.setOnClickListener(this);
		tvFive.setOnClickListener(this);
		tvSix.setOnClickListener(this);
		tvSeven.setOnClickListener(this);
		// Hidden until onScrolled passes the threshold.
		llDate.setVisibility(View.GONE);
		// imgMap is assigned here and used by initEvents, so this must run before that listener is
		// attached.
		imgMap = getRightImageButton();
		imgMap.setVisibility(View.VISIBLE);
		imgMap.setImageResource(R.drawable.map_modle);
		scrollView = (MyScrollView)findViewById(R.id.sl_colleage);
		expandListView.setGroupIndicator(null);
		expandListView.setDivider(null);
		expandListView.setChildDivider(null);
		scrollView.smoothScrollTo(0, 0);
		scrollView.setOnScrollListener(osl);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void initListener(Bundle savedInstanceState) {
		imgToday = (ImageButton)getSupportActionBar().getCustomView().findViewById(R.id.ib_right_more);
		imgToday.setVisibility(View.GONE);
		imgToday.setImageResource(R.drawable.sign_today);

		// Starts at now; later selections only move this field.
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		tv_month_title.setText(calendarView.getYearAndmonth());
		// The ids are read from the "colleageId" extra before the first query so that query can
		// carry them.
		buildColleagueIds(getIntent().getStringArrayExtra("colleageId"));
		// timeFormat must exist before onClick formats strip taps with it.
		timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		loadSignData(timeFormat.format(new Date()));
		adapter = new ColleagueExAdapter(this);
		expandListView.setAdapter(adapter);
	}

	/**
	 * Entries of four characters or fewer are dropped, the rest lose their first four characters,
	 * and the remainder are joined with commas. For example, {"xxxx12", "abc", "xxxx7"} gives
	 * "12,7". Null input or no kept entry leaves colleagueIds unchanged.
	 */
	private void buildColleagueIds(String[] colleagueIdsData) {

		if (null == colleagueIdsData) {
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		for (String string : colleagueIdsData) {
			if (string.length() > 4) {
				ids.add(string.substring(4, string.length()));
			}
		}
		StringBuilder sb = new StringBuilder();
		if (ids.size() == 0) {
			return;
		} else {
			for (String string : ids) {
				sb.append(string).append(",");
			}
		}
		if (sb.length() > 0) {
			// Cuts off the trailing comma the loop adds after the last id.
			colleagueIds = sb.substring(0, sb.lastIndexOf(","));
		}
	};

	@Override
	public void onClick(View v) {
		// All seven cases run the same steps for their own cell. Grey cells are ignored; otherwise
		// the tapped cell is highlighted, its number becomes the calendar's day of month, the
		// calendar redraws, that date is queried, the strip is recomputed and the day is
		// remembered.
		switch (v.getId()) {
			case R.id.tv_one:
				if (tvOne.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
					resetDateBackgrounds();
					tvOne.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
					selectedDayText = tvOne.getText().toString();
					// Only the day of month changes, so month and year come from whatever calendar
					// held. A number past that month's length rolls over under the lenient
					// Calendar.
					calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
					calendarView.setDate(calendar.getTime());
					calendarView.invalidate();
					loadSignData(timeFormat.format(calendar.getTime()));
					// refreshCalendar is delayed, so the strip's numbers and threshold update
					// about 100 ms after this tap.
					refreshCalendar(calendar.getTime());
					selectedDay = calendar.getTime().getDate();
				}
				break;
			case R.id.tv_two:
				if (tvTwo.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
					resetDateBackgrounds();
					tvTwo.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
					selectedDayText = tvTwo.getText().toString();
					calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
					calendarView.setDate(calendar.getTime());
					calendarView.invalidate();
					loadSignData(timeFormat.format(calendar.getTime()));
					refreshCalendar(calendar.getTime());
					selectedDay = calendar.getTime().getDate();
				}
				break;
			case R.id.tv_three:
				if (tvThree.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
					resetDateBackgrounds();
					tvThree.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
					selectedDayText = tvThree.getText().toString();
					calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
					calendarView.setDate(calendar.getTime());
					calendarView.invalidate();
					loadSignData(timeFormat.format(calendar.getTime()));
					refreshCalendar(calendar.getTime());
					selectedDay = calendar.getTime().getDate();
				}
				break;
			case R.id.tv_four:
				if (tvFour.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
					resetDateBackgrounds();
					tvFour.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
					selectedDayText = tvFour.getText().toString();
					calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
					calendarView.setDate(calendar.getTime());
					calendarView.invalidate();
					loadSignData(timeFormat.format(calendar.getTime()));
					refreshCalendar(calendar.getTime());
					selectedDay = calendar.getTime().getDate();
				}
				break;
			case R.id.tv_five:
				if (tvFive.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
					resetDateBackgrounds();
					tvFive.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
					selectedDayText = tvFive.getText().toString();
					calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
					Date calendarTime = calendar.getTime();
					calendarView.setDate(calendarTime);
					calendarView.invalidate();
					loadSignData(timeFormat.format(calendarTime));
					refreshCalendar(calendar.getTime());
					selectedDay = calendar.getTime().getDate();

				}
				break;
			case R.id.tv_six:
				if (tvSix.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
					resetDateBackgrounds();
					tvSix.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
					selectedDayText = tvSix.getText().toString();
					calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
					calendarView.setDate(calendar.getTime());
					calendarView.invalidate();
					loadSignData(timeFormat.format(calendar.getTime()));
					Log.i("test", "您点击的日期:" + calendar.getTime().toString());
					refreshCalendar(calendar.getTime());
					selectedDay = calendar.getTime().getDate();
				}
				break;
			case R.id.tv_seven:
				if (tvSeven.getCurrentTextColor() != Color.parseColor("#CCCCCC")) {
					resetDateBackgrounds();
					tvSeven.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
					selectedDayText = tvSeven.getText().toString();
					calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
					calendarView.setDate(calendar.getTime());
					calendarView.invalidate();
					loadSignData(timeFormat.format(calendar.getTime()));
					refreshCalendar(calendar.getTime());
					selectedDay = calendar.getTime().getDate();
				}
				break;
		}
	}

	/**
	 * Clears every cell's highlight before one is set again.
	 */
	private void resetDateBackgrounds() {
		for (int i = 0; i < llDate.getChildCount(); i++) {
			llDate.getChildAt(i).setBackgroundResource(R.drawable.shape_tv_calender);
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		expandListView.setOnGroupClickListener(this);
		// 日期选择点击
		tv_month_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always opens on today rather than on the date currently chosen.
				TimePickerView pvTime = new TimePickerView(SignColleagueActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
				pvTime.setTime(new Date());
				pvTime.setCyclic(false);
				pvTime.setCancelable(true);
				pvTime.setTitle("");
				pvTime.show();
				pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

					@Override
					public void onTimeSelect(Date date) {
						// The picker's date moves the calendar and the month title and triggers a
						// query. It updates the calendar field but not selectedDay.
						calendar.setTime(date);
						calendarView.setDate(date);
						calendarView.invalidate();
						loadSignData(timeFormat.format(date));
						tv_month_title.setText(calendarView.getYearAndmonth());
						refreshCalendar(date);
					}
				});
			}
		});
		imgMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("date", dayFormat.format(calendar.getTime()));
				b.putString("colleages", colleagueIds);
				// The map screen receives the date currently selected. Until a date is chosen,
				// that is today.
				b.putInt("mId", UserManager.getInstance(self).getCurrentUser().getId());
				openActivity(SignColleagueMap.class, b);
			}
		});
		calendarView.setOnItemClickListener(new CalendarView.DateClickListener() {

			@Override
			public void onDateClick(Date date) {
				// Dates after today are not queried and show the empty state
				// instead. A date with the same day-of-month number is also treated as loadable.
				Date today = new Date();
				boolean before = date.before(today);
				// calendar moves to the clicked date even when it lies in the future, so later
				// strip taps and the map use that date's month.
				calendar.setTime(date);
				if (before || date.getDate() == today.getDate()) {
					selectedDay = date.getDate();
					String clickedDate = dayFormat.format(date);
					selectedDate = clickedDate;
					loadSignData(clickedDate);
					refreshCalendar(date);
				} else {
					dataLine.setVisibility(View.GONE);
					expandListView.setVisibility(View.GONE);
					noSignText.setVisibility(View.VISIBLE);
					refreshCalendar(date);
				}
			}
		});
		tvLastMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Month paging changes only what the calendar shows and the title; the calendar
				// field, the query and the strip keep the earlier date.
				calendarView.previousMonth();
				tv_month_title.setText(calendarView.getYearAndmonth());

			}
		});
		tvNextMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarView.nextMonth();
				tv_month_title.setText(calendarView.getYearAndmonth());

			}
		});

	}

	/**
	 * Built with the object, unlike timeFormat, so it is usable before initListener runs.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Day of month of the chosen date. 0 means none yet, which turns off strip highlighting.
	 */
	private int selectedDay;

	private void loadSignData(String date) {
		// When SignUtils.isDateInFuture reports true, no request is made and the empty state is
		// shown at once.
		boolean dateUnavailable = SignUtils.isDateInFuture(date);
		if (!dateUnavailable) {
			// colleagueIds may still be null here if the intent supplied no usable ids.
			AttendanceApi.getInstance(SignColleagueActivity.this).querySignsByUsers("signin/findColleague", date, colleagueIds, requestCallback);
		} else {
			dataLine.setVisibility(View.GONE);
			expandListView.setVisibility(View.GONE);
			noSignText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		llDate.setVisibility(View.GONE);
	}

	// 根据周次（1-6）获取该周在日历中的格子序号，其他周次返回-1
	private List<Integer> getWeekDays(int week) {

		// Week w maps to cells 7*(w - 1) + 1 through 7*w, e.g. week 3 gives 15 to 21.
		List<Integer> list = new ArrayList<Integer>();
		if (week == 1) {
			for (int i = 1; i <= 7; i++) {
				list.add(i);
			}
		} else if (week == 2) {

			for (int i = 8; i <= 14; i++) {
				list.add(i);
			}
		} else if (week == 3) {

			for (int i = 15; i <= 21; i++) {
				list.add(i);
			}
		} else if (week == 4) {

			for (int i = 22; i <= 28; i++) {
				list.add(i);
			}
		} else if (week == 5) {

			for (int i = 29; i <= 35; i++) {
				list.add(i);
			}
		} else if (week == 6) {

			for (int i = 36; i <= 42; i++) {
				list.add(i);
			}
		} else {
			list.add(-1);
		}
		return list;
	}

	/*
	 * 进行刷新
	 */
	public void refreshCalendar(final Date date) {
		// The Handler is bound to the calling thread's looper, so run() executes on that thread
		// 100 ms later. Until then mDayNumbers, dayColors and mScrollYThreshold keep their earlier
		// values.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The date's grid position gives its week row, whose seven day numbers and colours
				// the strip will show.
				int mDayOfMonth = calendarView.getDatePosition(date);
				int mWeek = calendarView.getWeekRow(mDayOfMonth);
				mDayNumbers = calendarView.getWeekDayNumbers(mWeek);
				List<Integer> selectedWeekList = getWeekDays(mWeek);
				dayColors = calendarView.getDayColors(selectedWeekList);
				// Uses the row height from focus gain. If that is still 0, the threshold is 0 and
				// any downward scroll shows the strip.
				mScrollYThreshold = (mWeek - 1) * mCellHeight;
			}
		}, 100);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		TextView tv_record = (TextView)v.findViewById(R.id.tv_sign_colleague_address);
		// Rows showing the no-record label have nothing to reveal, so their taps get only the
		// default handling.
		if (!getString(R.string.sign_lable_no_sign_record).equals(tv_record.getText())) {
			RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.rlAddress);
			ImageView image = (ImageView)v.findViewById(R.id.ivView);
			TextView time = (TextView)v.findViewById(R.id.tv_colleagues_time);
			// Each tap flips the icon, the address block and the time. The time uses INVISIBLE so
			// its space stays reserved.
			image.setVisibility(image.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			rl.setVisibility(rl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			time.setVisibility(time.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
		// Returning false leaves the click unhandled, so the list still expands or collapses the
		// group as usual.
		return false;
	}

}
