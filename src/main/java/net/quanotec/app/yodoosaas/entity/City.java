/*
 * ORMLite-mapped region row for provinces, cities and districts; the generated _id is the local
 * table key, while code and parentCode link each region to the one above it, and categoryLevel is
 * stored beside them.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 省市区县；parentCode 为上级地区编码，按它分级缓存。
 */
@DatabaseTable
public class City extends BaseModel {
    /**
     * ORMLite fills this in on insert; it is a local row key and is separate from the region code.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String code;
    @DatabaseField
    private String cityName;
    /**
     * For regions to link into a tree, this must equal the code of the parent region.
     */
    @DatabaseField
    private String parentCode;
    /** 城市类别，用于匹配费用标准 */
    @DatabaseField
    private int categoryLevel;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public int getCategoryLevel() {
        return categoryLevel;
    }

    public void setCategoryLevel(int categoryLevel) {
        this.categoryLevel = categoryLevel;
    }
}
