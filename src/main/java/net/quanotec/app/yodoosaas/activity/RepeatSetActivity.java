/*
 * Edits an event's repeat rule. A single-choice repeat menu (positions 0 to 4: none, daily,
 * weekly, monthly, yearly), a frequency field, a multi-choice weekday menu and an end menu (never,
 * after a count, on a date) all write into shared fields: repeatMode, repeatType, repeatHz,
 * repeatValue, endType, endValue and the text fragments weekText and endText. After each update,
 * the listener rebuilds the live preview in tvTotalResult through buildSummary, which joins
 * buildFrequencyText with the week and end fragments. initData creates the menus and date dialog
 * that initListener then configures and pre-fills from a JSON Schedule in the intent bundle. The
 * confirm button validates the state and returns it as result extras.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.text.ParseException;
import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RepeatEndType;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RepeatFlag;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RepeatUnit;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

/**
 * 功能：重复设置
 */
public class RepeatSetActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, DateTimeDialog.OnDateTimeSetListener, SelectListMenu.MultiChoiceListener,
        SelectListMenu.SingleChoiceListener {
    /*** 重复 */
    @ViewInject(R.id.tv_repeat)
    private TextView tvRepeat;

    /*** 频率 */
    @ViewInject(R.id.et_frequency)
    private EditText etFrequency;

    /*** 结束 */
    @ViewInject(R.id.tv_end)
    private TextView tvEnd;

    /*** 合计提示 */
    @ViewInject(R.id.tv_total_result)
    private TextView tvTotalResult;

    /*** 每周几 */
    @ViewInject(R.id.tv_a_week)
    private TextView tvWeek;

    /*** 周竖线 */
    @ViewInject(R.id.line_a_week)
    private View lineWeek;

    /*** 日期 */
    @ViewInject(R.id.tv_date)
    private TextView tvDate;

    /*** 日期竖线 */
    @ViewInject(R.id.line_date)
    private View lineDate;

    /*** 次数 */
    @ViewInject(R.id.et_count)
    private EditText etCount;

    /*** 次数竖线 */
    @ViewInject(R.id.line_count)
    private View lineCount;

    /*** 每周 */
    @ViewInject(R.id.rl_a_week)
    private View rlWeek;

    /*** 日期 */
    @ViewInject(R.id.rl_date)
    private View rlDate;

    /*** 次数 */
    @ViewInject(R.id.rl_count)
    private View rlCount;

    /*** 时间 */
    @ViewInject(R.id.tv_time)
    private TextView tvTime;

    /**
     * Holds the frequency, weekday and end rows. It is visible only while a repeating mode is
     * selected, and the confirm button checks its visibility.
     */
    @ViewInject(R.id.ll_repeat_set)
    private LinearLayout llRepeatSet;

    /**
     * Divider under the repeat row, shown only when repetition is off, which is always the
     * opposite visibility of llRepeatSet.
     */
    @ViewInject(R.id.line_repeat)
    private View lineRepeat;

    private SelectListMenu repeatMenu; // 重复菜单
    private SelectListMenu endMenu; // 结束菜单
    private SelectListMenu weekMenu; // 每周几菜单
    private DateTimeDialog dateDialog; // 日期选择器

    /**
     * Labels from R.array.dates shown in tvTime, indexed by repeat menu position minus one, so
     * daily uses index 0 and yearly index 3.
     */
    private String[] dates;
    /**
     * Format patterns from R.array.a_weeks that buildFrequencyText fills with the frequency text,
     * indexed the same way as dates.
     */
    private String[] weekNames;

    private RepeatFlag repeatMode = RepeatFlag.NOT_REPEAT;
    private RepeatUnit repeatType = RepeatUnit.A_DAY;
    private RepeatEndType endType = RepeatEndType.NEVER;
    /**
     * Serialized end condition: the count text for COUNT, or the end date formatted with
     * fullDateTimeFormat for DATE.
     */
    private String endValue = "1";
    /**
     * Comma-separated 1-based weekday indices, set only by onItemsChecked; picking the first and
     * third items gives "1,3".
     */
    private String repeatValue;
    /**
     * Frequency parsed from etFrequency; the text and focus handlers clamp the field so it never
     * exceeds Integer.MAX_VALUE.
     */
    private int repeatHz = 1;
    private String endText; // 结束文本
    /**
     * Set back to null whenever the weekday row is hidden, so the summary only carries it for
     * weekly repeat.
     */
    private String weekText; // 每周几文本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_set);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Created here because initListener configures these objects and reads dateDialog's
        // display text.
        repeatMenu = new SelectListMenu(self);
        endMenu = new SelectListMenu(self);
        weekMenu = new SelectListMenu(self);
        dateDialog = new DateTimeDialog(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_repeat_set);
        setBackTitleRes(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_sure);

        Resources resources = getResources();
        // Loaded before the afterTextChanged call below, which replays onItemSelected and indexes
        // into these arrays.
        dates = resources.getStringArray(R.array.dates);
        weekNames = resources.getStringArray(R.array.a_weeks);

        // 重复
        repeatMenu.setItemsFromResource(R.array.schedule_repeat_types);
        repeatMenu.setDefaultSelected(true);
        repeatMenu.setCancelVisible(true);
        repeatMenu.setAlignment(SelectListMenu.Alignment.CENTER);

        // 结束
        endMenu.setItemsFromResource(R.array.schedule_end_types);
        endMenu.setDefaultSelected(true);

        // 是否每周几
        weekMenu.setItemsFromResource(R.array.weeks);
        weekMenu.setSingleChoice(false);
        weekMenu.setDefaultSelected(true);

        // 日期值
        tvDate.setText(dateDialog.getDisplayText());

        // 频率默认先设置为1
        etFrequency.setText("1");

        // 结束的次数默认也的为1
        etCount.setText("1");

        // 默认次日的重复时间
        tvTime.setText(dates[0]);

        // Runs the frequency branch by hand, which sets repeatHz and replays the current repeat
        // menu selection to refresh labels and the summary.
        afterTextChanged(etFrequency.getText());

        /*
         * 重复设置显示默认值
         */
        Schedule schedule = JsonUtil.fromJson(getIntentBundle().getString("schedule"), Schedule.class);
        // Without a schedule the defaults above stay: no repeat, frequency 1, count 1.
        if (schedule != null) {
            int rt = schedule.getRepeatType();
            // The repeat flag is an int compared with the enum value; the menu positions chosen
            // below mirror the switch in onItemSelected.
            if (schedule.isRepeat() == RepeatFlag.NOT_REPEAT.getValue()) {
                repeatMenu.setSelectedIndex(0);
            } else {
                if (rt == RepeatUnit.A_DAY.getValue()) {
                    repeatMenu.setSelectedIndex(1);
                } else if (rt == RepeatUnit.A_WEEK.getValue()) {
                    repeatMenu.setSelectedIndex(2);
                    String value = schedule.getRepeatValue();
                    if (!TextUtils.isEmpty(value)) {
                        // Stored weekdays are 1-based and comma-separated, so "2,5" becomes menu
                        // indices {1, 4}.
                        String[] items = value.split(",");
                        int[] position = new int[items.length];
                        for (int i = 0; i < items.length; i++) {
                            position[i] = Integer.valueOf(items[i]);
                            position[i]--;
                        }
                        weekMenu.setSelectedIndices(position);
                    }
                } else if (rt == RepeatUnit.A_MONTH.getValue()) {
                    repeatMenu.setSelectedIndex(3);
                } else {
                    // Any repeat type other than day, week or month selects position 4, the yearly
                    // entry.
                    repeatMenu.setSelectedIndex(4);
                }

                int reType = schedule.getEndType();
                if (reType == RepeatEndType.NEVER.getValue()) {
                    endMenu.setSelectedIndex(0);
                } else if (reType == RepeatEndType.COUNT.getValue()) {
                    etCount.setText(schedule.getEndValue());
                    endMenu.setSelectedIndex(1);
                } else {
                    try {
                        // If parsing fails, the stack trace is printed and the dialog keeps its
                        // previous date, which tvDate then shows.
                        dateDialog.setDate(CommonConfig.fullDateTimeFormat.parse(schedule.getEndValue()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvDate.setText(dateDialog.getDisplayText());
                    endMenu.setSelectedIndex(2);
                }
                // The watcher logic is then replayed by hand so repeatHz, the count-based endValue
                // and the summary match the loaded schedule.
                etFrequency.setText(String.valueOf(schedule.getRepeatHz()));
                afterTextChanged(etFrequency.getText());
                afterTextChanged(etCount.getText());
            }
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Both EditTexts share this activity as text watcher and focus listener; afterTextChanged
        // and onFocusChange tell them apart by comparing the Editable or the view.
        repeatMenu.setSingleChoiceListener(this);
        endMenu.setSingleChoiceListener(this);
        weekMenu.setMultiChoiceListener(this);
        dateDialog.setOnDateTimeSetListener(this);
        etFrequency.addTextChangedListener(this);
        etCount.addTextChangedListener(this);
        etFrequency.setOnFocusChangeListener(this);
        etCount.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Focus is cleared before any menu opens, so onFocusChange first normalizes a half-typed
        // frequency or count (empty becomes "1").
        hideKeyboard();
        if (etCount.hasFocus()) {
            etCount.clearFocus();
        }
        if (etFrequency.hasFocus()) {
            etFrequency.clearFocus();
        }

        switch (view.getId()) {
            case R.id.rl_repeat: // 重复
                repeatMenu.show();
                break;
            case R.id.rl_end: // 结束
                endMenu.show();
                break;
            case R.id.rl_a_week: // 每周几
                weekMenu.show();
                break;
            case R.id.rl_date: // 日期
                dateDialog.show();
            default:
                break;
        }
    }

    /**
     * Handles both single-choice menus and is also called directly with the current repeat index
     * whenever the frequency changes; calling it again with the same position only refreshes state
     * and labels.
     */
    @Override
    public void onItemSelected(SelectListMenu menu, int position) {
        if (menu == repeatMenu) {
            switch (position) {
                case 0:
                    repeatMode = RepeatFlag.NOT_REPEAT;
                    break;
                case 1:
                    repeatMode = RepeatFlag.REPEAT;
                    repeatType = RepeatUnit.A_DAY;
                    break;
                case 2:
                    repeatMode = RepeatFlag.REPEAT;
                    repeatType = RepeatUnit.A_WEEK;
                    break;
                case 3:
                    repeatMode = RepeatFlag.REPEAT;
                    repeatType = RepeatUnit.A_MONTH;
                    break;
                case 4:
                    repeatMode = RepeatFlag.REPEAT;
                    repeatType = RepeatUnit.A_YEAR;
                    break;
                default:
                    break;
            }
            // Rebuilt from tvWeek so a weekday list chosen earlier reappears when switching back
            // to weekly; buildSummary ignores it for other types, and it is cleared again below.
            weekText = "\uff0c" + getTrimmedText(tvWeek);
            tvTotalResult.setText(buildSummary());
            // Converts the menu position to an array index: position 0 (no repeat) becomes -1 and
            // clears tvTime, while position 2 (weekly) shows dates[1].
            position--;
            tvTime.setText(position < 0 ? null : dates[position]);

            // With no repeat, the selected item becomes a hint instead of text, and the whole
            // settings block is hidden.
            if (repeatMode == RepeatFlag.NOT_REPEAT) {
                tvRepeat.setText(null);
                tvRepeat.setHint(menu.getSelectedItem());
                weekText = null;
                llRepeatSet.setVisibility(View.GONE);
                lineRepeat.setVisibility(View.VISIBLE);
            } else {
                tvRepeat.setHint(null);
                tvRepeat.setText(menu.getSelectedItem());
                llRepeatSet.setVisibility(View.VISIBLE);
                lineRepeat.setVisibility(View.GONE);
                if (repeatType == RepeatUnit.A_WEEK) {
                    rlWeek.setVisibility(View.VISIBLE);
                    lineWeek.setVisibility(View.VISIBLE);
                } else {
                    rlWeek.setVisibility(View.GONE);
                    lineWeek.setVisibility(View.GONE);
                    weekText = null;
                }
            }
        } else if (menu == endMenu) {
            switch (position) {
                case 0: // 永不
                    endType = RepeatEndType.NEVER;
                    // Never-end changes only endText; endValue keeps whatever it held last.
                    endText = "\uff0c" + getString(R.string.lable_never_end);
                    tvTotalResult.setText(buildSummary());
                    break;
                case 1: // 总次数
                    endType = RepeatEndType.COUNT;
                    // Takes the current count text; later edits reach endValue through
                    // afterTextChanged, now that endType is COUNT.
                    endValue = getTrimmedText(etCount);
                    endText = "\uff0c" + getString(R.string.lable_total_count, getTrimmedText(etCount));
                    tvTotalResult.setText(buildSummary());
                    break;
                case 2: // 结束日期
                    endType = RepeatEndType.DATE;
                    // Uses the dialog's current date, the same one tvDate displays.
                    endValue = CommonConfig.fullDateTimeFormat.format(dateDialog.getDate());
                    endText = "\uff0c" + getString(R.string.lable_end_, getTrimmedText(tvDate));
                    tvTotalResult.setText(buildSummary());
                    break;
                default:
                    break;
            }

            // Only the row matching the end type stays visible, together with its divider.
            tvEnd.setText(menu.getSelectedItem());
            if (endType == RepeatEndType.COUNT) {
                rlCount.setVisibility(View.VISIBLE);
                rlDate.setVisibility(View.GONE);
                lineCount.setVisibility(View.VISIBLE);
                lineDate.setVisibility(View.GONE);
            } else if (endType == RepeatEndType.DATE) {
                rlCount.setVisibility(View.GONE);
                rlDate.setVisibility(View.VISIBLE);
                lineCount.setVisibility(View.GONE);
                lineDate.setVisibility(View.VISIBLE);
            } else {
                rlCount.setVisibility(View.GONE);
                rlDate.setVisibility(View.GONE);
                lineCount.setVisibility(View.GONE);
                lineDate.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Identity check on the Editable picks the field; any Editable that isn't the frequency
        // field's is treated as the count.
        if (s == etFrequency.getEditableText()) { // 设置重复的频率
            String text = getTrimmedText(etFrequency);
            if (!TextUtils.isEmpty(text)) {
                // Parsing as Long catches values past the int range, e.g. "3000000000" is replaced
                // by "2147483647"; that setText re-enters this watcher with the clamped text
                // before the outer call continues.
                if (Long.valueOf(text) > Integer.MAX_VALUE) {
                    etFrequency.setText(String.valueOf(Integer.MAX_VALUE));
                }
                repeatHz = Integer.valueOf(getTrimmedText(etFrequency));
                // Re-running the repeat handler refreshes the summary and labels with the new
                // frequency.
                onItemSelected(repeatMenu, repeatMenu.getSelectedIndex());
            }
        } else { // 设置结束次数
            String text = getTrimmedText(etCount);
            // Count edits only take effect while COUNT is the end type; otherwise endValue and
            // endText are left alone.
            if (!TextUtils.isEmpty(text) && endType == RepeatEndType.COUNT) {
                if (Long.valueOf(text) > Integer.MAX_VALUE) {
                    etCount.setText(String.valueOf(Integer.MAX_VALUE));
                }
                endValue = getTrimmedText(etCount);
                endText = "\uff0c" + getString(R.string.lable_total_count, getTrimmedText(etCount));
                tvTotalResult.setText(buildSummary());
            }
        }

        // Puts the cursor at the end of the text, including after the clamping setText calls; a
        // null Editable uses position 0.
        Selection.setSelection(s, s != null ? s.length() : 0);

    }

    /** 按所选重复类型格式化频率文本，未选择时返回 null */
    private String buildFrequencyText() {
        int index = repeatMenu.getSelectedIndex();
        if (index == -1) {
            return null;
        }
        // Position 0 (no repeat) maps to -1 and formats an empty pattern, giving an empty string;
        // position 3 (monthly) formats weekNames[2] with the frequency text.
        index--;
        return String.format(index == -1 ? "" : weekNames[index], getTrimmedText(etFrequency));
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date time, String displayDate, String displayTime) {
        // The display uses minuteFormat, while endValue uses fullDateTimeFormat, the format
        // initListener parses a schedule's end value with.
        tvDate.setText(CommonConfig.minuteFormat.format(date));
        endValue = CommonConfig.fullDateTimeFormat.format(date);
        endText = "\uff0c" + getString(R.string.lable_end_, getTrimmedText(tvDate));
        tvTotalResult.setText(buildSummary());
    }

    @Override
    public void onItemsChecked(SelectListMenu menu, int[] indices, int checkId) {
        // Builds two strings in one pass: item texts joined with "、" for tvWeek, and 1-based
        // indices joined with commas for repeatValue, so indices {0, 2} give "1,3".
        StringBuffer sb = new StringBuffer();
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < indices.length; i++) {
            if (i != 0) {
                sb.append("、");
                sBuilder.append(",");
            }
            int index = indices[i];
            sb.append(menu.getItemText(index));
            sBuilder.append((index + 1));
        }
        tvWeek.setText(sb);
        repeatValue = sBuilder.toString();
        weekText = "\uff0c" + getTrimmedText(tvWeek);
        tvTotalResult.setText(buildSummary());
    }

    /**
     * Runs both on real focus changes and from onRightBtnClick. It normalizes the field (empty
     * becomes "1", values above Integer.MAX_VALUE are clamped) and then refreshes the derived
     * state.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == etFrequency) {
            String text = getTrimmedText(etFrequency);
            if (TextUtils.isEmpty(text)) {
                etFrequency.setText("1");
            } else {
                if (Long.valueOf(text) > Integer.MAX_VALUE) {
                    etFrequency.setText(String.valueOf(Integer.MAX_VALUE));
                }
            }
            repeatHz = Integer.valueOf(getTrimmedText(etFrequency));
            onItemSelected(repeatMenu, repeatMenu.getSelectedIndex());
        } else if (view == etCount && endType == RepeatEndType.COUNT) {
            String text = getTrimmedText(etCount);
            if (TextUtils.isEmpty(text)) {
                etCount.setText("1");
            } else {
                if (Long.valueOf(text) > Integer.MAX_VALUE) {
                    etCount.setText(String.valueOf(Integer.MAX_VALUE));
                }
            }
            endValue = getTrimmedText(etCount);
            endText = "\uff0c" + getString(R.string.lable_total_count, getTrimmedText(etCount));
            tvTotalResult.setText(buildSummary());
        }

        if (view instanceof EditText) {
            EditText et = (EditText) view;
            // Moves the cursor to the end of the trimmed text.
            et.setSelection(getTrimmedText(et).length());
        }
    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        hideKeyboard();
        // Both fields are normalized first, as on losing focus, so repeatHz, endValue and endText
        // are current before validation.
        onFocusChange(etCount, true);
        onFocusChange(etFrequency, true);
        // While repeating, a never-ending rule is refused; the check compares tvEnd's text with
        // the never-end label string.
        if (llRepeatSet.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(getTrimmedText(tvEnd))
                && getTrimmedText(tvEnd).equals(getResources().getString(R.string.lable_never_end))) {
            showToast(R.string.toast_never_disabled);
            return;
        }
        if (repeatHz == 0) {
            showToast(R.string.toast_hz_not_0);
            return;
        }
        String count = getTrimmedText(etCount);
        // Integer.valueOf on the count runs only for COUNT, where the onFocusChange call above has
        // already turned an empty field into "1".
        if (endType == RepeatEndType.COUNT && Integer.valueOf(count) == 0) {
            showToast(R.string.toast_count_not_0);
            return;
        }
        // Built like buildSummary, but weekText and endText are appended without the emptiness
        // checks.
        StringBuilder sb = new StringBuilder(buildFrequencyText());
        if (repeatType == RepeatUnit.A_WEEK) {
            sb.append(weekText);
        }
        sb.append(endText);
        Intent data = new Intent();
        // The enum values travel as Serializable extras, and the caller must read exactly these
        // keys, "repaetSet" included.
        data.putExtra("repaetSet", sb.toString());
        data.putExtra("repeatType", repeatType);
        data.putExtra("repeatValue", repeatValue);
        data.putExtra("endType", endType);
        data.putExtra("endValue", endValue);
        data.putExtra("repeatHz", repeatHz);
        data.putExtra("repeat", repeatMode);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shared preview builder: the frequency text, then weekText only for weekly repeat, then
     * endText, skipping empty fragments.
     */
    private String buildSummary() {
        StringBuilder summary = new StringBuilder(buildFrequencyText());
        if (!TextUtils.isEmpty(weekText) && repeatType == RepeatUnit.A_WEEK) {
            summary.append(weekText);
        }
        if (!TextUtils.isEmpty(endText)) {
            summary.append(endText);
        }
        return summary.toString();
    }
}
