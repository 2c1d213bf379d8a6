/*
 * Shows a paged list of daily-expense application bills, lets the user pick one and returns it to
 * the caller. Loading starts in initListener through onRefresh, which resets pageIndex to 1, and
 * onGetMore advances it; both pass this activity as the response callback. onSuccess and onFailure
 * both read pageIndex to decide whether to reset the list, and the confirm button closes the
 * activity with the adapter's selected bill.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseDailyApplicationAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 *
 * @Description:选择日常费用申请单
 */
public class ChooseDailyApplicationBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener,HttpRequest.ResponseCallback<List<RelationDailyExpensesApplicationBill>>,RTPullListView.OnGetMoreListener {
    @ViewInject(R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_travel)
    private RTPullListView listView;
    @ViewInject(R.id.tv_prompt)
    private TextView promptView;
    private ChooseDailyApplicationAdapter adapter;
    /**
     * 1-based page number of the last request; a value of 1 makes the next response replace the
     * list instead of appending to it.
     */
    private int pageIndex;
    /**
     * Bill handed in by the caller. It is put back at the head of the list whenever page 1 is
     * reloaded, whatever the server returns.
     */
    private RelationDailyExpensesApplicationBill existingBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new ChooseDailyApplicationAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);

        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);

        // The caller sends the uuid of the chosen bill and the bill object under separate keys.
        // The uuid marks the pre-selected row and the object is shown in the list.
        Bundle bundle = getIntentBundle();
        String uuid = bundle.getString("selectedApplicationBill");
        adapter.setSelectedUuid(uuid);
        existingBill = (RelationDailyExpensesApplicationBill)bundle.getSerializable("existsApplicationBill");

        // The first load happens here, after existingBill is read, because onSuccess needs it when
        // it fills page 1.
        onRefresh();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void onSuccess(List<RelationDailyExpensesApplicationBill> data) {
        refreshLayout.setRefreshing(false);
        // 第一页
        if (pageIndex == 1) {
            adapter.clear();
            if (existingBill!=null){
                adapter.add(existingBill);
            }
        }
        // Later pages are appended after the rows already shown, and the number of items in this
        // page is reported to the list view.
        adapter.addAll(data);
        listView.onLoadFinished(data.size());
    }

    @Override
    public void onFailure(int errorNo, String errorMsg) {
        refreshLayout.setRefreshing(false);
        // A failed first page still shows the caller's bill, and 0 loaded items are reported.
        if (pageIndex == 1) {
            adapter.clear();
            if (existingBill!=null){
                adapter.add(existingBill);
            }
        }
        listView.onLoadFinished(0);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        BusinessApi.getInstance(this).loadRelatedDailyExpenses(pageIndex, listView.getPageSize(), this);
    }

    @Override
    public void onGetMore() {
        // The page number is advanced before the request so that onSuccess sees a value above 1
        // and appends. For example, after the first page this requests page 2 with the list's page
        // size of 20.
        pageIndex++;
        BusinessApi.getInstance(this).loadRelatedDailyExpenses(pageIndex, listView.getPageSize(), this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_confirm:
                // The selected bill goes back under "dailyApplication" with RESULT_OK, and then
                // the activity closes.
                RelationDailyExpensesApplicationBill data = adapter.getSelectedBill();
                Intent i = new Intent();
                i.putExtra("dailyApplication", data);
                setResult(RESULT_OK, i);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the prompt text with a formatted message that names the given bill.
     */
    public void showSelectedBill(String linkBill){
        promptView.setText(getString(R.string.lable_selected_someone_bill,linkBill));
    }
}
