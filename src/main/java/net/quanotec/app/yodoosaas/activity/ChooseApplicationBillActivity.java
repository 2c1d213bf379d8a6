/*
 * Shows a paged list of application bills that a loan bill can link to, fetched from
 * BusinessApi.loadRelatedApplications with this activity as the callback, and hands the chosen one
 * back to the caller. onRefresh asks for page 1 and onGetMore for the next page. onSuccess and
 * onFailure both read pageIndex to tell a reload from an appended page, and on a reload they empty
 * the adapter and put the caller's existing bill first. The adapter has to be created in initData
 * before initListener sets it on the list and starts the first load.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseAppilicationBillAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.RelationApplicationBill;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 选择借款单要关联的申请单（日常费用或出差申请单），结果以 "applicationBill" 交回。
 */
public class ChooseApplicationBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener,HttpRequest.ResponseCallback<List<RelationApplicationBill>>,RTPullListView.OnGetMoreListener {
    @ViewInject(R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_travel)
    private RTPullListView listView;
    @ViewInject(R.id.tv_prompt)
    private TextView promptView;
    private ChooseAppilicationBillAdapter adapter;
    /**
     * Page last requested, starting at 1; it is shared between the two request methods and the two
     * callbacks, which read it to tell a first page from a later one.
     */
    private int pageIndex;
    /**
     * Bill the caller passed in, or null when it sent none; it is put at the top of every first
     * page whether or not the server returns it.
     */
    private RelationApplicationBill existingBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new ChooseAppilicationBillAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);

        listView.setRefreshable(false);
        // This size is also the page size sent with every request, so the list and the server
        // count pages the same way.
        listView.setPageSize(20);
        listView.setAdapter(adapter);

        Bundle bundle = getIntentBundle();
        String uuid = bundle.getString("selectedApplicationBill");
        // Marks the row whose uuid the caller had chosen, so it shows as selected again.
        adapter.setSelectedUuid(uuid);
        existingBill = (RelationApplicationBill)bundle.getSerializable("existsApplicationBill");

        onRefresh();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void onSuccess(List<RelationApplicationBill> data) {
        refreshLayout.setRefreshing(false);
        // 第一页
        if (pageIndex == 1) {
            // A reload starts from an empty adapter, so rows of earlier pages do not stay behind.
            adapter.clear();
            if (existingBill!=null){
                adapter.add(existingBill);
            }
        }
        adapter.addAll(data);
        // The row count from the server, not the adapter size, is passed on, so the list can
        // decide from the page size of 20 whether more pages remain.
        listView.onLoadFinished(data.size());
    }

    @Override
    public void onFailure(int errorNo, String errorMsg) {
        refreshLayout.setRefreshing(false);
        // A failed first page still shows the caller's bill alone; a failed later page leaves the
        // rows already loaded untouched.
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
        // Page numbers start at 1; onSuccess and onFailure treat 1 as a reload.
        pageIndex = 1;
        BusinessApi.getInstance(this).loadRelatedApplications(pageIndex, listView.getPageSize(), this);
    }

    @Override
    public void onGetMore() {
        // Incremented before the request, so a failed load-more still advances the counter and the
        // next attempt asks for the following page.
        pageIndex++;
        BusinessApi.getInstance(this).loadRelatedApplications(pageIndex, listView.getPageSize(), this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_confirm:
                // The selection may be null when nothing was picked; it is returned as-is.
                RelationApplicationBill data = adapter.getSelectedBill();
                Intent i = new Intent();
                // The caller reads this under the key "applicationBill"; RESULT_OK is set even
                // when nothing was chosen.
                i.putExtra("applicationBill", data);
                setResult(RESULT_OK, i);
                finish();
                break;
            default:
                break;
        }
    }

    public void showSelectedBill(String linkBill){
        promptView.setText(getString(R.string.lable_selected_someone_bill,linkBill));
    }
}
