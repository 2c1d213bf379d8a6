/*
 * Shows a paged list of finished business trips and lets the user start an expense claim from one.
 * refresh requests page 1 of trips with the finished status and loadNextPage requests the next
 * page; both are answered by billListCallback, which replaces the adapter contents on page 1 and
 * appends later pages. Tapping a row opens its detail screen with the approved status. The
 * adapter's own bill click instead runs fillTravelBill, loads that trip's expenses and, when
 * expensesCallback succeeds, onGotoNext opens the claim creation screen. travelBill and
 * expensesList are shared across those steps, so fillTravelBill has to run before the expenses
 * request returns.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.BusinessTripListActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.adapter.BusinessTripAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class FinishedTravelBillFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipRefreshListView.LoadMoreListener,
        SwipRefreshListView.GetMoreListener {

    @ViewInject(R.id.lv_unamortized)
    private SwipRefreshListView listView;
    /**
     * refresh and both list callbacks check this field for null before loading or changing
     * anything.
     */
    @ViewInject(R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    private BusinessTripAdapter adapter;
    /**
     * Page of the last list request. refresh resets it to 1 and loadNextPage raises it before
     * asking, so the callbacks can read it to tell a first page from a later one.
     */
    private int pageNo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new BusinessTripAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Ten rows per page. refresh and loadNextPage read this back through getPageSize, so
        // changing it here changes every request.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The outer SwipeRefreshLayout is disabled, and in initEvents the list view gets this
        // fragment as its refresh listener.
        refreshLayout.setEnabled(false);
        adapter.setDisplayMode(3);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
        // The adapter's bill click starts the expense-claim flow, which is separate from the row
        // click handled in onItemClick.
        adapter.setClickListener(billClickListener);
    }
    @Override
    public void onVisible() {
        super.onVisible();
        // The empty-state view is updated from the current count first, and then refresh fetches
        // page 1 again each time the fragment becomes visible.
        BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
        if (activity != null&&!isHidden()) {
            activity.setNoDataVisible(adapter.getCount());
        }
        refresh();
    }
    @Override
    public void refresh() {
        if (refreshLayout!=null) {
        refreshLayout.setRefreshing(false);
        pageNo = 1;
        // The reply lands in billListCallback, which clears the adapter because pageNo is now 1.
        BusinessApi.getInstance(getBaseActivity()).loadTripBills(InvoiceConverter.TravelStatus.FINISHTRAVEL.getValue(), pageNo, listView.getPageSize(), billListCallback);
    }}

    @Override
    public void loadNextPage() {
        // With no network, the list view is told that zero rows arrived and pageNo is left
        // unchanged, so the next attempt asks for the same page.
        if (!NetworkUtil.isNetworkAvailable((Context) getBaseActivity())) {
            listView.onLoadComplete(0);
            return;
        }
        // For example, after refresh pageNo is 1, so the first load-more asks for page 2 with page
        // size 10.
        pageNo++;
        int pageSize = listView.getPageSize();
        BusinessApi.getInstance(getBaseActivity()).loadTripBills(InvoiceConverter.TravelStatus.FINISHTRAVEL.getValue(), pageNo, pageSize, billListCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillCateManager cate = BillCateManager.getInstance(getBaseActivity());
        Bundle bundle = new Bundle();
        // These trips are finished, so the detail screen opens with the approved status and the
        // common look type.
        bundle.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_APPROVED);
        cate.openDetailWithBundle(getBaseActivity(), (BusinessBillList) parent.getItemAtPosition(position), BaseBillDetailActivity.LookType.COMMON, bundle);
    }

    private HttpRequest.ResponseCallback<List<BusinessBillList>> billListCallback = new HttpRequest.ResponseCallback<List<BusinessBillList>>() {
        @Override
        public void onSuccess(List<BusinessBillList> result) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                // Page 1 drops the old rows first, and later pages append. For example, 10 rows on
                // page 1 plus 4 on page 2 gives a count of 14.
                if (pageNo == 1) {
                    adapter.clear();
                }
                adapter.addAll(result);
                // Reports the number of rows received. The failure path and the offline branch of
                // loadNextPage report 0.
                listView.onLoadComplete(result.size());
                BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
                if (activity != null&&!isHidden()) {
                    activity.setNoDataVisible(adapter.getCount());
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                // A failed first page leaves the list empty, while a failed later page keeps the
                // rows already loaded.
                if (pageNo == 1) {
                    adapter.clear();
                }
                listView.onLoadComplete(0);
                BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
                if (activity != null&&!isHidden()) {
                    activity.setNoDataVisible(adapter.getCount());
                }
            }
        }
    };
    /**
     * Holds the expenses of the trip last clicked through billClickListener. The list is reused
     * across clicks and emptied in expensesCallback before each fill.
     */
    private List<ExpensesList> expensesList;

    public void onGotoNext() {
        Bundle bundle = new Bundle();
        // Both travelBill and expensesList are sent as JSON strings, so fillTravelBill and
        // expensesCallback must have set them before this runs.
        bundle.putString("billapplication", JsonUtil.toJson(travelBill));
        bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
        bundle.putString("expenses_list", JsonUtil.toJson(expensesList));
        openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
    }

    BusinessTripAdapter.OnBillClickListener billClickListener = new BusinessTripAdapter.OnBillClickListener() {
        @Override
        public void onBillClick(BusinessBillList bill) {
            // A null bill does nothing. Otherwise the trip fields are copied first, so that
            // expensesCallback can tag each expense with the trip's uuid, and a progress dialog
            // covers the wait.
            if (bill!=null){
                fillTravelBill(bill);
                showProgress(getBaseActivity()).show();
                BusinessApi.getInstance(getBaseActivity()).loadBillsByTrip(bill.getUuid(),expensesCallback);
            }
        }
    };
    /**
     * Set by fillTravelBill and read later by expensesCallback and onGotoNext.
     */
    private RelationTravelApplicationBill travelBill ;
    HttpRequest.ResponseCallback<List<ExpensesList>> expensesCallback = new HttpRequest.ResponseCallback<List<ExpensesList>>() {
        @Override
        public void onSuccess(List<ExpensesList> result) {
            dismissProgress();
            //报销单集合
            if (expensesList==null){
                expensesList = new ArrayList<>();
            }
            expensesList.clear();
            // A null or empty result still reaches onGotoNext with an empty list. Each item that
            // is received gets the trip's uuid as its temporary travel id.
            if (result!=null&&result.size()>0){
                for (ExpensesList item : result){
                    item.setTempTravelid(travelBill.getUuid());
                    expensesList.add(item);
                }
            }
            onGotoNext();
        }

        @Override
        public void onFailure(int errorCode, String error) {
            // On failure only the progress dialog closes: no screen opens, and expensesList keeps
            // its earlier contents.
            dismissProgress();
        }
    };

    /**
     * 将行程中的相关属性提取出来
     */
    public void fillTravelBill(BusinessBillList bill){
        // A new object is built each time, so no field from an earlier trip carries over. Only
        // uuid, remark, update time, approval status, type and creator are copied.
        travelBill = new RelationTravelApplicationBill();
        travelBill.setUuid(bill.getUuid());
        travelBill.setRemark(bill.getRemark());
        travelBill.setUpdateOn(bill.getUpdatedOn());
        travelBill.setBillApprovalStatus(bill.getBillApprovalStatus());
        travelBill.setType(bill.getType());
        travelBill.setCreateBy(bill.getCreateBy());
    }
}
