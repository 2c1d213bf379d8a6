/*
 * Shows one month's expense records for a single cost status, summed per cost category, with a
 * grand total. The status comes from the starting intent; the month is kept as monthOffset, a
 * count of months from the current one, changed by the arrow buttons or the month picker. Each
 * change relabels the date text and calls onRefresh, whose result onSuccess folds into
 * per-category rows. Tapping a row opens BlotterActivity with the same month, status and that
 * row's category.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.adapter.ExpensesExcelAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

public class ExpensesExcelActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, DateTimeDialog.OnDateTimeSetListener,
        HttpRequest.ResponseCallback<List<ExpensesList>> {

    @ViewInject(R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_unamortized)
    private ListView listView;
    private ExpensesExcelAdapter adapter;
    private TextView dateText;
    private TextView amountText;
    private DateTimeDialog dateDialog;
    /**
     * Months relative to now: 0 is the current month, -1 the one before; month() and
     * buildMonthLabel both apply it to today's date.
     */
    private int monthOffset;
    private ExpensesActivity.CostStatus status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_excel);
    }

    @Override
    @SuppressLint("InflateParams")
    public void initData(Bundle savedInstanceState) {
        adapter = new ExpensesExcelAdapter(self);
        dateText = (TextView) findViewById(R.id.tv_date);
        amountText = (TextView) findViewById(R.id.tv_amount);
        dateDialog = new DateTimeDialog(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // status must be read before the onRefresh call below, which sends it with the request.
        status = (ExpensesActivity.CostStatus) getIntentBundle().getSerializable("costStatus");
        super.setTitle(
                getString(R.string.title_excel_, getString(status == ExpensesActivity.CostStatus.Unamortized
                        ? R.string.title_unamortized : R.string.title_amortized)));
        super.setBackTitleRes(R.string.back);
        listView.setAdapter(adapter);

        dateText.setText(buildMonthLabel(monthOffset));
        onRefresh();

        dateDialog.reset();
        dateDialog.setTitle(R.string.title_choose_month);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        dateDialog.setOnDateTimeSetListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date:
                dateDialog.show();
                break;

            case R.id.ib_left:
                // Calendar.add rolls the year, so stepping back from offset 0 in January shows
                // December of the previous year.
                monthOffset--;
                dateText.setText(buildMonthLabel(monthOffset));
                onRefresh();
                break;

            case R.id.ib_right:
                monthOffset++;
                dateText.setText(buildMonthLabel(monthOffset));
                onRefresh();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A page size of 0 asks for all of the month's records.
        BusinessApi.getInstance(this).loadExpenseBills(month(), status, 0, 0, this);
    }

    @Override
    public void onSuccess(List<ExpensesList> result) {
        // Stops the refresh spinner, then the list is rebuilt from scratch rather than appended
        // to.
        refreshLayout.setRefreshing(false);
        // One row per cost category, holding its total of the month.
        Map<Integer, ExpensesList> totals = new LinkedHashMap<>();
        // The LinkedHashMap keeps categories in first-seen order. Example: records (type 1, 10),
        // (type 2, 5), (type 1, 3) give rows type 1 = 13 and type 2 = 5, and the total label shows
        // 18.
        double sum = 0;
        for (ExpensesList item : result) {
            ExpensesList total = totals.get(item.getTempType());
            if (total == null) {
                total = new ExpensesList();
                total.setTempType(item.getTempType());
                total.setTempName(item.getTempName());
                totals.put(item.getTempType(), total);
            }
            total.setAmount(total.getAmount() + item.getAmount());
            sum += item.getAmount();
        }
        adapter.clear();
        adapter.addAll(totals.values());
        amountText.setText(getString(R.string.lable_total_, CommonConfig.amountFormat.format(sum)));
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        // Stops the spinner and shows the server's message as given; the list keeps its previous
        // rows.
        refreshLayout.setRefreshing(false);
        showToast(strMsg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's category goes along as tempType, with the month string and status this screen
        // loaded with.
        Bundle data = new Bundle();
        data.putString("month", month());
        data.putSerializable("costStatus", status);
        data.putInt("tempType", adapter.getItem(position).getTempType());
        openActivity(BlotterActivity.class, data);
    }

    /** The chosen month as the expense list asks for it (yyyyMM). */
    private String month() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, monthOffset);
        return CommonConfig.yearMonthFormat.format(calendar.getTime());
    }

    @Override
    public void onDateSet(DatePicker view, Date startDate, Date endDate, String caption,
            String formatDate) {
        // Shows the picked month's label, then turns it into an offset so later arrow taps and
        // month() continue from it. Time.month and Calendar.MONTH both count from 0, so the
        // difference is consistent. Example: month index 11 of the previous year while the current
        // index is 1 gives (-1) * 12 + (11 - 1) = -2.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        dateText.setText(formatDateRange(calendar));

        Time time = new Time();
        time.setToNow();
        int year = time.year;
        int month = time.month;
        int targetYear = calendar.get(Calendar.YEAR);
        int targetMonth = calendar.get(Calendar.MONTH);

        monthOffset = (targetYear - year) * 12 + (targetMonth - month);
        onRefresh();
    }

    private String buildMonthLabel(int offset) {
        // Label for today's month moved by offset months.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, offset);

        return formatDateRange(calendar);
    }

    private String formatDateRange(Calendar calendar) {
        // Builds a first-to-last-day range for the calendar's month, with the year, month and day
        // strings as unit markers. The month is padded to two digits and the last day comes from
        // getActualMaximum, so a 30-day fourth month reads year, 04, 01 to 04, 30.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        return new StringBuffer()
                .append(year).append(getString(R.string.lable_year))
                .append(month < 10 ? ("0" + month) : month).append(getString(R.string.lable_month))
                .append("01").append(getString(R.string.lable_day))
                .append("-")
                .append(month < 10 ? ("0" + month) : month).append(getString(R.string.lable_month))
                .append(endDay).append(getString(R.string.lable_day))
                .toString();
    }
}
