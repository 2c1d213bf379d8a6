/*
 * Read-only detail view of a submitted advance repayment bill. When onSuccess receives the detail,
 * it passes the applicant, department, approval method name, accounting department and project to
 * the base class setters and shows the remark. It fills repaymentAdapter with the cash advances
 * and records creation info. The repayment section stays hidden unless at least one cash advance
 * is present.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.RepaymentAmountAdapter;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.entity.AdvanceInfo;
import net.quanotec.app.yodoosaas.entity.SubmitedAdvanceRepaymentBillDetail;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 归还垫付单详情
 *
 */
public class AdvanceRepaymentDetailActivity
        extends
        BaseBillDetailActivity<SubmitedAdvanceRepaymentBillDetail> {

    @ViewInject(R.id.lv_repayment_amount)
    private ListView repaymentListView;

    @ViewInject(R.id.ll_repayment_amount)
    private View repaymentContainer;

    @ViewInject(R.id.tv_subject_remark)
    private TextView remarkText;
    private RepaymentAmountAdapter repaymentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_repayment_detail);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        repaymentAdapter = new RepaymentAmountAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        setTitle(R.string.title_advance_repayment);
        repaymentListView.setFocusable(false);
        repaymentListView.setAdapter(repaymentAdapter);
        // Hidden until onSuccess shows whether there are any cash advances.
        repaymentContainer.setVisibility(View.GONE);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
    }

    @Override
    public void onSuccess(SubmitedAdvanceRepaymentBillDetail detail) {
        super.onSuccess(detail);
        super.setApplicant(detail.getProposer());
        super.setApplicationDepartmentById(detail.getCreatedBy());
        // The approval type code is turned into a display name through ApprovalMethodManager.
        super.setApprovalMethod(ApprovalMethodManager.getInstance(this).getMethodName(detail.getApprovalType()));
        super.setAccountingDepartment(detail.getTallyDepartName());
        super.setProject(detail.getTallyProjectName());
        remarkText.setText(detail.getRemark());
        List<AdvanceInfo> cashAdvances = detail.getCashAdvances();
        repaymentAdapter.clear();
        // A null list is treated as empty, which hides the repayment section.
        if (cashAdvances != null) {
            repaymentAdapter.addAll(cashAdvances);
        }
        if (repaymentAdapter.getCount() == 0) {
            repaymentContainer.setVisibility(View.GONE);
        } else
            repaymentContainer.setVisibility(View.VISIBLE);
        setCreateInfo(detail.getCreatedBy(), detail.getCreatedOn());
    }

}
