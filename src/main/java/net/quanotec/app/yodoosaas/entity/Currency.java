/*
 * ORMLite-mapped currency row kept locally with two ids: ORMLite generates _id on insert, while id
 * holds the currency id from the server as an ordinary column.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 币种：id、代码（如 CNY）、名称与图标地址。
 */
@DatabaseTable
public class Currency extends BaseModel {
    /**
     * Local row key only; it has nothing to do with the server-side id below.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private int id;
    @DatabaseField
    private String code;
    @DatabaseField
    private String name;
    /**
     * logo holds an image address as text and is not loaded here.
     */
    @DatabaseField
    private String logo;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
