/*
 * A month calendar sits in a ViewPager used as the list header, above the list of schedules for
 * the selected day. Page 500 is the current month; each page change derives that page's year and
 * month, updates the title and currentMonthKey, and refreshes. A refresh asks the server for the
 * month's schedules and for unconfirmed ones. Both callbacks then re-run onDayClick, which reads
 * the chosen day's schedules from CommonConfig.ScheduleCache, keyed first by month and then by
 * formatted date. UserScheduleActivity reuses this class through instanceof checks: it reads the
 * pending cache and shows avatars.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.adapter.ScheduleAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.calendar.CalendarAdapter;
import net.quanotec.app.yodoosaas.calendar.CalendarDay;
import net.quanotec.app.yodoosaas.calendar.CalendarIndexFinder;
import net.quanotec.app.yodoosaas.calendar.CalendarPagerAdapter;
import net.quanotec.app.yodoosaas.calendar.CalendarUtil;
import net.quanotec.app.yodoosaas.calendar.DayClickListener;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.MySchedule;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class ScheduleActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<MySchedule>>, CalendarAdapter.DaySelectListener {

    /**
     * Today's day of month, used to reselect today whenever the pager settles back on page 500.
     */
    private int todayPosition;
    private int currentYear;
    private int currentMonth;
    private int todayDay;

    private CalendarPagerAdapter calendarPagerAdapter;

    private ViewPager viewPager;
    /**
     * Index of the selected pager page. It starts at 500, which maps to the current month, leaving
     * room to page back and forward.
     */
    private int centerPage = 500;
    private GridView pageGridView;
    private GridView currentGridView;
    private CalendarAdapter gridAdapter;
    /**
     * Days of the grid currently shown. selectedPosition indexes into it in onDayClick and
     * getSelectedTimeMillis.
     */
    private List<CalendarDay> displayDays;
    /**
     * Rebuilt by every createGridView, so it holds whichever page was built last; displayDays
     * follows it only for page 500.
     */
    private List<CalendarDay> monthDays;

    private TextView yearMonthText;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ListView reportList;
    private ScheduleAdapter scheduleAdapter;
    private View calendarHeader;
    /**
     * The year followed by a zero-padded month, as built by formatYearMonth. It keys both the
     * server query and the schedule cache.
     */
    public String currentMonthKey;
    private SwipeRefreshLayout refreshLayout;
    private View noScheduleView;

    @ViewInject(R.id.iv_status)
    private View statusView;

    /**
     * Index into displayDays; -1 means no day is selected.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_schedule);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        calendarPagerAdapter = new CalendarPagerAdapter(this);
        scheduleAdapter = new ScheduleAdapter(self);

        calendarHeader = View.inflate(self, R.layout.view_calendar, null);
        viewPager = (ViewPager) calendarHeader.findViewById(R.id.viewpager);
        yearMonthText = (TextView) calendarHeader.findViewById(R.id.main_year_month);
        prevButton = (ImageButton) calendarHeader.findViewById(R.id.ib_left);
        nextButton = (ImageButton) calendarHeader.findViewById(R.id.ib_right);

        reportList = (ListView) findViewById(R.id.lv_report);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_schedule);
        noScheduleView = findViewById(R.id.none_schedule);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_my_schedule);
        setBackTitleRes(R.string.back);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.btn_plus);

        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The header is added as non-selectable, so taps on it never reach onItemClick. List
        // positions count it, which is why onItemClick uses getItemAtPosition.
        reportList.addHeaderView(calendarHeader, null, false);
        scheduleAdapter.setAvatarVisible(this instanceof UserScheduleActivity);
        reportList.setAdapter(scheduleAdapter);

        viewPager.setAdapter(calendarPagerAdapter);
        viewPager.setCurrentItem(centerPage);

        currentYear = CalendarUtil.currentYear();
        currentMonth = CalendarUtil.currentMonth();

        // Both start as today's day of month; todayDay can later be changed by setTodayDay and the
        // today button.
        todayDay = todayPosition = CalendarUtil.currentDay();
        String monthKey = CalendarUtil.monthStart(currentYear, currentMonth);

        // If the month cannot be built, the activity closes.
        try {
            monthDays = CalendarUtil.buildMonthDays(this, monthKey, currentMonth);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }

        updateTitle(currentYear, currentMonth);

        // Must be set before onRefresh, which loads the month with this key.
        currentMonthKey = formatYearMonth(currentYear, currentMonth);
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        viewPager.setOnPageChangeListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        reportList.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        reportList.setOnScrollListener(this);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // 0 is the idle scroll state. Once the pager has settled, the grid for centerPage is found
        // by using the page index as the view id, and gridAdapter and displayDays are pointed back
        // at it. Only page 500 reselects today; other months get -1, meaning no selection.
        if (arg0 == 0) {
            currentGridView = (GridView) viewPager.findViewById(centerPage);

            if (currentGridView != null) {
                gridAdapter = (CalendarAdapter) currentGridView.getAdapter();
                gridAdapter.setSelectedDate(currentMonthKey);
                displayDays = gridAdapter.getItems();
                int position = centerPage == 500 ? CalendarIndexFinder.findPosition(displayDays, todayPosition) : -1;
                gridAdapter.setSelectedPosition(position);
                gridAdapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Year and month for page arg0 are derived from the current year and month, so the title,
        // month key and fetched data all follow the page.
        int changeYear = CalendarUtil.adjustMonths(arg0, currentYear, currentMonth, CalendarUtil.DateUnit.YEAR);
        int changeMonth = CalendarUtil.adjustMonths(arg0, currentYear, currentMonth, CalendarUtil.DateUnit.MONTH);
        updateTitle(changeYear, changeMonth);

        centerPage = arg0;
        currentMonthKey = formatYearMonth(changeYear, changeMonth);
        onRefresh();
    }

    /**
     * Builds one month page and overwrites the shared monthDays and gridAdapter fields.
     * onPageScrollStateChanged later points gridAdapter back at the settled page. Only page 500
     * sets displayDays and preselects today.
     */
    public GridView createGridView(int position) {

        int changeYear = CalendarUtil.adjustMonths(position, currentYear, currentMonth, CalendarUtil.DateUnit.YEAR);
        int changeMonth = CalendarUtil.adjustMonths(position, currentYear, currentMonth, CalendarUtil.DateUnit.MONTH);

        String monthKey = CalendarUtil.monthStart(changeYear, changeMonth);
        try {
            monthDays = CalendarUtil.buildMonthDays(this, monthKey, changeMonth);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
        gridAdapter = new CalendarAdapter(this, monthDays, this);
        gridAdapter.setSelectedDate(currentMonthKey);

        if (position == 500) {
            displayDays = monthDays;
            int positions = CalendarIndexFinder.findPosition(monthDays, todayDay);
            gridAdapter.setSelectedPosition(positions);
        }

        pageGridView = (GridView) View.inflate(self, R.layout.item_calendar_gridview, null);
        pageGridView.setAdapter(gridAdapter);
        pageGridView.setOnItemClickListener(new DayClickListener(gridAdapter, this));

        return pageGridView;
    }

    public List<CalendarDay> getMonthDays() {
        return displayDays;
    }

    public void setTodayDay(int todayDay) {
        this.todayDay = todayDay;
    }

    public void setGridAdapter(CalendarAdapter gridAdapter) {
        this.gridAdapter = gridAdapter;
        this.gridAdapter.setSelectedDate(currentMonthKey);
    }

    public void setCurrentGridView(GridView currentGridView) {
        this.currentGridView = currentGridView;
    }

    @Override
    public void onClick(View v) {
        // The arrow buttons move one page, which triggers onPageSelected and its refresh.
        int currentItem = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.ib_left:
                viewPager.setCurrentItem(currentItem - 1);
                break;
            case R.id.ib_right:
                viewPager.setCurrentItem(currentItem + 1);
                break;
            case R.id.btn_today:
                viewPager.setCurrentItem(500);
                // Recomputes today on a worker thread. The selection is then applied through
                // runOnUiThread, because adapter views may only be touched on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        currentYear = CalendarUtil.currentYear();
                        currentMonth = CalendarUtil.currentMonth();

                        todayDay = CalendarUtil.currentDay();
                        String monthKey = CalendarUtil.monthStart(currentYear, currentMonth);

                        try {
                            monthDays = CalendarUtil.buildMonthDays(ScheduleActivity.this, monthKey, currentMonth);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            finish();
                        }
                        todayDay = CalendarUtil.currentDay();
                        final int position = CalendarIndexFinder.findPosition(monthDays, todayDay);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gridAdapter.setSelectedPosition(position);
                                gridAdapter.notifyDataSetInvalidated();

                            }
                        });
                    }
                }).start();
                break;
            case R.id.btn_no_schedule:
                openActivity(NoScheduleActivity.class, 57);
                break;
            case R.id.btn_user_schedule:
                openActivity(UserScheduleActivity.class);
                break;
        }
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        Bundle bundle = new Bundle();
        bundle.putLong("selectedTime", getSelectedTimeMillis());
        openActivity(CreateScheduleActivity.class, bundle, 95);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Schedule schedule = (Schedule) parent.getItemAtPosition(position);
        ActivityUtils.openScheduleDetail(this, schedule, this instanceof UserScheduleActivity, false, getSelectedTimeMillis(), 223);
    }

    @Override
    public void onRefresh() {
        updateStatusIcon(statusView);
        loadMonthSchedules(currentMonthKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 65 comes with a "schedule" extra string, and the detail screen is reopened from
        // it. A missing intent is ignored.
        if (resultCode == 65) {
            if (data == null) {
                return;
            }
            String next = data.getStringExtra("schedule");
            boolean fromConflict = data.getBooleanExtra("fromConflict", false);
            ActivityUtils.openScheduleDetailFromExtra(this, next, false, fromConflict, 0L, 223);
        }
        // Returns from create (95), detail (223) and no-schedule (57) reload the month, because
        // each may have changed it.
        if (resultCode == RESULT_OK) {
            if (requestCode == 95
                    || requestCode == 223
                    || requestCode == 57) {
                onRefresh();
            }
        }
    }

    /**
     * The list argument goes unused: the day list is redrawn from the schedule cache by re-running
     * onDayClick for the same selection.
     */
    @Override
    public void onSuccess(List<MySchedule> mySchedules) {
        refreshLayout.setRefreshing(false);
        onDayClick(selectedPosition);
        if (gridAdapter != null) {
            gridAdapter.setSelectedDate(currentMonthKey);
            gridAdapter.notifyDataSetInvalidated();
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(int i, String s) {
        refreshLayout.setRefreshing(false);
        onDayClick(selectedPosition);
        if (gridAdapter != null) {
            gridAdapter.setSelectedDate(currentMonthKey);
            gridAdapter.notifyDataSetInvalidated();
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The schedule lookup goes month key, then the selected day's date formatted with
     * CommonConfig.dateFormat. A missing month map is treated as empty.
     */
    @Override
    public void onDayClick(int position) {
        selectedPosition = position;
        Map<String, List<Schedule>> cachedSchedules;

        if (this instanceof UserScheduleActivity) {
            cachedSchedules = CommonConfig.ScheduleCache.pendingSchedules.get(currentMonthKey);
        } else {
            cachedSchedules = CommonConfig.ScheduleCache.cachedSchedules.get(currentMonthKey);
        }
        if (cachedSchedules == null) {
            cachedSchedules = new HashMap<>();
        }
        List<Schedule> schedules;
        // An index of -1, as findPosition yields when the day is absent, or one past the end gives
        // an empty list and shows the no-schedule view.
        if (displayDays == null || selectedPosition == -1 || selectedPosition > displayDays.size() - 1) {
            schedules = new ArrayList<>();
        } else {
            CalendarDay model = displayDays.get(selectedPosition);
            Date date = new Date(model.getTimestamp());
            schedules = cachedSchedules.get(CommonConfig.dateFormat.format(date));
        }

        scheduleAdapter.clear();

        if (schedules != null && schedules.size() > 0) {
            scheduleAdapter.addAll(schedules);
            noScheduleView.setVisibility(View.GONE);
        } else {
            noScheduleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is allowed only when the list is at the very top with the calendar
        // header unscrolled, so pulling down mid-list scrolls instead of reloading.
        if (firstVisibleItem == 0 && calendarHeader.getY() == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void updateTitle(int changeYear, int changeMonth) {
        // Months below 10 get a leading "0", so month 3 shows as "03" while 11 stays "11".
        Object[] args = new Object[]{changeYear, changeMonth < 10 ? "0" + changeMonth : changeMonth};
        yearMonthText.setText(getString(R.string.lable_year_month, args));
    }

    private void loadMonthSchedules(String month) {
        YodooApi.getInstance(self).queryMonthSchedules(month, this);
    }

    private String formatYearMonth(int changeYear, int changeMonth) {
        StringBuilder sb = new StringBuilder();
        // Month 3 appends "03" and month 11 appends "11", so every key has the same width for a
        // four-digit year.
        sb.append(changeYear).append(changeMonth < 10 ? "0" : "").append(changeMonth);
        return sb.toString();
    }

    private void updateStatusIcon(final View icon) {
        // The status icon shows only if the query returns at least one unconfirmed schedule; it is
        // hidden on an empty result or on failure.
        YodooApi.getInstance(self).queryUnconfirmedSchedules(false, 1, 1, new HttpRequest.ResponseCallback<List<Schedule>>() {
            @Override
            public void onSuccess(List<Schedule> schedules) {
                if (schedules != null && schedules.size() > 0) {
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                icon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Combines the selected day's date with the current time of day. The date is formatted with
     * dateFormat and the time with timeFormat, the two are joined with a space, and the result is
     * parsed with minuteFormat. With no valid selection it returns the current time; if parsing
     * fails it returns 0.
     */
    private long getSelectedTimeMillis() {
        long first = 0;

        if (displayDays != null && selectedPosition != -1 && displayDays.size() > selectedPosition) {
            CalendarDay model = displayDays.get(selectedPosition);
            long date = model.getTimestamp();
            String firstDateString = CommonConfig.dateFormat.format(new Date(date));
            String firstTimeString = CommonConfig.timeFormat.format(new Date());
            try {
                first = CommonConfig.minuteFormat.parse(firstDateString + " " + firstTimeString).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            first = new Date().getTime();
        }
        return first;
    }
}
