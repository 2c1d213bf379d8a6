/*
 * Carries an employee ID and a name as public string fields that are accessed directly.
 */
package net.quanotec.app.yodoosaas.entity;

public class MemberInfoModel {
    
    public String EmployeeID;
    public String Name;
}
