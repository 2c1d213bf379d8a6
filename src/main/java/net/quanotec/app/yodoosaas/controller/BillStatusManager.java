/*
 * Turns a bill's integer status codes into enum values, and those into display text, icons and
 * colours from app resources. There are two code tables: BillStatus for a bill's overall status
 * and BillApprovalState for an approval step. Each table has its own lookup and its own text and
 * colour mapping. The singleton indexes every enum constant by its value once, in the constructor.
 * A lookup of an unknown code falls back to that enum's APPROVALING constant, so each display
 * method always has a constant to switch on. The context from the first getInstance call serves
 * every later resource read.
 */
package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.util.SparseArray;

import com.yodoo.fkb.brcc.android.R;

public class BillStatusManager {
    /**
     * Values run from -2 to 14 with no 4, and 0 means not arrived. In the icon and colour methods,
     * several financial stages share the display used for agree, refuse or approvaling.
     */
    public enum BillStatus {
        // 已提交
        SUBMITED(-2),
        // 审核中
        APPROVALING(-1),
        // 未到
        NOT_ARRIVED(0),
        // 同意
        AGREE(1),
        // 否决
        REFUSE(2),
        // 移交
        PASS_TO(3),
        //财务接收
        Financial_receipt(5),
        //已签单
        Financial_signed_1(6),
        //财务审核终止
        Financial_audit_termination(7),
        //已申请结算
        Financial_settlement(8),
        //已结算
        Financial_settlemented(9),
        //结算终止
        Financial_settlement_termination(10),
        // 待打款
        Financial_state_payment(11),
        // 已打款
        Financial_paymented_1(12),
        // 已打款
        Financial_paymented_2(13),
        // 核销
        Is_Verification(14);


        private int value;

        private BillStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Approval codes start at 2, so 0 and 1 have no constant and read as APPROVALING. Codes 5 to
     * 14 carry the same numbers and names as the financial stages in BillStatus.
     */
    public enum BillApprovalState {
        APPROVALING(2),
        AGREE(3),
        REFUSE(4),
        //财务接收
        Financial_receipt(5),
        //已签单
        Financial_signed_1(6),
        //财务审核终止
        Financial_audit_termination(7),
        //已申请结算
        Financial_settlement(8),
        //已结算
        Financial_settlemented(9),
        //结算终止
        Financial_settlement_termination(10),
        // 待打款
        Financial_state_payment(11),
        // 已打款
        Financial_paymented_1(12),
        // 已打款
        Financial_paymented_2(13),
        // 核销
        Is_Verification(14);

        private int value;

        private BillApprovalState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Maps NO and YES to 0 and 1. The value field is public, so it can be read without the getter.
     */
    public enum YesNo {
        NO(0), YES(1);

        public int value;

        private YesNo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Created once and never replaced, unlike BillCateManager's instance.
     */
    private static BillStatusManager instance;

    /**
     * Both maps are filled in the constructor and are only read afterwards.
     */
    private SparseArray<BillStatus> statusById = new SparseArray<BillStatus>();
    private SparseArray<BillApprovalState> approvalStateById
            = new SparseArray<BillApprovalState>();

    /**
     * The first caller's context, used for every getString and getColor call.
     */
    private Context context;

    private BillStatusManager(Context context) {
        this.context = context;

        // 按值索引所有枚举项
        for (BillStatus status : BillStatus.values()) {
            statusById.put(status.getValue(), status);
        }

        for (BillApprovalState approvalState : BillApprovalState.values()) {
            approvalStateById.put(approvalState.getValue(), approvalState);
        }
    }

    /**
     * Only the first call's context is stored. Later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized BillStatusManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BillStatusManager.class) {
                if (instance == null) {
                    instance = new BillStatusManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Unknown codes map to APPROVALING, so 4 or 99 give the same result as -1. Callers cannot tell
     * an unknown code from a real approvaling one.
     */
    public BillStatus getBillStatus(int value) {
        BillStatus status = statusById.get(value);
        return status == null ? BillStatus.APPROVALING : status;
    }

