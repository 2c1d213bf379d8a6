/*
 * Converts an InvoiceMsg into an InvoiceDetail by copying fields one to one, turning Double
 * amounts into strings and the category text into an int. It also rebuilds each product line as a
 * ProductDetail. The class also maps third-party travel codes to drawable ids. It holds enums that
 * pair bill, approval, travel and access options with integer codes, plus fixed code arrays.
 */
package net.quanotec.app.yodoosaas.constant;

import android.text.TextUtils;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.InvoiceDetail;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.InvoiceProductDetail;
import net.quanotec.app.yodoosaas.entity.ProductDetail;

public class InvoiceConverter {

    /**
     * 发票转换
     *
     * @return InvoiceDetail
     */
    public static InvoiceDetail convertInvoice(InvoiceMsg ic) {
        // ic must be non-null, because its getters are called right away. Each call returns a new
        // InvoiceDetail with its own product list.
        InvoiceDetail invoice = new InvoiceDetail();

        invoice.setInvoiceCode(ic.getInvoiceCode());
        invoice.setInvoiceNo(ic.getInvoiceNo());
        invoice.setvCode(ic.getvCode());
        String invoiceCategory = ic.getInvoiceCategory();
        // A null or empty category becomes 0, and "4" becomes 4. Text that is not an integer, such
        // as "A1", throws NumberFormatException and stops the conversion.
        invoice.setInvoiceCategory(TextUtils.isEmpty(invoiceCategory) ? 0 : Integer.valueOf(invoiceCategory));

        Double ds = ic.getInvoiceSummaryAmount();
        // A null amount stays null rather than becoming the text "null". Otherwise Double.toString
        // applies, so 100 gives "100.0" and 12345678 gives "1.2345678E7".
        invoice.setInvoiceSummaryAmount(ds != null ? String.valueOf(ds) : null);

        Double dt = ic.getInvoiceAmount();
        invoice.setInvoiceAmount(dt != null ? String.valueOf(dt) : null);

        Double duta = ic.getTaxAmount();
        invoice.setTaxAmount(duta != null ? String.valueOf(duta) : null);

        invoice.setTaxRate(ic.getTaxRate());
        invoice.setInvoiceDate(ic.getInvoiceDate());

        invoice.setBuyerCompanyName(ic.getBuyerName());
        invoice.setBuyerCompanyTaxCode(ic.getBuyerTaxCode());
        invoice.setBuyerAddressPhone(ic.getBuyerAddressPhone());
        invoice.setBuyerAccountBank(ic.getBuyerAccountBank());

        // The getSaler values fill the matching Seller setters.
        invoice.setSellerCompanyName(ic.getSalerName());
        invoice.setSellerCompanyAddressPhone(ic.getSalerAddressPhone());
        invoice.setSellerCompanyTaxCode(ic.getSalerTaxCode());
        invoice.setSellerAccountBank(ic.getSalerAccountBank());
        invoice.setFilePath(ic.getAttachement());

        List<InvoiceProductDetail> is = ic.getInvoiceProductDtos();

        // The list is never null. It stays empty when the source list is null or empty, so callers
        // can iterate it directly.
        List<ProductDetail> pss = new ArrayList<ProductDetail>();
        if (is != null && is.size() > 0) {
            for (InvoiceProductDetail proc : is) {
                ProductDetail pd = new ProductDetail();
                pd.setProductName(proc.getName());
                pd.setProductUnit(proc.getUnit());
                // Quantity, price, tax amount and tax rate pass through unchanged. Only the amount
                // goes through the Double-to-string step used above.
                pd.setProductCount(proc.getQuantity());
                pd.setProductPrice(proc.getPrice());
                Double d = proc.getAmount();
                pd.setProductAmount(d != null ? String.valueOf(d) : null);
                pd.setProductTaxAmount(proc.getTaxAmount());
                pd.setProductTaxRate(proc.getTaxRate());
                pss.add(pd);
            }
        }
        invoice.setProductDetailList(pss);
        return invoice;
    }

    /**
     * 第三方申请
     * travelType=1为携程
     * travelType=2为滴滴
     *
     * @param travelType
     * @return int
     */
    public static int getTravelIcon(int travelType) {
        // Codes other than 1 and 2, including TravelType2.OTHER (3), return 0. Since 0 is not a
        // valid resource id, callers need to check for it before using the result.
        int icon = 0;
        switch (travelType) {
            case 1:
                icon = R.drawable.z_resource_xc;
                break;
            case 2:
                icon = R.drawable.z_resource_dd;
                break;
            default:
                break;
        }
        return icon;
    }

