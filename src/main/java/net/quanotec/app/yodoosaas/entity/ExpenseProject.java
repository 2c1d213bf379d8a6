/*
 * Expense project with an int id and a name.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 费用项目（预算科目）。
 */
public class ExpenseProject extends BaseModel {
    private int id;
    private String name;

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

    /**
     * Returns only the name, or null if it was never set, so string conversion shows the project
     * name instead of the default object text.
     */
    @Override
    public String toString() {
        return name;
    }
}
