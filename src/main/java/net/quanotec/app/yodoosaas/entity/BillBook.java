/*
 * Holds only the int id of one expense record that a claim bill references; the id stays 0 until
 * set.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 报销单引用的一条费用记录（只带费用 id）。
 */
public class BillBook extends BaseModel {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