    /**
     * Codes don't follow declaration order: DAILY_EXPENSES_APPLICATION has ordinal 2 but value 5.
     * Persist and compare getValue, not ordinal().
     */
    public enum BillType {
        /** 出差申请单 */
        TRAVEL_APPLICATION(0),
        /** 借款申请单 */
        CASH_ADVANCE(1),
        /** 日常费用申请 */
        DAILY_EXPENSES_APPLICATION(5),
        /** 差旅费报销单 */
        TRAVEL_EXPENSES_CLAIM(3),
        /** 借款还款单 */
        ADVANCE_REPAYMENT(2),
        /** 日常费用报销单 */
        DAILY_EXPENSES_CLAIM(4),
        /** 现金费用还款单 */
        CASH_REPAYMENT(6),
        /** 日常行程报销单 */
        DAILY_TRAVEL(7);

        private int value;

        private BillType(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ApprovalAction {
        /** 审批通过 */
        PASS(1),
        /** 驳回 */
        REJECT(2),
        /** 传阅 */
        PASSTO(3);

        private int value;

        private ApprovalAction(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 申请状态
     */
    public enum TravelStatus {
        /** 未提交 */
        UNSUBMIT(0),
        /** 待审批 */
        WAITAPPROVE(1),
        /** 已同意 */
        APPROVE(2),
        /** 出差已完成 */
        FINISHTRAVEL(3);

        private int value;

        private TravelStatus(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 行程类型
     */
    public enum TravelCategory {
        /** 飞机 */
        FLIGHT(2),
        /** 酒店 */
        HOTEL(3),
        /** 火车 */
        TRAIN(1);

        /**
         * TRAIN is declared last but has code 1, with FLIGHT 2 and HOTEL 3, so ordinal() and
         * getValue disagree.
         */
        private int value;

        private TravelCategory(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 第三方出行类型
     */
    public enum TravelType2 {
        /** 携程 */
        CTRIP(1),
        /** 滴滴 */
        DD(2),
        /** 其他 */
        OTHER(3);

        /**
         * CTRIP 1 and DD 2 are the codes getTravelIcon turns into icons.
         */
        private int value;

        private TravelType2(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /** 审批结果 */
    public enum ApproveResult {
        /** 不同意 */
        UNAPPROVE(0),
        /** 同意 */
        APPROVE(1);

        private int value;

        private ApproveResult(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 操作类型
     */
    public enum OperationType {
        /** 新建 */
        CREATE(1),
        /** 查看 */
        QUERY(2),
        /** 审批 */
        APPROVE(3);

        /**
         * The code is only stored, with no getter in this enum. ordinal() is one lower: CREATE has
         * ordinal 0 and code 1.
         */
        private int value;

        private OperationType(int v) {
            value = v;
        }
    }

    /**
     * 访问类型
     */
    public enum AccessType {
        /** 新建 */
        CREATE(1),
        /** 查看 */
        QUERY(2),
        /** 审批 */
        APPROVE(3);

        /**
         * As in OperationType, the code is stored with no getter, and CREATE has ordinal 0 but
         * code 1.
         */
        private int value;

        private AccessType(int v) {
            value = v;
        }
    }

    /**
     * 申请状态
     */
    public static class ApplyCodes {
        /** 申请相关的操作码 */
        public static final int[] codes = new int[]{0x1F, 0x4F, 0x5F, 0x6F};
    }

    /**
     * 申请模式
     */
    public enum ApplyMode {
        /**
         * These codes match declaration order, running from 0 to 2.
         */
        CREATE(0), APPLY(1), OTHER(2);

        private int value;

        private ApplyMode(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 费用报销状态
     */
    public static class ExpenseCodes {
        /** 费用报销相关的操作码 */
        public static final int[] codes = new int[]{0x10F, 0x11F, 0x12F, 0x13F, 0x14F, 0x15F};
    }

    /**
     * 账单状态
     */
    public static class ReportCodes {
        /** 报告报销相关的操作码 */
        public static final int[] codes = new int[]{0x1AF, 0x1CF, 0x1DF, 0x1EF, 0x1FF, 0x1BF};
    }

    public enum FlagType {
        FLAG_ONE(1),
        FLAG_TWO(2);
        /**
         * The stored code has no getter; FLAG_ONE has ordinal 0 but code 1.
         */
        private int value;
        private FlagType(int v){
            value  = v;
        }
    }

}
