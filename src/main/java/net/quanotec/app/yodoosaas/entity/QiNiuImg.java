/*
 * Keeps an uploaded image's url and etag as strings; the subclass QiNiuImgHelper adds a local
 * path.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 考勤打卡附带的图片。
 */
public class QiNiuImg extends BaseModel {
    private String url;
    private String etag;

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
}
