/*
 * Reuses the waiting-approval trip list unchanged except for two hooks: the status value sent when
 * loading trips and the status the detail screen opens with.
 */
package net.quanotec.app.yodoosaas.fragment;

import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;

/**
 * 已审批（已同意）的出差申请单：与待审批标签相同的列表，按 APPROVE 状态加载，以已审批状态打开详情。
 */
public class BusinessTripApprovalFragment extends WaitApprovalBillFragment {

    @Override
    protected int getTripStatus() {
        return InvoiceConverter.TravelStatus.APPROVE.getValue();
    }

    @Override
    protected ApprovalActivity.ApprovalStatus getDetailStatus() {
        return ApprovalActivity.ApprovalStatus.STATUS_APPROVED;
    }
}
