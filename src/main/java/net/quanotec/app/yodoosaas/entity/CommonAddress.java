/*
 * Address record that an edit page hands back to its caller, pairing a city code and its
 * province-and-city display text with the street detail and the company name.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 新增或修改的常用地址，编辑页返回给调用方。
 */
public class CommonAddress extends BaseModel {
    /** 城市编码 */
    private String code;
    /**
     * Display text for the area named by code; the two are set separately and nothing here keeps
     * them in step.
     */
    private String provincialCity;
    private String detailAddress;
    private String companyName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProvincialCity() {
        return provincialCity;
    }

    public void setProvincialCity(String provincialCity) {
        this.provincialCity = provincialCity;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
