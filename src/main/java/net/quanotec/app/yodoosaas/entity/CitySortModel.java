/*
 * Describes a city as an ORMLite table row. Each field marked @DatabaseField becomes a column, and
 * the row holds codes, names, two initial-letter keys, a common-city flag and a category. The
 * accessors only store and return their fields.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CitySortModel extends BaseModel {

    @DatabaseField
    private int id;
    @DatabaseField
    private String code;
    @DatabaseField
    private String name;
    /**
     * spellHead and pellHead are separate columns, and no code here copies one into the other.
     */
    @DatabaseField
    private String spellHead;
    /**
     * Its accessors are named isCommonCity and setCommonCity, without the "is" prefix in the
     * setter.
     */
    @DatabaseField
    private boolean isCommonCity;
    @DatabaseField
    private String pellHead;
    @DatabaseField
    private int categoryId;
    //临时存储名字
    @DatabaseField
    private String tempName;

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

    public String getSpellHead() {
        return spellHead;
    }

    public void setSpellHead(String spellHead) {
        this.spellHead = spellHead;
    }

    public boolean isCommonCity() {
        return isCommonCity;
    }

    public void setCommonCity(boolean isCommonCity) {
        this.isCommonCity = isCommonCity;
    }

    public String getPellHead() {
        return pellHead;
    }

    public void setPellHead(String pellHead) {
        this.pellHead = pellHead;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }
}
