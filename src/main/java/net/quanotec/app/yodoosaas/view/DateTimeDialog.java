/*
 * Lets the user pick a date, and optionally a time, and turns it into a start/end pair according
 * to the current DateTimeType. The pickers are the only input. readPickers converts their values
 * into the date and endDate fields. It runs whenever the type or value is set from code, and again
 * when the confirm button is pressed. getDate and getDisplayText read those fields, so they show
 * the last such call rather than live spinner changes. The constructor already starts in DATE_TIME
 * at the current time, so callers only need setType and setDate before show.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yodoo.fkb.brcc.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 底部弹出的日期/时间选择框。按类型选日期、日期加时间、一周（周一到周日）或一个月；确定后把选中的
 * 开始和结束时间回调给 OnDateTimeSetListener：
 * <ul>
 * <li>DATE：当天 00:00，结束同开始；文字 yyyy-MM-dd 和 ""</li>
 * <li>DATE_TIME：到分钟，结束同开始；文字 yyyy-MM-dd 和 HH:mm</li>
 * <li>WEEK：周一 00:00 到周日 23:59:59；文字为两天的 yyyy-MM-dd</li>
 * <li>MONTH：1 日 00:00 到月末 23:59:59；文字 yyyy-MM 和 ""</li>
 * </ul>
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {

    public enum DateTimeType {
        DATE, DATE_TIME, WEEK, MONTH
    }

    /** 与 DateTimeType 的同名值相同 */
    public enum PickerType {
        DATE, DATE_TIME
    }

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    private TextView titleView;
    private DatePicker datePicker;
    private TimePicker timePicker;

    private DateTimeType type = DateTimeType.DATE_TIME;
    private Date date;
    /**
     * End of the chosen range; for DATE and DATE_TIME it is the same Date object as date.
     */
    private Date endDate;

    private OnDateTimeSetListener listener;

    public DateTimeDialog(Context context) {
        super(context, R.style.view_bottom_sheet);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_date_time_dialog);
        titleView = (TextView) findViewById(R.id.tv_date_time_title);
        datePicker = (DatePicker) findViewById(R.id.dp_date_time_date);
        timePicker = (TimePicker) findViewById(R.id.tp_date_time_time);
        timePicker.setIs24HourView(true);
        findViewById(R.id.btn_date_time_cancel).setOnClickListener(this);
        findViewById(R.id.btn_date_time_sure).setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
        // setType runs first so readPickers has a type to work with; reset then fills the pickers
        // with the current time and recomputes both fields.
        setType(DateTimeType.DATE_TIME);
        reset();
    }

    public void setType(DateTimeType type) {
        this.type = type;
        timePicker.setVisibility(type == DateTimeType.DATE_TIME ? View.VISIBLE : View.GONE);
        // Looks up the platform's internal id of the day spinner so MONTH mode can hide it and
        // leave only year and month. If the id is 0 or the picker has no such child, for example a
        // calendar-style picker, nothing is hidden.
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View daySpinner = dayId == 0 ? null : datePicker.findViewById(dayId);
        if (daySpinner != null) {
            daySpinner.setVisibility(type == DateTimeType.MONTH ? View.GONE : View.VISIBLE);
        }
        // The same picker values give a different range under the new type, so date and endDate
        // are recomputed.
        readPickers();
    }

    public void setType(PickerType type) {
        // Works because every PickerType name also exists in DateTimeType; valueOf would throw for
        // a name that did not.
        setType(DateTimeType.valueOf(type.name()));
    }

    public void setDateType(DateTimeType type) {
        setType(type);
    }

    public void setDateTimeType(DateTimeType type) {
        setType(type);
    }

    public void setMode(DateTimeType type) {
        setType(type);
    }

    /**
     * 设置当前值并显示在选择器上；null 为现在。
     */
    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        // Only year, month, day, hour and minute reach the pickers, so seconds and milliseconds of
        // the given date are lost.
        readPickers();
    }

    public void setSelectedDate(Date date) {
        setDate(date);
    }

    /** 当前值：选择器上的日期（时间），按类型取开始时间 */
    public Date getDate() {
        // Not read from the pickers here: spinner changes the user makes show up only after the
        // next readPickers call, which happens on confirm.
        return date;
    }

    public String getDisplayText() {
        switch (type) {
            case DATE:
                return dateFormat.format(date);
            case WEEK:
                return dateFormat.format(date) + "~" + dateFormat.format(endDate);
            case MONTH:
                return monthFormat.format(date);
            default:
                return dateFormat.format(date) + " " + timeFormat.format(date);
        }
    }

    /** 回到现在 */
    public void reset() {
        setDate(new Date());
    }

    public void init() {
        reset();
    }

    public void initDateTime() {
        reset();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    public void setListener(OnDateTimeSetListener listener) {
        setOnDateTimeSetListener(listener);
    }

    /**
     * 按类型把选择器上的值换算成开始和结束时间。
     */
    private void readPickers() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the start is 00:00:00.000 for DATE, WEEK and MONTH, and
        // DATE_TIME has zero seconds.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (type == DateTimeType.DATE_TIME) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
        }
        if (type == DateTimeType.WEEK) {
            // 周一为一周的第一天：周一退 0 天，周日退 6 天
            int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Going back may cross into the previous month or year; Calendar adjusts those fields.
            calendar.add(Calendar.DAY_OF_MONTH, -offset);
        } else if (type == DateTimeType.MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        date = calendar.getTime();
        if (type == DateTimeType.WEEK || type == DateTimeType.MONTH) {
            if (type == DateTimeType.WEEK) {
                calendar.add(Calendar.DAY_OF_MONTH, 6);
            } else {
                // getActualMaximum gives the real length of that month, 28 to 31 depending on the
                // month and leap year.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            endDate = calendar.getTime();
        } else {
            endDate = date;
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; only the confirm button goes on to report a value.
        dismiss();
        if (v.getId() != R.id.btn_date_time_sure) {
            return;
        }
        // The user may have changed the spinners since the last setType or setDate, so they are
        // read again.
        readPickers();
        if (listener == null) {
            return;
        }
        String first;
        String second;
        switch (type) {
            case DATE_TIME:
                first = dateFormat.format(date);
                second = timeFormat.format(date);
                break;
            case WEEK:
                first = dateFormat.format(date);
                second = dateFormat.format(endDate);
                break;
            case MONTH:
                first = monthFormat.format(date);
                second = "";
                break;
            default:
                first = dateFormat.format(date);
                second = "";
                break;
        }
        // Example in MONTH mode, for a day picked in a 30-day month: date is day 1 at 00:00,
        // endDate is day 30 at 23:59:59, first is the yyyy-MM text and second is empty.
        listener.onDateSet(datePicker, date, endDate, first, second);
    }

    /**
     * 选定回调：开始时间、结束时间、日期文字、时间文字。
     */
    public interface OnDateTimeSetListener {
        void onDateSet(DatePicker view, Date date, Date endDate, String dateText, String timeText);
    }

    public interface DateTimeSetListener extends OnDateTimeSetListener {
    }
}
