package net.quanotec.app.yodoosaas.entity;

/**
 * 用户的银行卡。
 */
public class BankCardInfo extends BaseModel {
    private int id;
    private String bankName;
    private String bankNo;
    /** 1 表示默认收款账户 */
    private int ifDefaultAccountNo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public int getIfDefaultAccountNo() {
        return ifDefaultAccountNo;
    }

    public void setIfDefaultAccountNo(int ifDefaultAccountNo) {
        this.ifDefaultAccountNo = ifDefaultAccountNo;
    }
}
