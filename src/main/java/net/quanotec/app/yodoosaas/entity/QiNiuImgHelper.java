/*
 * Built from a url through the inherited setter, so the etag and local path stay null until set
 * separately.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 已上传的打卡图片，同时记住本地文件路径以便替换或删除。
 */
public class QiNiuImgHelper extends QiNiuImg {
    private String path;

    public QiNiuImgHelper(String url) {
        setUrl(url);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
