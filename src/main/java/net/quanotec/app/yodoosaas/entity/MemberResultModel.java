/*
 * Carries a code, a message and an employee ID as public strings that are read directly.
 */
package net.quanotec.app.yodoosaas.entity;

public class MemberResultModel {
    public String Code;
    public String Message;
    public String EmployeeID;
}
