/*
 * Shows cash advance bills for a BillStatus (USER unless the intent supplies one) in pages of 20,
 * lets the user tick them, and returns the ticked bills as JSON. initListener reads the intent
 * bundle for the single-choice flag, the preselected uuids and the status, then calls onRefresh to
 * load the first page. onRefresh and onGetMore share pageIndex, and the response callbacks read it
 * to decide whether to replace or append rows. The confirm click turns each checked row into a
 * ClaimCashAdvanceBill, taking the category name and icon from BillCateManager, and sets the list
 * as the activity result under "cashAdvanceBill".
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseCashAdvanceBillAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.RelationCashAdvanceBill;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ChooseCashAdvanceBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, HttpRequest.ResponseCallback<List<RelationCashAdvanceBill>>,
        RTPullListView.OnGetMoreListener {

    @ViewInject(R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_travel)
    private RTPullListView listView;

    private ChooseCashAdvanceBillAdapter adapter;

    private BillStatus billStatus;
    /**
     * One-based page number: onRefresh sets it to 1 and onGetMore raises it before each request,
     * so callbacks can tell a first page from a later one.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new ChooseCashAdvanceBillAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);
        getRightButton().setText(R.string.btn_all_selected);
        // The list's own pull-to-refresh is off because the surrounding SwipeRefreshLayout drives
        // refreshes; the page size set next is also sent as the request size.
        listView.setRefreshable(false);
        listView.setPageSize(20);
        final Bundle bundle = getIntentBundle();
        // The key is read under this exact spelling; in single-choice mode the select-all button
        // is hidden, since selecting all rows would not fit one choice.
        boolean signleChecked = bundle.getBoolean("signleChecked", false);
        getRightButton().setVisibility(signleChecked ? View.GONE : View.VISIBLE);
        adapter.setSingleChoice(signleChecked);
        listView.setAdapter(adapter);
        ArrayList<String> uuids = bundle.getStringArrayList("selectedExpenses");
        adapter.setSelectedUuids(uuids);
        // A bundle without a status falls back to USER, so requests always carry a status.
        billStatus = (BillStatus) bundle.getSerializable("billStatus");
        if (billStatus == null) {
            billStatus = BillStatus.USER;
        }

        onRefresh();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        adapter.selectAll();
    }

    @Override
    public void onSuccess(List<RelationCashAdvanceBill> response) {
        refreshLayout.setRefreshing(false);
        // Page 1 means a fresh load, so earlier rows are dropped before the new ones are added;
        // any later page is appended.
        if (pageIndex == 1) {
            adapter.clear();
        }
        adapter.addAll(response);
        // Reports how many rows arrived to the list's load-more handling; the failure path below
        // reports 0.
        listView.onGetMoreComplete(response.size());
    }

    @Override
    public void onFailure(int code, String msg) {
        refreshLayout.setRefreshing(false);
        if (pageIndex == 1) {
            adapter.clear();
        }
        listView.onGetMoreComplete(0);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        BusinessApi.getInstance(this).loadRelatedCashAdvances(billStatus, pageIndex, listView.getPageSize(), this);
    }

    @Override
    public void onGetMore() {
        pageIndex++;
        BusinessApi.getInstance(this).loadRelatedCashAdvances(billStatus, pageIndex, listView.getPageSize(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            List<ClaimCashAdvanceBill> advancePayments = new ArrayList<>();
            boolean[] selecteds = adapter.getChecked();
            // A null checked array counts as no selection; index i is the adapter position, so
            // each flag matches the row returned by getItem(i).
            for (int i = 0, len = selecteds == null ? 0 : selecteds.length; i < len; i++) {
                if (selecteds[i]) {
                    RelationCashAdvanceBill selectedItem = adapter.getItem(i);
                    int type = selectedItem.getType();
                    // The row's numeric type picks the bill category whose name and icon go into
                    // the result entry.
                    BillCate billCa = BillCateManager.getInstance(this).findCate(type);
                    ClaimCashAdvanceBill selected = new ClaimCashAdvanceBill();
                    selected.setUpdatedOn(selectedItem.getUpdateOn());
                    selected.setTypeName(billCa.getName());
                    selected.setRemark(selectedItem.getRemark());
                    selected.setId(selectedItem.getUuid());
                    selected.setIcon(billCa.getIcon());
                    advancePayments.add(selected);
                }
            }
            Intent data = new Intent();
            // With nothing checked the result is the JSON of an empty list, still returned with
            // RESULT_OK.
            String value = JsonUtil.toJson(advancePayments);
            data.putExtra("cashAdvanceBill", value);
            setResult(RESULT_OK, data);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Each constant carries an int code, USER 0 and ALL 1, read back through getValue.
     */
    public static enum BillStatus {
        USER(0),
        ALL(1);

        private int value;

        BillStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
