/*
 * Base for expense forms built only from text and date rows. Subclass constructors register rows
 * with addText and addDate, and initListener makes each row clickable when the form is editable.
 * handleClick matches the tapped row id and opens either the date dialog or a text input; the
 * result lands in the row's text view and, for dates, also in the dates map. onResetState calls
 * the subclass submit with null in CREATE mode or with the bound detail id in EDIT mode, and
 * subclasses read values back through getRowText and getRowTime.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

/**
 * 只有文本行和日期行的费用表单：子类登记行（布局里的行 id、文本 id、标题、提示），
 * 并在 submit 里调用对应的 BusinessApi.submitXxx。
 */
abstract class SimpleCostFormFragment extends CostFormFragment implements DateTimeDialog.OnDateTimeSetListener {

    /**
     * Base request code for text inputs. Row i uses REQUEST_TEXT + i so onActivityResult can
     * recover the row index; for example, 0x302 maps back to the third registered row.
     */
    private static final int REQUEST_TEXT = 0x300;

    private final int layoutRes;
    /** 每行：{行 id, 文本 id, 标题, 提示, 输入类型(0 为默认), 是否日期(1)} */
    private final List<int[]> rows = new ArrayList<>();
    /**
     * Picked dates keyed by the row's text view id. A missing entry means the date was never set.
     */
    private final SparseArray<Date> dates = new SparseArray<>();
    private DateTimeDialog dateDialog;
    /**
     * Text view id of the date row whose dialog is open. It is written before the dialog is shown
     * and read in onDateSet.
     */
    private int dateTextId;
    private ExpensesDetail detail;

    /**
     * Subclasses register rows in their constructors, so the list is complete before initListener
     * makes the rows clickable.
     */
    SimpleCostFormFragment(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    final void addText(int rowId, int textId, int labelRes, int hintRes, int inputType) {
        rows.add(new int[]{rowId, textId, labelRes, hintRes, inputType, 0});
    }

    final void addDate(int rowId, int textId, int titleRes) {
        // Date rows keep 0 in the hint and input type slots, which handleClick never reads for
        // them.
        rows.add(new int[]{rowId, textId, titleRes, 0, 0, 1});
    }

    /** billId 为 null 时新建，否则修改 */
    abstract void submit(Integer billId);

    final String getRowText(int textId) {
        return getTrimmedText((TextView) findView(textId));
    }

    /**
     * Any value is shown via String.valueOf, so numbers from the detail appear as their decimal
     * text; null clears the text.
     */
    final void setRowText(int textId, Object value) {
        ((TextView) findView(textId)).setText(value == null ? null : String.valueOf(value));
    }

    final long getRowTime(int textId) {
        Date date = dates.get(textId);
        return date == null ? 0 : date.getTime();
    }

    final void setRowTime(int textId, long time) {
        // Values of 0 or below are treated as unset: neither the map nor the text changes.
        if (time > 0) {
            Date date = new Date(time);
            dates.put(textId, date);
            ((TextView) findView(textId)).setText(CommonConfig.dateFormat.format(date));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateDialog.setType(DateTimeDialog.DateTimeType.DATE);
        for (int[] row : rows) {
            // Clickability follows isEditable, so in read-only mode tapping a row opens nothing.
            findView(row[0]).setClickable(isEditable());
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        dateDialog.setOnDateTimeSetListener(this);
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // The loop checks every row instead of stopping at the first match; with unique row ids,
        // only one row acts.
        for (int i = 0; i < rows.size(); i++) {
            int[] row = rows.get(i);
            if (row[0] != v.getId()) {
                continue;
            }
            if (row[5] == 1) {
                dateTextId = row[1];
                dateDialog.setTitle(row[2]);
                dateDialog.setDate(dates.get(row[1]));
                dateDialog.show();
            } else {
                // An input type of 0 becomes null, leaving the input dialog's default.
                showDialog(row[2], row[3], getRowText(row[1]), row[4] == 0 ? null : row[4], REQUEST_TEXT + i);
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date endDate, String dateText, String timeText) {
        // The date is stored under the row chosen in handleClick and shown with dateFormat;
        // endDate and the two text arguments are ignored.
        dates.put(dateTextId, date);
        ((TextView) findView(dateTextId)).setText(CommonConfig.dateFormat.format(date));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subtracting the base recovers the row index. Codes outside 0 to rows.size() - 1, such as
        // requests made by the parent, are ignored here.
        int index = requestCode - REQUEST_TEXT;
        if (resultCode == Activity.RESULT_OK && data != null && index >= 0 && index < rows.size()) {
            setRowText(rows.get(index)[1], getResultText(data));
        }
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        this.detail = detail;
    }

    @Override
    public void onResetState() {
        super.onResetState();
        showProgress(getBaseActivity()).show();
        if (getMode() == CostMode.CREATE) {
            submit(null);
        } else if (getMode() == CostMode.EDIT) {
            submit(detail.getId());
        }
    }

    @Override
    public void onAmountUpdated(double all, double max, Currency currency) {
        super.onAmountUpdated(all, max, currency);
        // A max of 0 means no standard, so the entry is flagged only when max is nonzero and all
        // exceeds it.
        setOverStandard(max != 0d && all > max);
    }
}
