/*
 * Department of an organization with a numeric id, a name and its member users as a list, which
 * stays null until set.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 机构部门及其成员。
 */
public class Department extends BaseModel {
    private int id;
    private String name;
    /**
     * getUsers returns this same list, not a copy, so edits through it change the department.
     */
    private List<User> users;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
