/*
 * List entry for a pending bill, holding paired fields for the same values: id and uuid, createdOn
 * and createOn, updatedOn and updateOn. Each getter in these pairs falls back to its partner when
 * its own field is empty or zero, so callers get a value whichever of the two was filled. It also
 * holds the type and type name, approval status, proposer, remark and a cash-advance string, and
 * supports a shallow clone.
 */
package net.quanotec.app.yodoosaas.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 待处理单据列表
 *
 */
public class BillWaitList implements Serializable, Cloneable {

    private String id;
    /**
     * 中文名称 描述 创建人
     */
    private int createBy;
    /**
     * 中文名称 描述 唯一标识
     */
    private String uuid;
    /**
     * 中文名称 描述 单据类型
     */
    private int type;
    /**
     * 中文名称 描述 类型名称
     */
    private String typeName;
    /**
     * 中文名称：创建时间
     */
    private long createdOn;
    /**
     * 中文名称：创建时间
     */
    private long createOn;
    /**
     * 中文名称：更新时间
     */
    private long updateOn;
    private long updatedOn;
    /**
     * 中文名称：单据辅助审批状态
     */
    private int billApprovalStatus;

    /**
     * 申请人
     */
    private String proposer;

    /**
     * 备注
     */
    private String remark;

    private String cashAdvances;

    /**
     * Fills createBy, uuid, type, updateOn and billApprovalStatus; id, both creation times and
     * updatedOn stay null or 0, so the getters' fallbacks decide what callers see for those.
     */
    public BillWaitList(int createBy, String uuid, int type, long updateOn,
                        int billApprovalStatus) {
        this.createBy = createBy;
        this.uuid = uuid;
        this.type = type;
        this.updateOn = updateOn;
        this.billApprovalStatus = billApprovalStatus;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getCreateBy() {
        return createBy;
    }

    public void setCreateBy(int createBy) {
        this.createBy = createBy;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {

        // TextUtils.isEmpty treats null and "" alike, so either yields id instead; when uuid is
        // empty and id was never set, the result is null.
        return TextUtils.isEmpty(uuid) ? id : uuid;

    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getUpdateOn() {

        // Zero means unset: with updateOn 0 and updatedOn 1500 this returns 1500; if both are
        // non-zero and differ, each getter returns its own field.
        return updateOn == 0 ? updatedOn : updateOn;

    }

    public void setUpdateOn(long updateOn) {
        this.updateOn = updateOn;
    }

    public long getUpdatedOn() {

        // Mirrors getUpdateOn, so when only one of the two fields is non-zero both getters return
        // that same value.
        return updatedOn == 0 ? updateOn : updatedOn;

    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public BillWaitList() {
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public long getCreatedOn() {


        // Same fallback for creation time: createdOn 0 and createOn 900 gives 900 here and from
        // getCreateOn, while both at 0 gives 0.
        return createdOn == 0 ? createOn : createdOn;


    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getCreateOn() {
        return createOn == 0 ? createdOn : createOn;
    }

    public void setCreateOn(long createOn) {
        this.createOn = createOn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCashAdvances() {
        return cashAdvances;
    }

    public void setCashAdvances(String cashAdvances) {
        this.cashAdvances = cashAdvances;
    }

    /**
     * Every field is a primitive or an immutable String, so the shallow copy from Object.clone
     * shares nothing that can be changed through the other object; being protected, it is callable
     * only from this package and subclasses.
     */
    @Override
    protected BillWaitList clone() throws CloneNotSupportedException {
        // 浅拷贝
        return (BillWaitList) super.clone();
    }

}
