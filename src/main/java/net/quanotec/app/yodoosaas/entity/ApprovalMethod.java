package net.quanotec.app.yodoosaas.entity;

/**
 * 机构配置的审批方式；encode 为审批类型编码，随单据以 approvalType 提交。
 */
public class ApprovalMethod extends BaseModel {
    private int encode;
    private String name;

    public int getEncode() {
        return encode;
    }

    public void setEncode(int encode) {
        this.encode = encode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