    /**
     * Unknown codes such as 0, 1 or -2 fall back to APPROVALING, value 2.
     */
    public BillApprovalState getApprovalState(int value) {
        BillApprovalState approvalState = approvalStateById.get(value);
        return approvalState == null ? BillApprovalState.APPROVALING : approvalState;
    }

    /**
     * Starts from the not-arrived text, which NOT_ARRIVED gets by falling through to default.
     * Every other constant has its own case. For example, code 4 has no constant, maps to
     * APPROVALING and shows the approvaling text.
     */
    public String getStatusText(int value) {

        int resId = R.string.lable_bill_status_not_arrived;

        BillStatus status = getBillStatus(value);
        switch (status) {
            case SUBMITED:
                resId = R.string.lable_bill_status_sumited;
                break;
            case AGREE:
                resId = R.string.lable_bill_status_agree;
                break;
            case REFUSE:
                resId = R.string.lable_bill_status_refuse;
                break;
            case PASS_TO:
                resId = R.string.lable_bill_status_pass_to;
                break;
            case APPROVALING:
                resId = R.string.lable_bill_status_approvaling;
                break;
            case Financial_receipt://财务接收
                resId = R.string.lable_bill_status_financial_receipt;
                break;
            case Financial_signed_1://已签单
                resId = R.string.lable_bill_status_financial_signed;
                break;
            case Financial_audit_termination://财务审核终止
                resId = R.string.lable_bill_status_financial_audit_termination;
                break;
            case Financial_settlement://已申请结算
                resId = R.string.lable_bill_status_financial_settlement;
                break;
            case Financial_settlemented://已结算
                resId = R.string.lable_bill_status_financial_settlemented;
                break;
            case Financial_settlement_termination://结算终止
                resId = R.string.lable_bill_status_financial_settlement_termination;
                break;
            case Financial_state_payment://待打款
                resId = R.string.lable_bill_status_financial_state_payment;
                break;
            case Financial_paymented_1://已打款
                resId = R.string.lable_bill_status_financial_paymented_1;
                break;
            case Financial_paymented_2://已打款
                resId = R.string.lable_bill_status_financial_paymented_2;
                break;
            case Is_Verification://核销
                resId = R.string.label_is_verification;
                break;

            default:
                break;
        }

        return context.getString(resId);
    }

    /**
     * Sorts statuses into four icons. Agree covers submitted, agreed, signed, settled and both
     * paid stages. Refuse covers refused and the two terminations. Approvaling covers approvaling,
     * financial receipt, settlement requested and awaiting payment, and PASS_TO has its own icon.
     * NOT_ARRIVED and Is_Verification keep the unchecked icon.
     */
    public int getStatusIcon(int value) {
        int resId = R.drawable.img_bill_status_unchecked;

        BillStatus status = getBillStatus(value);
        switch (status) {
            case SUBMITED:
            case AGREE:
            case Financial_signed_1://已签单
            case Financial_settlemented://已结算
            case Financial_paymented_1://已打款
            case Financial_paymented_2://已打款
                resId = R.drawable.img_bill_status_agree;
                break;
            case REFUSE:
            case Financial_audit_termination://财务审核终止
            case Financial_settlement_termination://结算终止
                resId = R.drawable.img_bill_status_refuse;
                break;
            case PASS_TO:
                resId = R.drawable.img_bill_status_pass_to;
                break;
            case APPROVALING:
            case Financial_receipt://财务接收
            case Financial_settlement://已申请结算
            case Financial_state_payment://待打款
                resId = R.drawable.img_bill_status_approvaling;
                break;
            case NOT_ARRIVED:
            default:
                break;
        }

        return resId;
    }

