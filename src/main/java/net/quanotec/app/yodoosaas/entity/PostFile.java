/*
 * Stores an attachment as an ORMLite table row, tracking both its local file and its uploaded url
 * and etag. saveStatus records which of the two is current. The expensesDetail link is saved as
 * the owning record's id in the bookId column, so a loaded attachment's ExpensesDetail holds only
 * that id unless it is refreshed.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 上传的附件；挂在一条费用记录下时按 bookId 存入本地库。
 * saveStatus：0 尚未上传（只有本地路径），1 已上传。
 */
@DatabaseTable
public class PostFile extends BaseModel {
    @DatabaseField
    private String url;
    @DatabaseField
    private String etag;
    @DatabaseField
    private String fileName;
    /**
     * File length as a long, 0 until set.
     */
    @DatabaseField
    private long length;
    @DatabaseField
    private String localPath;
    /**
     * Reads 0 until set, which matches the not-yet-uploaded state, so a freshly built object
     * counts as pending.
     */
    @DatabaseField
    private int saveStatus;
    @DatabaseField(foreign = true, columnName = "bookId")
    private ExpensesDetail expensesDetail;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getSaveStatus() {
        return saveStatus;
    }

    public void setSaveStatus(int saveStatus) {
        this.saveStatus = saveStatus;
    }

    public ExpensesDetail getExpensesDetail() {
        return expensesDetail;
    }

    public void setExpensesDetail(ExpensesDetail expensesDetail) {
        this.expensesDetail = expensesDetail;
    }
}
