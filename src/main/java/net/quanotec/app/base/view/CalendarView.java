/*
 * Draws a fixed grid of day numbers for one month and tracks one selected day. showMonthOf fills
 * cellDates with 42 consecutive local midnights, starting on the Monday on or before the 1st.
 * Drawing, hit testing and every position helper read that array, so it must be filled before
 * anything else runs, and the constructor does this through setDate. Dates are compared with
 * equals, so every date held here is a midnight value. Month navigation starts from the selected
 * day and moves the selection only when the new day is not in the future.
 */
package net.quanotec.app.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 月历：6 行 7 列（周一在前）共 42 格，格子位置从 1 到 42，第 1 行是 1 到 7。本月的日子为深色，
 * 前后月份的为浅色，今天为蓝色，选中的日子画蓝色圆底。点本月不晚于今天的日子选中它并回调
 * DateClickListener。
 */
public class CalendarView extends View {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private static final int COLOR_MONTH = 0xff333333;
    private static final int COLOR_OTHER_MONTH = 0xffbbbbbb;
    private static final int COLOR_TODAY = 0xff2f7de1;
    private static final int COLOR_SELECTED_TEXT = Color.WHITE;

    private final SimpleDateFormat monthTitleFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());

    /** 显示的月份（1 日 0 点） */
    private Calendar shownMonth = Calendar.getInstance();
    /** 选中的日子（0 点） */
    private Date selectedDate;
    /** 格子 1 到 42 对应的日期（0 点），下标 0 不用 */
    private final Date[] cellDates = new Date[ROWS * COLUMNS + 1];

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DateClickListener dateClickListener;
    /**
     * The cell under the last ACTION_DOWN, or -1 when there is none; a tap counts only if the up
     * lands in the same cell.
     */
    private int downPosition = -1;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setColor(COLOR_TODAY);
        // Fills the grid at once, so cellDates has no null entries before the first draw or
        // lookup.
        setDate(new Date());
    }

    private static Date startOfDay(Date date) {
        // Uses the default time zone, like every Calendar here, so equals comparisons between
        // dates made by this class line up.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 显示 date 所在的月份并选中这一天。
     */
    public void setDate(Date date) {
        selectedDate = startOfDay(date);
        showMonthOf(selectedDate);
    }

    private void showMonthOf(Date date) {
        shownMonth.setTime(date);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        shownMonth.set(Calendar.HOUR_OF_DAY, 0);
        shownMonth.set(Calendar.MINUTE, 0);
        shownMonth.set(Calendar.SECOND, 0);
        shownMonth.set(Calendar.MILLISECOND, 0);
        Calendar cell = (Calendar) shownMonth.clone();
        // 周一为第一列：1 日是周一时前面不补，是周日时补 6 天
        int leading = (cell.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        cell.add(Calendar.DAY_OF_MONTH, -leading);
        // 42 cells always cover the month: at most 6 leading days plus 31 days is 37, and the rest
        // spill into the next month.
        for (int position = 1; position <= ROWS * COLUMNS; position++) {
            cellDates[position] = cell.getTime();
            cell.add(Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    /** 显示的年月，如 2016年05月 */
    public String getYearAndmonth() {
        return monthTitleFormat.format(shownMonth.getTime());
    }

    /** 选中的日子 */
    public Date getSelectedEndDate() {
        return selectedDate;
    }

    /**
     * 显示上个月；新月份中同一日（超出月末取月末）不晚于今天时选中它。返回新月份中的这一天。
     */
    public Date previousMonth() {
        return moveMonth(-1);
    }

    /**
     * 显示下个月；新月份中同一日（超出月末取月末）不晚于今天时选中它。返回新月份中的这一天。
     */
    public Date nextMonth() {
        return moveMonth(1);
    }

    private Date moveMonth(int amount) {
        // Moves from shownMonth rather than from the selected date's month, so navigation still
        // works after the selection was left behind in another month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar month = (Calendar) shownMonth.clone();
        month.add(Calendar.MONTH, amount);
        // The day is clamped to the new month's length: a selected 31st moving to a 30-day month
        // gives the 30th.
        month.set(Calendar.DAY_OF_MONTH, Math.min(day, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
        Date date = month.getTime();
        // The comparison is against today's midnight, so today itself can be selected; a future
        // day is still shown and returned.
        if (!date.after(startOfDay(new Date()))) {
            selectedDate = date;
        }
        showMonthOf(date);
        return date;
    }

    /** 日历 6 行的高度 */
    public int getheight() {
        return getHeight();
    }

    /** 日期所在的格子位置（1 到 42），不在本页时为 -1 */
    public int getDateIndex(Date date) {
        // Scans all 42 cells, so a date in a leading or trailing cell is found even though it
        // belongs to another month.
        Date day = startOfDay(date);
        for (int position = 1; position <= ROWS * COLUMNS; position++) {
            if (cellDates[position].equals(day)) {
                return position;
            }
        }
        return -1;
    }

    public int getDatePosition(Date date) {
        return getDateIndex(date);
    }

    /** 格子位置所在的行（1 到 6），位置无效时为 -1 */
    public int getLineNumber(int position) {
        if (position < 1 || position > ROWS * COLUMNS) {
            return -1;
        }
        // Example: position 15 gives 14 / 7 + 1 = 3.
        return (position - 1) / COLUMNS + 1;
    }

    public int getWeekRow(int position) {
        return getLineNumber(position);
    }

    /** 一行 7 个格子的日（几号），行无效时为 null */
    public int[] getLineDays(int line) {
        if (line < 1 || line > ROWS) {
            return null;
        }
        int[] days = new int[COLUMNS];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < COLUMNS; i++) {
            calendar.setTime(cellDates[(line - 1) * COLUMNS + i + 1]);
            days[i] = calendar.get(Calendar.DAY_OF_MONTH);
        }
        return days;
    }

    public int[] getWeekDayNumbers(int week) {
        return getLineDays(week);
    }

    /** 各格子位置的文字颜色（与日历上相同）；无效位置为黑色 */
    public int[] getDayColors(List<Integer> positions) {
        int[] colors = new int[positions.size()];
        for (int i = 0; i < colors.length; i++) {
            int position = positions.get(i);
            colors[i] = position < 1 || position > ROWS * COLUMNS ? Color.BLACK : textColor(position);
        }
        return colors;
    }

    private boolean inShownMonth(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(cellDates[position]);
        // Only the month field is compared, not the year; the 42 consecutive days never reach the
        // same month in another year.
        return calendar.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH);
    }

    private int textColor(int position) {
        if (!inShownMonth(position)) {
            return COLOR_OTHER_MONTH;
        }
        return cellDates[position].equals(startOfDay(new Date())) ? COLOR_TODAY : COLOR_MONTH;
    }

    public void setOnItemClickListener(DateClickListener listener) {
        this.dateClickListener = listener;
    }

    private int positionAt(float x, float y) {
        // A zero size before layout means there are no cells to hit.
        if (getWidth() == 0 || getHeight() == 0) {
            return -1;
        }
        // Cells split the view evenly. Example: width 700 and height 600 give cells of 100 by 100,
        // so x 250 and y 130 land in column 2, row 1, which is position 7 + 2 + 1 = 10.
        int column = (int) (x / (getWidth() / (float) COLUMNS));
        int row = (int) (y / (getHeight() / (float) ROWS));
        if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS) {
            return -1;
        }
        return row * COLUMNS + column + 1;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down is what makes the view receive the matching up.
                downPosition = positionAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                int position = positionAt(event.getX(), event.getY());
                // A tap selects a day only when down and up hit the same cell, that cell is in the
                // shown month, and the day is not after today.
                if (position != -1 && position == downPosition && inShownMonth(position)
                        && !cellDates[position].after(startOfDay(new Date()))) {
                    selectedDate = cellDates[position];
                    invalidate();
                    if (dateClickListener != null) {
                        dateClickListener.onDateClick(selectedDate);
                    }
                }
                downPosition = -1;
                return true;
            default:
                // Moves and cancels are consumed too, so no other handler sees part of a gesture
                // that started here.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        // Text size is 35% of the smaller cell side, so the numbers scale with the view.
        textPaint.setTextSize(Math.min(cellWidth, cellHeight) * 0.35f);
        Calendar calendar = Calendar.getInstance();
        for (int position = 1; position <= ROWS * COLUMNS; position++) {
            float cx = cellWidth * ((position - 1) % COLUMNS + 0.5f);
            float cy = cellHeight * ((position - 1) / COLUMNS + 0.5f);
            // The selected date can also appear as a leading or trailing cell, and the month check
            // keeps the circle to the shown month only.
            boolean selected = cellDates[position].equals(selectedDate) && inShownMonth(position);
            if (selected) {
                canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.38f, circlePaint);
            }
            textPaint.setColor(selected ? COLOR_SELECTED_TEXT : textColor(position));
            calendar.setTime(cellDates[position]);
            // Ascent is negative and descent positive, so subtracting half their sum puts the
            // glyphs' vertical middle at cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), cx, baseline, textPaint);
        }
    }

    public interface DateClickListener {
        void onDateClick(Date date);
    }
}
