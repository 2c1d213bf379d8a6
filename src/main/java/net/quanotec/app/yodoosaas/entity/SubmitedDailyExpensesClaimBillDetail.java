/*
 * Holds the detail of a submitted daily expense claim on top of the fields of BaseSubmitedBill:
 * id, proposer, approval type, accounting department and project, expenses grouped by category,
 * loan offsets and creation data. The travel claim detail subclass adds nothing, so every field
 * and accessor here serves both kinds of claim. All accessors store and return references as
 * given, with no copying or checks.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 已提交的日常费用报销单详情。
 */
public class SubmitedDailyExpensesClaimBillDetail extends BaseSubmitedBill {
    /** 主键 */
    private String id;
    /** 申请人 */
    private String proposer;
    /** 审批类型 */
    private int approvalType;
    /** 核算部门 */
    private String tallyDepartName;
    /** 核算项目 */
    private String tallyProjectName;
    /** 按类别分组的费用 */
    private List<BookData> bookDatas;
    /** 借款抵扣金额 */
    private List<AdvancesAmountData> advancesAmountDatas;
    /**
     * createdBy is an int while the bill's own id is a String, so the two are not directly
     * comparable.
     */
    private int createdBy;
    /**
     * createdOn and updatedOn are longs that stay 0 when absent. This class neither converts nor
     * orders them, so nothing checks that updatedOn is at or after createdOn.
     */
    private long createdOn;
    private long updatedOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public int getApprovalType() {
        return approvalType;
    }

    public void setApprovalType(int approvalType) {
        this.approvalType = approvalType;
    }

    public String getTallyDepartName() {
        return tallyDepartName;
    }

    public void setTallyDepartName(String tallyDepartName) {
        this.tallyDepartName = tallyDepartName;
    }

    public String getTallyProjectName() {
        return tallyProjectName;
    }

    public void setTallyProjectName(String tallyProjectName) {
        this.tallyProjectName = tallyProjectName;
    }

    /**
     * The returned list is the stored one: adding to it changes this detail, and it is null when
     * never set.
     */
    public List<BookData> getBookDatas() {
        return bookDatas;
    }

    public void setBookDatas(List<BookData> bookDatas) {
        this.bookDatas = bookDatas;
    }

    public List<AdvancesAmountData> getAdvancesAmountDatas() {
        return advancesAmountDatas;
    }

    public void setAdvancesAmountDatas(List<AdvancesAmountData> advancesAmountDatas) {
        this.advancesAmountDatas = advancesAmountDatas;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }
}
