/*
 * Stores a supplier's id and name as an ORMLite table row. id is a plain column, not generated, so
 * it keeps whatever value the caller assigns.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 供应商。
 */
@DatabaseTable
public class Supplier extends BaseModel {
    @DatabaseField
    private int id;
    @DatabaseField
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
}
