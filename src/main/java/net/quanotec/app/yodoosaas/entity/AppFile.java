package net.quanotec.app.yodoosaas.entity;

/**
 * 公告附件。
 */
public class AppFile extends BaseModel {
    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
