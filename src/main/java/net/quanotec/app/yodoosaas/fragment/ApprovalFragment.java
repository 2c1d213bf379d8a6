/*
 * Shows one page-loaded list of bills for the approval status stored under "status" in the
 * fragment arguments, and lets the user agree or refuse all checked bills at once. Page loads go
 * through BusinessApi with this fragment as the callback, using filter values read from the host
 * ApprovalActivity, and the results are appended to or replace the adapter's list. Batch approval
 * is a chain: a button click picks the approval type, then a reason dialog stores the reason, then
 * a confirm dialog sends approveBill. The chosen type, ids, names and reason are kept in fields
 * between these steps. The host must be an ApprovalActivity, because it is cast to one for filters
 * and the empty view.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.activity.ApprovalActivity.ApprovalStatus;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.BillStatusActivity;
import net.quanotec.app.yodoosaas.adapter.BillListAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ApprovalReasonDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * The fragment is its own listener for refresh, paging, item clicks, the batch buttons and the
 * reason dialog, and it is the callback for every page request.
 */
public class ApprovalFragment extends BaseFragment implements DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<BusinessBillList>>, RTPullListView.OnGetMoreListener {

    /**
     * The annotated views are assigned by BaseFragment.injectViews in onActivityCreated and stay
     * null if injection fails.
     */
    @ViewInject(R.id.refresh_approval)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_approval)
    private RTPullListView listView;
    @ViewInject(R.id.lay_wait_approval)
    private LinearLayout waitApprovalLayout;
    @ViewInject(R.id.tv_approval_argee)
    private TextView agreeText;
    @ViewInject(R.id.tv_approval_required)
    private TextView requiredText;
    private BillListAdapter billAdapter;
    //审批条件
    private int page;
    private ApprovalReasonDialog reasonDialog;
    private IOSDialog iosDialog;
    private String reason;
    /**
     * This is set by the batch button click and read again after both dialogs, so it decides which
     * confirm text is shown and which status is sent.
     */
    private BillStatusManager.BillStatus approvalType;
    /**
     * These hold comma-joined uuids and types of the checked bills, captured when the reason
     * dialog opens, so later changes to the checks do not affect the request.
     */
    private String selectedIds, selectedNames;
    //筛选条件
    private String billTypes, antiStop;
    /**
     * This builder is reused across loads; loadFilterParams empties it before rebuilding, but only
     * when a filter bundle exists.
     */
    private StringBuilder newMembers = new StringBuilder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approval, container, false);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        billAdapter = new BillListAdapter(getBaseActivity());
        reasonDialog = new ApprovalReasonDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The same size is read back for every request, so each page asks for 20 bills.
        listView.setPageSize(20);
        // The list's own refresh is turned off; refreshing comes from refreshLayout, whose
        // listener is this fragment.
        listView.setRefreshable(false);
        listView.setAdapter(billAdapter);
        // Checkboxes appear only when the batch approval flag is on, matching the visibility rule
        // in setWaitVisibility.
        billAdapter.setCheckable(isBatchApprovalEnabled());
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        agreeText.setOnClickListener(this);
        requiredText.setOnClickListener(this);
        billAdapter.setOnItemClickListener(billClickListener);
        reasonDialog.setOnButtonClickListener(this);
    }


    @Override
    public void onVisible() {
        super.onVisible();
        // The empty view is updated from the current count before the reload, so it reflects
        // existing data until the response arrives.
        ApprovalActivity activity = (ApprovalActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.updateEmptyView(billAdapter.getCount());
        }
        // Each time the fragment becomes visible it reloads the first page. A successful batch
        // approval also reaches here to refresh.
        onRefresh();
    }

    //加载更多
    @Override
    public void onGetMore() {
        page++;
        ApprovalStatus status = (ApprovalStatus) getArguments().getSerializable("status");
        int pageSize = listView.getPageSize();
        // Filters are re-read on every request, so a filter change in the activity applies to the
        // next page too.
        loadFilterParams();
        BusinessApi.getInstance(getBaseActivity()).loadApprovalBills(status, page, pageSize, billTypes, newMembers.toString(), antiStop, this);
    }

    //加载最新数据
    @Override
    public void onRefresh() {
        page = 1;
        ApprovalStatus status = (ApprovalStatus) getArguments().getSerializable("status");
        int pageSize = listView.getPageSize();
        loadFilterParams();
        BusinessApi.getInstance(getBaseActivity()).loadApprovalBills(status, page, pageSize, billTypes, newMembers.toString(), antiStop, this);
    }

    @Override
    public void onSuccess(List<BusinessBillList> response) {
        // If injection left the views null, the response is dropped and no view or adapter is
        // touched.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // Page 1 means a fresh load, so the old rows are replaced; later pages are appended.
            if (page == 1) {
                billAdapter.clear();
            }
            ApprovalStatus status = (ApprovalStatus) getArguments().getSerializable("status");
            billAdapter.addAll(response);
            billAdapter.setCheckStatus(status.getCode());
            // The number of rows returned is passed to the list so it can finish its loading
            // state.
            listView.onLoadFinished(response.size());
            ApprovalActivity activity = (ApprovalActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.updateEmptyView(billAdapter.getCount());
            }
            setWaitVisibility(billAdapter.getCount());
        }
    }

    @Override
    public void onFailure(int statusCode, String errorMsg) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            if (page == 1) {
                billAdapter.clear();
            }
            // A failure reports zero new rows. On page 1 the list is left empty, and on later
            // pages the rows already shown are kept.
            listView.onLoadFinished(0);
            ApprovalActivity activity = (ApprovalActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.updateEmptyView(billAdapter.getCount());
            }
            setWaitVisibility(billAdapter.getCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusinessBillList billList = (BusinessBillList) parent.getItemAtPosition(position);
        // The fragment arguments, including "status", are forwarded to the detail screen.
        BillCateManager.getInstance(getBaseActivity()).openDetailWithBundle(getBaseActivity(), billList, BaseBillDetailActivity.LookType.APPROVAL, getArguments());
    }

    BillListAdapter.OnBillClickListener billClickListener = new BillListAdapter.OnBillClickListener() {
        @Override
        public void onBillClick(BusinessBillList bill) {
            // getArguments returns the fragment's own Bundle, so these keys are written into it
            // and remain there for later reads.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("lookType", BaseBillDetailActivity.LookType.APPROVAL);
            bundle.putInt("type", bill.getType());
            bundle.putString("uuid", bill.getUuid());
            bundle.putLong("time", bill.getCreateOn());
            bundle.putInt("createBy", bill.getCreateBy());
            bundle.putSerializable("object", bill);
            openActivity(BillStatusActivity.class, bundle);
        }
    };

    private void setWaitVisibility(int count) {
        ApprovalStatus status = (ApprovalStatus) getArguments().getSerializable("status");
        // For example, with the flag on, status STATUS_WAIT_APPROVAL and 3 rows, the batch bar is
        // shown; any other status or 0 rows hides it.
        if (isBatchApprovalEnabled() && status == ApprovalStatus.STATUS_WAIT_APPROVAL && count > 0) {
            waitApprovalLayout.setVisibility(View.VISIBLE);
        } else {
            waitApprovalLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Batch approval needs role id "20" in the user's comma-separated role list. For example,
        // "3,20" splits to ["3","20"] and passes, while "3, 20" yields " 20" and fails.
        String homeIds = YodooApplication.getInstance().getCurrentUser().getSystemRoleIds();
        if (TextUtils.isEmpty(homeIds)) {
            showToast(R.string.lable_un_onekey_approval);
            return;
        }
        List<String> idlist = Arrays.asList(homeIds.split(","));
        if (!idlist.contains("20")) {//没有角色20则无一键审批权限
            showToast(R.string.lable_un_onekey_approval);
            return;
        }
        switch (view.getId()) {
            case R.id.tv_approval_argee:
                approvalType = BillStatusManager.BillStatus.AGREE;
                showApprovalDialog(R.string.lable_approval_argee, R.string.lable_approval_argee_def_content);
                break;
            case R.id.tv_approval_required:
                approvalType = BillStatusManager.BillStatus.REFUSE;
                showApprovalDialog(R.string.lable_approval_required, R.string.lable_bill_status_refuse);
                break;

        }
    }

    //显示审批弹窗
    private void showApprovalDialog(int titleId, int reasonId) {
        // Names are taken from the checked bills' types and ids from their uuids. Both lists are
        // joined the same way.
        List<String> listId = billAdapter.getCheckedUuids();
        List<String> listNames = billAdapter.getCheckedTypes();
        if (listId == null || listId.size() < 1) {
            showToast(R.string.toast_approval_null);
            return;
        }
        //获取id集合数组
        StringBuilder ids = new StringBuilder();
        // The values are joined with commas and no trailing separator; for example, ["a","b","c"]
        // becomes "a,b,c".
        for (int i = 0; i < listId.size(); i++) {
            if (i != 0) {
                ids.append(",");
            }
            ids.append(listId.get(i));
        }
        //获取用户名数组
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < listNames.size(); i++) {
            if (i != 0) {
                names.append(",");
            }
            names.append(listNames.get(i));
        }
        selectedNames = names.toString();
        selectedIds = ids.toString();
        reasonDialog.setTitle(titleId);//弹窗标题
        reasonDialog.setHintRes(reasonId);//审批默认理由
        reasonDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button is handled. An empty reason shows a toast and stops before the
        // confirm step.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String reason = reasonDialog.getReason();
            if (TextUtils.isEmpty(reason)) {
                showToast(R.string.toast_please_input_reason);
                return;
            }
            this.reason = reason;
            if (approvalType == BillStatusManager.BillStatus.AGREE) {
                showConfirmDialog(R.string.lable_argee_title, R.string.lable_argee_msg);
            } else if (approvalType == BillStatusManager.BillStatus.REFUSE) {
                showConfirmDialog(R.string.lable_required_title, R.string.lable_required_msg);
            }
        }
    }

    //显示确定框
    private void showConfirmDialog(int titleId, int msgId) {
        // A new dialog replaces the field each time, so dialogListener always dismisses the most
        // recent one.
        iosDialog = new IOSDialog(getActivity());
        iosDialog.setTitle(getString(titleId));
        iosDialog.setMessage(getString(msgId));
        iosDialog.setPositiveButton(R.string.btn_yes, dialogListener);
        iosDialog.setNegativeButton(R.string.btn_no, dialogListener);
        iosDialog.show();
    }

    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both buttons close the confirm dialog, but only "yes" sends the request, using the
            // ids, names, type and reason stored in earlier steps.
            iosDialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showProgress(getActivity()).show();
                approve(selectedIds, selectedNames, approvalType, reason, 0);
            }
        }
    };

    /**
     * 批量审批
     *
     * @param ids        id列表
     * @param names      用户名列表
     * @param status     审批状态
     * @param reason     审批理由
     */
    private void approve(String ids, String names, BillStatusManager.BillStatus status, String reason, int forceDepth) {
        // On success the checks are cleared and onVisible reloads page 1. On failure only the
        // progress dialog is closed, so the checks stay for a retry.
        HttpRequest.ResponseCallback callback = new HttpRequest.ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                showToast(R.string.toast_approval_success);
                if (billAdapter != null) {
                    billAdapter.clearCheckedUuids();
                    billAdapter.clearCheckedTypes();
                }
                onVisible();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                dismissProgress();
            }
        };
        // forceDepth is passed through unchanged; the only caller here passes 0.
        BusinessApi.getInstance(getActivity()).approveBill(ids, names, status, reason, forceDepth, callback);
    }


    /**
     * 判断批量审批开关
     */
    private boolean isBatchApprovalEnabled() {
        // The result is false when the flags are null or empty or lack the key. It is also false
        // when the value is null or not a Boolean, because the resulting exception is caught.
        boolean isEnable = false;
        try {
            Map flags = YodooApplication.getInstance().getSettingFlags();
            if (flags != null && flags.size() > 0 && flags.containsKey("Menu_Batch_Approval")) {
                isEnable = (Boolean) flags.get("Menu_Batch_Approval");
            }
        } catch (Exception e) {
        }
        return isEnable;
    }

    //加载筛选数据
    private void loadFilterParams() {
        // The bundle keys "billTypes", "antistop" and "newmembers" must match what
        // ApprovalActivity puts into its filter bundle.
        Bundle bundle = ((ApprovalActivity) getActivity()).getFilterBundle();
        if (bundle != null) {
            billTypes = bundle.getString("billTypes");
            antiStop = bundle.getString("antistop");
            String[] members = bundle.getStringArray("newmembers");
            // The builder is reset before appending, so members do not pile up across loads.
            newMembers.setLength(0);
            if (members != null) {
                for (int i = 0; i < members.length; i++) {
                    if (i != 0) {
                        newMembers.append(",");
                    }
                    newMembers.append(stripChat(members[i]));
                }
            }
        }
    }

    private String stripChat(String data) {
        // Every occurrence of "chat" is removed; for example, "chat1024" becomes "1024". Empty or
        // null input returns null.
        return !TextUtils.isEmpty(data) ? data.replaceAll("chat", "") : null;
    }
}
