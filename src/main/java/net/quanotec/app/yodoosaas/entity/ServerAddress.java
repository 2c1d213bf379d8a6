/*
 * Stores a saved address as an ORMLite table row: an id, a company, a city name and code, a detail
 * line and a ready-made display string. Each field tagged @DatabaseField maps to a column named
 * after the field. Because @DatabaseTable gives no tableName, ORMLite names the table after the
 * class.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 服务器上保存的常用地址。
 */
@DatabaseTable
public class ServerAddress extends BaseModel {
    /**
     * id is an ordinary column, not marked generatedId or id, so ORMLite never assigns it; the row
     * keeps whatever value the caller sets.
     */
    @DatabaseField
    private int id;
    @DatabaseField
    private String company;
    @DatabaseField
    private String city;
    @DatabaseField
    private String cityCode;
    @DatabaseField
    private String detailAddress;
    /** 用于显示的完整地址 */
    @DatabaseField
    private String showAddress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getShowAddress() {
        return showAddress;
    }

    /**
     * The display text is stored as given and is not rebuilt from city or detailAddress, so
     * changing those leaves it stale until it is set again.
     */
    public void setShowAddress(String showAddress) {
        this.showAddress = showAddress;
    }
}
