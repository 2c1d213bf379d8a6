/*
 * Holds one expense entry that is stored as an ORMLite table row and also handed between Android
 * components as a Parcelable. Persistence and parceling cover different fields: _id travels in the
 * parcel but has no database column, while every annotated column is also parceled. writeToParcel
 * and the Parcel constructor form a pair that must write and read the same fields in the same
 * order. clone gives a field-by-field copy of the entry.
 */
package net.quanotec.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 费用填报实体类
 *
 */
@DatabaseTable
public class ExpensesList implements Parcelable, Cloneable{

    /**
     * The primary key is not generated, so the caller must set it before the row is stored; a
     * second entry with the same id points at the same row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private int status;

    @DatabaseField
    private double amount;

    @DatabaseField
    private String remark;

    @DatabaseField
    private String currencyCode;

    @DatabaseField
    private int tempType;

    @DatabaseField
    private long createdOn;

    @DatabaseField
    private long updateOn;

    /**
     * Entries built with the no-argument constructor start at 1; the full constructor overwrites
     * this with its saveStatus argument.
     */
    @DatabaseField
    private int saveStatus = 1;

    @DatabaseField
    private String costProjectName; //费用名称

    @DatabaseField
    private String tempName;

    @DatabaseField
    private String standard; //报销标准名称

    @DatabaseField
    private String tempTravelid;

    @DatabaseField
    private int ditchType = 0;//	事前费用沟槽 默认情况下为0

    /**
     * Not annotated, so ORMLite never stores it; it lives only in memory and in parcels, and rows
     * read back from the table have 0 here.
     */
    private int _id;

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
    public ExpensesList() {
        super();
    }

    /**
     * Leaves standard and tempTravelid null, ditchType at 0 and _id at 0, since none of them is a
     * parameter.
     */
    public ExpensesList(int id, int status, double amount, String remark, String currencyCode, int tempType, long createdOn, long updateOn, int saveStatus, String costProjectName, String tempName) {
        this.id = id;
        this.status = status;
        this.amount = amount;
        this.remark = remark;
        this.currencyCode = currencyCode;
        this.tempType = tempType;
        this.createdOn = createdOn;
        this.updateOn = updateOn;
        this.saveStatus = saveStatus;
        this.costProjectName = costProjectName;
        this.tempName = tempName;
    }

    /**
     * Reads in exactly the order writeToParcel writes; inserting, removing or reordering a field
     * on one side alone shifts every later value into the wrong field. String fields may come back
     * null, because writeString accepts null.
     */
    protected ExpensesList(Parcel in) {
        _id = in.readInt();
        id = in.readInt();
        status = in.readInt();
        amount = in.readDouble();
        remark = in.readString();
        currencyCode = in.readString();
        tempType = in.readInt();
        createdOn = in.readLong();
        updateOn = in.readLong();
        saveStatus = in.readInt();
        costProjectName = in.readString();
        tempName = in.readString();
        standard = in.readString();
        tempTravelid = in.readString();
        ditchType = in.readInt();
    }

    /**
     * Android uses this to rebuild entries from a Parcel; newArray returns an array whose slots
     * are all null.
     */
    public static final Creator<ExpensesList> CREATOR = new Creator<ExpensesList>() {
        @Override
        public ExpensesList createFromParcel(Parcel in) {
            return new ExpensesList(in);
        }

        @Override
        public ExpensesList[] newArray(int size) {
            return new ExpensesList[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getTempType() {
        return tempType;
    }

    public void setTempType(int tempType) {
        this.tempType = tempType;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getUpdateOn() {
        return updateOn;
    }

    public void setUpdateOn(long updateOn) {
        this.updateOn = updateOn;
    }

    public int getSaveStatus() {
        return saveStatus;
    }

    public void setSaveStatus(int saveStatus) {
        this.saveStatus = saveStatus;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getCostProjectName() {
        return costProjectName;
    }

    public void setCostProjectName(String costProjectName) {
        this.costProjectName = costProjectName;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getTempTravelid() {
        return tempTravelid;
    }

    public void setTempTravelid(String tempTravelid) {
        this.tempTravelid = tempTravelid;
    }

    public int getDitchType() {
        return ditchType;
    }

    public void setDitchType(int ditchType) {
        this.ditchType = ditchType;
    }

    /**
     * Works because the class implements Cloneable, so super.clone does not throw; the copy shares
     * its String fields, which are immutable, and all other fields are primitives.
     */
    @Override
    protected ExpensesList clone() throws CloneNotSupportedException {
        return (ExpensesList)super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added to the class must be added here and in the Parcel constructor at the same
     * position, or it is lost when the entry crosses components.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(id);
        dest.writeInt(status);
        dest.writeDouble(amount);
        dest.writeString(remark);
        dest.writeString(currencyCode);
        dest.writeInt(tempType);
        dest.writeLong(createdOn);
        dest.writeLong(updateOn);
        dest.writeInt(saveStatus);
        dest.writeString(costProjectName);
        dest.writeString(tempName);
        dest.writeString(standard);
        dest.writeString(tempTravelid);
        dest.writeInt(ditchType);
    }
}
