/*
 * Mutable holder for one contact's type, name, phone, sort position and status, exposed as public
 * fields with no checks.
 */
package net.quanotec.app.yodoosaas.domain;

public class ContactBean {
    public int contactType;
    public String contactName;
    public String contactPhone;
    public int sortOrder;
    public int contactStatus;
}
