/*
 * Shows the approval steps of one bill, identified by detail_id from the intent, and sends pass,
 * reject or pass-to decisions on it. Steps come from OaApi.loadApprovalSteps. onSuccess puts a
 * built "submitted" node for the bill's creator in front of them, so the creator always appears
 * even when the server returns no approvers. easemobIds collects the participants' chat IDs for
 * the contact picker used by pass-to. passTo records that the pending approval was a pass-to so
 * the shared approvalCallback can pick its toast. billsType and detailId, both read in
 * initListener, must be set before any approval is sent.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.WorkapproveStatusAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.BottomMenuInput;

/**
 * 报销/申请单审批流程页面
 */
public class WorkApproveStatusActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, HttpRequest.ResponseCallback<List<ApprovalNode>>, BottomMenuInput.InputConfirmListener {

    @ViewInject(R.id.lv_work_approve_status)
    private ListView listView;

    @ViewInject(R.id.refresh_status)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.ll_approval_statud)
    private LinearLayout approvalStatusLayout;

    private WorkapproveStatusAdapter adapter;

    /**
     * Read from the intent in initListener; used both to load the steps and to send approvals.
     */
    private String detailId;// 单据id

    private BottomMenuInput bottomMenu;

    /**
     * Bill type from the intent, sent with every approve call.
     */
    private int billsType;

    /**
     * Set just before a pass-to request, so approvalCallback shows the pass-to toast instead of
     * the approval one.
     */
    private boolean passTo;

    /**
     * Rebuilt on each load, and passed to ContactPicker as the ID list when choosing a pass-to
     * target.
     */
    private List<String>  easemobIds = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workapprove_status);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new WorkapproveStatusAdapter(this);
        bottomMenu = new BottomMenuInput(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.setBackTitleRes(R.string.back);
        listView.setAdapter(adapter);
        Bundle bundle = getIntentBundle();
        detailId = bundle.getString("detail_id");
        String title = bundle.getString("bills_type_title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.leble_approve_status) : title);
        // The status layout is shown only when the caller supplied a title; without one, a default
        // title is used and the layout is hidden.
        approvalStatusLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        billsType = bundle.getInt("bills_type");
        // First load. adapter and bottomMenu from initData must already exist.
        onRefresh();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        bottomMenu.setInputListener(this);
    }

    /**
     * 刷新页面
     */
    @Override
    public void onRefresh() {
        OaApi.getInstance(this).loadApprovalSteps(detailId, this);
    }

    @Override
    public void onSuccess(List<ApprovalNode> nodeList) {
        // Stops the pull-to-refresh spinner and clears the list, so each load replaces rather than
        // appends.
        refreshLayout.setRefreshing(false);
        adapter.clear();
        Bundle bundle = getIntentBundle();
        int createBy = bundle.getInt("create_by");
        // A built node for the bill's creator, marked SUBMITED and stamped with the bill's
        // create_time from the intent.
        ApprovalNode self = new ApprovalNode();
        self.setConclusion(BillStatusManager.BillStatus.SUBMITED.getValue());
        self.setUpdatedOn(bundle.getLong("create_time"));
        self.setExecutorId(createBy);

        UserManager userManager = UserManager.getInstance(this);
        User current = userManager.getUserById(createBy);
        // When the creator is the signed-in user, the remark becomes the "me" label instead of the
        // stored remark.
        boolean isMe = userManager.getCurrentUser().getId() == createBy;

        // A fresh User holding only the fields needed for display, so the remark change does not
        // touch the stored user.
        User user = new User();
        user.setAvatarSmall(current.getAvatarSmall());
        user.setAvatarMid(current.getAvatarMid());
        user.setAvatarOriginal(current.getAvatarOriginal());
        user.setPositionName(current.getPositionName());
        user.setEasemobId(current.getEasemobId());
        user.setId(current.getId());
        user.setRemark(isMe ? getString(R.string.lable_me) : current.getRemark());
        self.setExecutor(user);
        // Prepends to the list passed in, so the creator node is always first and is included in
        // the loop below.
        nodeList.add(0, self);

        adapter.addAll(nodeList);
        easemobIds.clear();
        // The creator's ID is added here and again by the loop through the node at index 0. With
        // two approvers A and B the list becomes creator, creator, A, B.
        easemobIds.add(current.getEasemobId());
        for (ApprovalNode node : nodeList) {
            easemobIds.add(node.getExecutor().getEasemobId());
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
        // Code 1004 means no approvers were returned. It is handled as an empty list so the
        // creator node still shows and the spinner stops.
        if (errorCode == 1004) {// 请求无数据点击报销/申请时，服务器没有返回审批人，我们添加提交人
            onSuccess(new ArrayList<ApprovalNode>());
        } else {
            showToast(message);
            refreshLayout.setRefreshing(false);
        }
    }

    /* back click method */
    @Override
    public void onBackClick(View backButton) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = view.getChildAt(0);
        // Pull-to-refresh is enabled only at the very top. For example, if the first row is at
        // index 0 but scrolled 10 px above the padding, its top is below paddingTop, so refresh is
        // disabled.
        refreshLayout.setEnabled((firstChild == null || firstChild.getTop() >= view.getPaddingTop())
                && firstVisibleItem == 0);
    }

    /**
     * Dispatches on view ID. Reject and agree open the bottom input with the action value as its
     * tag, and onInputConfirm reads that tag back.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pass_to:// 转交
                ContactPicker.startChooseSingle(self, true, easemobIds.toArray(new String[easemobIds.size()]), 4097);
                break;
            case R.id.btn_refuse:// 驳回
                bottomMenu.showWithAction(v, InvoiceConverter.ApprovalAction.REJECT.getValue());
                break;
            case R.id.btn_agree:// 通过
                bottomMenu.showWithAction(v, InvoiceConverter.ApprovalAction.PASS.getValue());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logError("requestCode===" + requestCode + "==resultCode==" + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Results are used only when the picker returned OK with data and at least one ID; request
        // 4097 is the pass-to pick.
        if (resultCode == RESULT_OK && data != null) {
            String[] ids = ContactPicker.getNewMembers(data);

            if (ids == null || ids.length == 0) return;
            UserManager manager = UserManager.getInstance(this);
            switch (requestCode) {
                case 4097:// 转交审批人
                    // Only the first picked contact is used.
                    String passToId = ids[0];
                    logError("user pass to===" + passToId);
                    User to = manager.getUser(passToId);
                    // The remark is the current time in minuteFormat followed by a "current user
                    // passed to target" text built from both nicknames.
                    String remarks = CommonConfig.minuteFormat.format(new Date()) + " " + getString(R.string.lable_some_one_pass_to_some_one,
                            manager.getCurrentUser().getNickname(), to.getNickname());
                    passTo = true;
                    OaApi.getInstance(this).approve(billsType, detailId, InvoiceConverter.ApprovalAction.PASSTO.getValue(),
                            remarks, Integer.valueOf(to.getId()), approvalCallback);
                    easemobIds.clear();
                    // After the request is sent, the picker list becomes just the picked IDs.
                    easemobIds.addAll(Arrays.asList(ids));
                    break;
            }
        }
    }

    @Override
    public void onInputConfirm(View view, int menu, int tag, String content) {
        // Only menu 2 sends anything. The tag is the action passed to showWithAction, and content
        // is the typed comment; other tags are ignored.
        switch (menu) {
            case 2:
                if (tag == InvoiceConverter.ApprovalAction.PASS.getValue()) {
                    OaApi.getInstance(this).approve(billsType, detailId, InvoiceConverter.ApprovalAction.PASS.getValue(), content, approvalCallback);
                } else if (tag == InvoiceConverter.ApprovalAction.REJECT.getValue()) {
                    OaApi.getInstance(this).approve(billsType, detailId, InvoiceConverter.ApprovalAction.REJECT.getValue(), content, approvalCallback);
                }
                break;
        }
    }

    /**
     * Shared by pass, reject and pass-to. On success it reports result -1 (RESULT_OK) to the
     * caller and closes. On failure it only shows the message and leaves the screen open.
     */
    private HttpRequest.ResponseCallback<String> approvalCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String o) {
            showToast(passTo ? R.string.label_pass_to_success : R.string.toast_approval_success);
            setResult(-1);
            finish();
        }

        @Override
        public void onFailure(int errorCode, String message) {
            showToast(message);
        }
    };
}
