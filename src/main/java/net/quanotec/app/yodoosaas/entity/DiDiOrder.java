/*
 * Didi ride order as sent by the server: route endpoints, car type, pay time and pay type, with
 * prices and distance kept as strings, plus an allocation status and a UI selection flag held as
 * primitives.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 滴滴用车订单；金额以服务器给出的字符串保存。
 */
public class DiDiOrder extends BaseModel {
    private String id;
    private String useCarType;
    private String startName;
    private String endName;
    /**
     * payTime is kept as the raw text and is not parsed here.
     */
    private String payTime;
    /** "0" 为企业支付，其余为个人支付 */
    private String payType;
    /**
     * Both prices are strings, so sums or comparisons need parsing first; compared as text, "10"
     * comes before "9.5".
     */
    private String totalPrice;
    private String actualPrice;
    /**
     * Distance is also text, with no unit or number format enforced here.
     */
    private String normalDistance;
    /** 1 表示已分摊 */
    private int fkbStatus;
    /** 列表中是否已勾选 */
    private boolean ifflag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUseCarType() {
        return useCarType;
    }

    public void setUseCarType(String useCarType) {
        this.useCarType = useCarType;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getNormalDistance() {
        return normalDistance;
    }

    public void setNormalDistance(String normalDistance) {
        this.normalDistance = normalDistance;
    }

    public int getFkbStatus() {
        return fkbStatus;
    }

    public void setFkbStatus(int fkbStatus) {
        this.fkbStatus = fkbStatus;
    }

    public boolean isIfflag() {
        return ifflag;
    }

    public void setIfflag(boolean ifflag) {
        this.ifflag = ifflag;
    }
}
