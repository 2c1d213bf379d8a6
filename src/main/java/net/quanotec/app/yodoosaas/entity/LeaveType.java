/*
 * Holds one leave type's name, its balances in hours and days, and an exceedSubmit flag, all as
 * plain getter and setter pairs with no logic.
 */
package net.quanotec.app.yodoosaas.entity;

public class LeaveType {
    private String typeName;
    private double  restHours;  //剩余时长h
    private double  residueHours; //已用时长h
    private double  restDays;  //剩余时长n天
    private double  residueDays; //已用时长n天
    /**
     * The four balance fields match LeaveDetail's in name and type, but nothing here copies values
     * between the two classes. exceedSubmit defaults to false when it is never set.
     */
    private boolean exceedSubmit;

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public double getRestHours() {
        return restHours;
    }

    public void setRestHours(double restHours) {
        this.restHours = restHours;
    }

    public double getResidueHours() {
        return residueHours;
    }

    public void setResidueHours(double residueHours) {
        this.residueHours = residueHours;
    }

    public double getRestDays() {
        return restDays;
    }

    public void setRestDays(double restDays) {
        this.restDays = restDays;
    }

    public double getResidueDays() {
        return residueDays;
    }

    public void setResidueDays(double residueDays) {
        this.residueDays = residueDays;
    }

    public boolean isExceedSubmit() {
        return exceedSubmit;
    }

    public void setExceedSubmit(boolean exceedSubmit) {
        this.exceedSubmit = exceedSubmit;
    }
}