    /**
     * Uses the same four groups as getStatusIcon, except that Is_Verification gets def_blue
     * instead of the not-arrived colour. Its case sits after default, which in a Java switch does
     * not change which case matches. The colour resource is resolved here to a colour int, not
     * returned as an id.
     */
    public int getStatusColor(int value) {
        int resId = R.color.color_bill_status_not_arrived;

        BillStatus status = getBillStatus(value);
        switch (status) {
            case SUBMITED:
            case AGREE:
            case Financial_signed_1://已签单
            case Financial_settlemented://已结算
            case Financial_paymented_1://已打款
            case Financial_paymented_2://已打款
                resId = R.color.color_bill_status_agree;
                break;
            case REFUSE:
            case Financial_audit_termination://财务审核终止
            case Financial_settlement_termination://结算终止
                resId = R.color.color_bill_status_refuse;
                break;
            case PASS_TO:
                resId = R.color.color_bill_status_pass_to;
                break;
            case APPROVALING:
            case Financial_receipt://财务接收
            case Financial_settlement://已申请结算
            case Financial_state_payment://待打款
                resId = R.color.color_bill_status_approvaling;
                break;
            case NOT_ARRIVED:
            default:
                break;
            case Is_Verification://核销
                resId = R.color.def_blue;
                break;

        }

        return context.getResources().getColor(resId);
    }

    /**
     * Only NOT_ARRIVED, code 0, gets the focused background. Unknown codes map to APPROVALING and
     * get the normal one.
     */
    public int getStatusBackground(int value) {
        BillStatus status = getBillStatus(value);

        int resId = R.drawable.chatfrom_bg_normal;
        if (status == BillStatus.NOT_ARRIVED) {
            resId = R.drawable.chatfrom_bg_focused;
        }

        return resId;
    }

    /**
     * APPROVALING and unknown codes fall back to the under-review text. Financial_signed_1 shares
     * the settlement-requested text with Financial_settlement. The financial stages reuse the
     * string resources that getStatusText uses.
     */
    public String getApprovalText(int value) {
        int resId = R.string.lable_bill_status_under_review;

        BillApprovalState approvalState = getApprovalState(value);
        switch (approvalState) {
            case AGREE:
                resId = R.string.lable_bill_status_vetted;
                break;
            case REFUSE:
                resId = R.string.lable_bill_status_dismissed;
                break;
            case Financial_receipt://财务接收
                resId = R.string.lable_bill_status_financial_receipt;
                break;
            case Financial_audit_termination://财务审核终止
                resId = R.string.lable_bill_status_financial_audit_termination;
                break;
            case Financial_signed_1:
            case Financial_settlement://已申请结算
                resId = R.string.lable_bill_status_financial_settlement;
                break;
            case Financial_settlemented://已结算
                resId = R.string.lable_bill_status_financial_settlemented;
                break;
            case Financial_settlement_termination://结算终止
                resId = R.string.lable_bill_status_financial_settlement_termination;
                break;
            case Financial_state_payment://待打款
                resId = R.string.lable_bill_status_financial_state_payment;
                break;
            case Financial_paymented_1://已打款
                resId = R.string.lable_bill_status_financial_paymented_1;
                break;
            case Financial_paymented_2://已打款
                resId = R.string.lable_bill_status_financial_paymented_2;
                break;
            case Is_Verification://核销
                resId = R.string.label_is_verification;
                break;
            case APPROVALING:
            default:
                break;
        }

        return context.getString(resId);
    }

    /**
     * AGREE and the two paid stages get the vetted colour, refused and terminated stages get the
     * dismissed colour, and Is_Verification gets def_blue. Every other approval state, including
     * signed and settled, keeps the under-review colour.
     */
    public int getApprovalColor(int value) {
        int resId = R.color.color_bill_status_under_review;

        BillApprovalState approvalState = getApprovalState(value);
        switch (approvalState) {
            case AGREE:
            case Financial_paymented_1://已打款
            case Financial_paymented_2://已打款
                resId = R.color.color_bill_status_vetted;
                break;
            case REFUSE:
            case Financial_audit_termination://财务审核终止
            case Financial_settlement_termination://结算终止
                resId = R.color.color_bill_status_dismissed;
                break;
            case APPROVALING:
            case Financial_receipt://财务接收
            case Financial_signed_1://已签单
            case Financial_settlement://已申请结算
            case Financial_settlemented://已结算
            case Financial_state_payment://待打款
            default:
                break;
            case Is_Verification://核销
                resId = R.color.def_blue;
                break;
        }

        return context.getResources().getColor(resId);
    }

}
