/*
 * Holds the result of an invoice query on top of BaseModel: totalrecord is a separate count that
 * is not derived from resultlist, and resultlist may be null when not supplied.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class InvoiceResult extends BaseModel {
    private int totalrecord;//发票总数
    private List<InvoiceMsg> resultlist;//发票信息

    public int getTotalrecord() {
        return totalrecord;
    }

    public void setTotalrecord(int totalrecord) {
        this.totalrecord = totalrecord;
    }

    public List<InvoiceMsg> getResultlist() {
        return resultlist;
    }

    public void setResultlist(List<InvoiceMsg> resultlist) {
        this.resultlist = resultlist;
    }
}
