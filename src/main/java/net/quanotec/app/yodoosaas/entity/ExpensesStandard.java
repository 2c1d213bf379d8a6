/*
 * Describes an expense-filling template as an ORMLite row keyed by a database-generated _id. The
 * template's tempCode, invoice flag and currency and tax-rate flags are stored columns.
 * billStandards hangs off the template in memory only, so it must be filled separately after a row
 * is loaded.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 费用填报模板
 *
 */
@DatabaseTable
public class ExpensesStandard {

    @DatabaseField
    private int orgBillProjectId;

    @DatabaseField
    private int moreCurrency;//是否已有多币种，已有为1，没有为-1

    @DatabaseField
    private String tempName;

    @DatabaseField
    private String costProject; //费用类型

    @DatabaseField
    private String unitName; //单位名称

    @DatabaseField
    private int tempCode; //模板类型：1-交通，2-住宿，3-会议，4-杂费

    @DatabaseField
    private boolean isRelalTxtrate;//费用模板内是否有多税率

    @DatabaseField
    private int ifInvoice; //是否需要发票，[1,2] :需要发票，不需要发票

    /**
     * Not a database column: a template read from the table has this null until setBillStandards
     * is called, and the getter does not replace null with an empty list.
     */
    private List<BillStandard> billStandards;

    public int getMoreCurrency() {
        return moreCurrency;
    }

    public void setMoreCurrency(int moreCurrency) {
        this.moreCurrency = moreCurrency;
    }

    public String getCostProject() {
        return costProject;
    }

    public void setCostProject(String costProject) {
        this.costProject = costProject;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public int getTempCode() {
        return tempCode;
    }

    public void setTempCode(int tempCode) {
        this.tempCode = tempCode;
    }

    public List<BillStandard> getBillStandards() {
        return billStandards;
    }

    public void setBillStandards(List<BillStandard> billStandards) {
        this.billStandards = billStandards;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getOrgBillProjectId() {
        return orgBillProjectId;
    }

    public void setOrgBillProjectId(int orgBillProjectId) {
        this.orgBillProjectId = orgBillProjectId;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public boolean isRelalTxtrate() {
        return isRelalTxtrate;
    }

    public void setRelalTxtrate(boolean relalTxtrate) {
        isRelalTxtrate = relalTxtrate;
    }

    public int getIfInvoice() {
        return ifInvoice;
    }

    public void setIfInvoice(int ifInvoice) {
        this.ifInvoice = ifInvoice;
    }

    /**
     * Assigned by the database on insert; it reads 0 on a template that has not yet been stored.
     */
    @DatabaseField(generatedId = true)
    private int _id;

}
