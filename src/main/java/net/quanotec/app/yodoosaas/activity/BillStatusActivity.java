package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.activity.ApprovalActivity.ApprovalStatus;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity.LookType;
import net.quanotec.app.yodoosaas.adapter.BillStatusAdapter;
import net.quanotec.app.yodoosaas.api.BaseHttpApi.ResultCallback;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager.BillStatus;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager.AffairsType;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ApprovalReasonDialog;
import net.quanotec.app.yodoosaas.view.ChatTypePopup;
import net.quanotec.app.yodoosaas.view.PassToPopup;

public class BillStatusActivity extends BaseActivity implements
        DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AbsListView.OnScrollListener, ResponseCallback<List<ApprovalNode>> {
    @ViewInject(R.id.lv_bill_status)
    private ListView statusListView;
    @ViewInject(R.id.refresh_status)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.ll_approval)
    private View approvalLayout;
    @ViewInject(R.id.fl_checked)
    private View checkedLayout;
    private BillStatusAdapter adapter;
    private PassToPopup passToPopup;
    private ApprovalReasonDialog approvalDialog;
    private String billUuid;
    private BillStatus operationType;
    private boolean showApprovalButtons;
    private ChatTypePopup singleChoiceMenu;
    private ApprovalStatus approvalStatus;
    private boolean currentUserInvolved;

    private static final Map<String, User> executorsByEasemobId = new HashMap<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bill_status);
    }

    @Override
    public void initData(Bundle bundle) {
        adapter = new BillStatusAdapter(this);
        passToPopup = new PassToPopup(this);
        approvalDialog = new ApprovalReasonDialog(this);
        singleChoiceMenu = new ChatTypePopup(this);
    }

    @Override
    public void initListener(Bundle bundle) {
        super.setBackTitleRes(R.string.back);
        getRightImageButton().setImageResource(R.drawable.draw_start_chat_white);
        statusListView.setAdapter(adapter);
        bundle = getIntentBundle();
        LookType lookType = (LookType) bundle.getSerializable("lookType");
        if (lookType == null) lookType = LookType.COMMON;
        this.approvalStatus = (ApprovalStatus) bundle.getSerializable("status");
        showApprovalButtons = lookType != LookType.COMMON
                && approvalStatus != ApprovalStatus.STATUS_APPROVED && approvalStatus != ApprovalStatus.STATUS_INFORM;
        int type = bundle.getInt("type", -1);
        if (!showApprovalButtons) {
            String[] listTitle = getResources().getStringArray(
                    R.array.bill_type_name);
            setTitle(type == -1 ? getString(R.string.title_bill_status)
                    : listTitle[type]);
        } else {
            setTitle(R.string.leble_approve_status);
        }
        approvalLayout.setVisibility(showApprovalButtons ? View.VISIBLE : View.GONE);
        billUuid = bundle.getString("uuid");
        passToPopup.setBillId(billUuid);
        onRefresh();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        approvalDialog.setOnConfirmListener(this);
        refreshLayout.setOnRefreshListener(this);
        statusListView.setOnScrollListener(this);
    }

    @Override
    public void onRightIbClick(View view) {
        super.onRightIbClick(view);
        if (!adapter.isSelectable()) {
            checkedLayout.setVisibility(View.VISIBLE);
            approvalLayout.setVisibility(View.GONE);
            adapter.setSelectionMode(true, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (data == null) return;
        String[] simpleNames = ContactPicker.getNewMembers(data);
        if (simpleNames == null || simpleNames.length == 0) return;
        UserManager um = UserManager.getInstance(this);
        switch (requestCode) {
            case 36:
                User user = um.getUser(simpleNames[0]);
                String content = CommonConfig.minuteFormat.format(new Date()) +
                        " " + getString(R.string.lable_some_one_pass_to_some_one,
                        um.getCurrentUser().getNickname(), user.getNickname());
                approve(billUuid, operationType, content, user.getId());
                break;
            case 37:
                StringBuilder sb = new StringBuilder();
                User u;
                for (int i = 0; i < simpleNames.length; i++) {
                    u = um.getUser(simpleNames[i]);
                    if (i != 0) sb.append(",");
                    sb.append(u.getId());
                }
                inform(billUuid, sb.toString());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_all:/* 申请群聊 */
                chatWithGroup((List<Integer>) null);
                break;
            case R.id.btn_single:
                singleChoiceMenu.dismiss();
                checkedLayout.setVisibility(View.VISIBLE);
                approvalLayout.setVisibility(View.GONE);
                adapter.setSelectionMode(true, true);
                break;
            case R.id.btn_save:
                if (adapter.isMultiSelect()) {
                    List<Integer> selectedIds = adapter.getSelectedIds();
                    if (selectedIds == null || selectedIds.size() < 1) {
                        showToast(R.string.toast_please_choose_user);
                        break;
                    }
                    chatWithGroup(selectedIds);
                } else {
                    User user = adapter.getSelectedUser();
                    if (user == null) {
                        showToast(R.string.toast_please_choose_user);
                        break;
                    }
                    passTo(user.getEasemobId());
                }
                break;
            case R.id.btn_pass_to:
                operationType = BillStatus.PASS_TO;
                passToPopup.showAsDropDown(approvalLayout);
                break;
            case R.id.btn_agree:
                operationType = BillStatus.AGREE;
                approvalDialog.setTitle(R.string.lable_approval_argee);
                approvalDialog.setHintRes(R.string.lable_approval_argee_def_content);
                approvalDialog.show();
                break;
            case R.id.btn_refuse:
                operationType = BillStatus.REFUSE;
                approvalDialog.setTitle(R.string.lable_approval_required);
                approvalDialog.setHintRes(R.string.lable_approval_required_def_content);
                approvalDialog.show();
                break;
        }
    }

    @Override
    public void onRefresh() {
        BusinessApi.getInstance(this).loadFlowSteps(billUuid, this);
    }

    @Override
    public void onSuccess(List<ApprovalNode> result) {
        refreshLayout.setRefreshing(false);
        adapter.clear();
        Bundle bundle = getIntentBundle();
        int userId = bundle.getInt("createBy");
        ApprovalNode submitApproval = new ApprovalNode();
        submitApproval.setConclusion(BillStatus.SUBMITED.getValue());
        submitApproval.setUpdatedOn(bundle.getLong("time"));
        submitApproval.setExecutorId(userId);
        UserManager um = UserManager.getInstance(this);
        User user = um.getUserById(userId);
        boolean isMe = (um.getCurrentUser().getId() == userId);
        User myself = new User();
        myself.setAvatarSmall(user.getAvatarSmall());
        myself.setAvatarMid(user.getAvatarMid());
        myself.setAvatarOriginal(user.getAvatarOriginal());
        myself.setPositionName(user.getPositionName());
        myself.setEasemobId(user.getEasemobId());
        myself.setId(user.getId());
        myself.setRemark(isMe ? getString(R.string.lable_me) : user.getRemark());

        submitApproval.setExecutor(myself);
        result.add(0, submitApproval);

        adapter.addAll(result);
        updateCurrentApprover(result);
        getRightImageButton().setVisibility(!executorsByEasemobId.isEmpty() && approvalStatus != ApprovalStatus.STATUS_INFORM && currentUserInvolved ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(int codeError, String msgError) {
        /* 1004 时按空列表显示 */
        if (codeError == 1004)
            onSuccess(new ArrayList<ApprovalNode>());
        else {
            showToast(msgError);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String content = approvalDialog.getReason();
            if (TextUtils.isEmpty(content))
                showToast(R.string.toast_please_input_reason);
            else
                approve(billUuid, operationType, content, 0);
        }
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (adapter.isSelectable()) {
            checkedLayout.setVisibility(View.GONE);
            approvalLayout.setVisibility(showApprovalButtons ? View.VISIBLE : View.GONE);
            adapter.setSelectionMode(false, true);
        } else
            super.onBackPressed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View child = view.getChildAt(0);
        boolean isTop = false;
        if (child == null || child.getTop() >= view.getPaddingTop())
            isTop = true;
        refreshLayout.setEnabled(isTop && firstVisibleItem == 0);
    }

    /**
     * @param billId  单据id
     * @param status  操作类型
     * @param content 同意/拒绝理由
     * @param userId  转交目标用户id
     */
    private void approve(String billId, BillStatus status, String content, int userId) {
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                showToast(R.string.toast_approval_success);
                /* 退这两个页面 */
                if (BaseBillDetailActivity.instance != null)
                    BaseBillDetailActivity.instance.finish();
                finish();
            }

            @Override
            public void onFailure(int codeError, String msgError) {
            }
        };
        BusinessApi api = BusinessApi.getInstance(this);
        api.approveBill(billId, null, status, content, userId, callback);
    }

    private void inform(String billId, String userIds) {
        ResponseCallback callback = new ResponseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                showToast(R.string.toast_inform_success);
            }

            @Override
            public void onFailure(int codeError, String msgError) {
            }
        };
        BusinessApi api = BusinessApi.getInstance(this);
        api.saveInformed(billId, userIds, callback);
    }

    private void passTo(String easemobId) {
        singleChoiceMenu.dismiss();
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", getIntentBundle().getSerializable("object"));
        ChatLauncher.startChat(self, bundle, easemobId, EMMessage.ChatType.Chat);
        checkedLayout.setVisibility(View.GONE);
        approvalLayout.setVisibility(showApprovalButtons ? View.VISIBLE : View.GONE);
        adapter.setSelectionMode(false, true);
    }

    private void chatWithGroup(List<Integer> ids) {
        singleChoiceMenu.dismiss();
        showProgress(self, R.string.Is_sending_a_request).show();
        YodooApi.getInstance(this).createOrUpdateWorkGroup(AffairsType.Bill, billUuid, 0, ids, new ResultCallback<Group>() {
            @Override
            public void onSuccess(Group data) {
                dismissProgress();
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", data);
                ChatLauncher.startChat(self, bundle, data.getEasemobId(), EMMessage.ChatType.GroupChat);
            }

            @Override
            public void onFailure(int codeError, String msgError) {
                dismissProgress();
            }
        });
    }

    private void updateCurrentApprover(List<ApprovalNode> approvalNodes) {
        if (approvalNodes == null || approvalNodes.isEmpty()) return;
        int userId = UserManager.getInstance(this).getCurrentUser().getId();
        Pair<Integer, User> pair = collectExecutors(approvalNodes);
        int index = pair.first;
        User user = pair.second;
        if (user == null || index == -1) {
            index = approvalNodes.size() - 1;
            user = approvalNodes.get(index).getExecutor();
        }
        /* 提交人 */
        User submiter = approvalNodes.get(0).getExecutor();
        /* 查看别人的单据时,选中提交人 */
        if (userId != submiter.getId()) {
            user = submiter;
            index = 0;
        }
        if (user != null && user.getId() != userId)
            adapter.setSelectedUser(user, index);
    }

    private Pair<Integer, User> collectExecutors(List<ApprovalNode> approvalNodes) {
        executorsByEasemobId.clear();
        currentUserInvolved = false;
        if (approvalNodes == null || approvalNodes.isEmpty())
            return new Pair<>(-1, null);
        UserManager um = UserManager.getInstance(this);
        int currentUserId = um.getCurrentUser().getId();
        int size = approvalNodes.size();
        ApprovalNode node;
        User user;
        int index = -1;
        int executorId;
        User matchUser = null;
        for (int i = 0; i < size; i++) {
            node = approvalNodes.get(i);
            executorId = node.getExecutorId();
            user = node.getExecutor();
            if (user == null) user = um.getUserById(executorId);
            if (getNodeStatus(approvalNodes, i) == BillStatus.APPROVALING) {
                index = i;
                matchUser = user;
            }
            if (executorId != currentUserId)
                executorsByEasemobId.put(user.getEasemobId(), user);
            if (!currentUserInvolved)
                currentUserInvolved = (executorId == currentUserId);
        }
        return new Pair<>(index, matchUser);
    }

    private BillStatus getNodeStatus(List<ApprovalNode> nodes, int position) {
        BillStatusManager manager = BillStatusManager.getInstance(this);
        ApprovalNode node = nodes.get(position);
        BillStatus status = manager.getBillStatus(node.getConclusion());
        if (status == BillStatus.NOT_ARRIVED
                && position != 0) {
            node = nodes.get(position - 1);
            if (node != null) {
                BillStatus preStatus = manager.getBillStatus(node.getConclusion());
                /* 上一个是拒绝状态,或者也是未到 */
                if (preStatus == BillStatus.REFUSE || preStatus == BillStatus.NOT_ARRIVED)
                    return status;
                return BillStatus.APPROVALING;
            }
        }
        return status;
    }
}
