/*
 * Wraps a single etag string in a model object, with no other state or behaviour.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 工作汇报附件在 OSS 上的 etag。
 */
public class OSSFiles extends BaseModel {
    private String etag;

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
