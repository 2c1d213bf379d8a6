/*
 * Upload policy for OSS: it gives the endpoint, bucket and object key to write to, a temporary
 * access key pair, the policy and callback text, and the content type and ACL to apply.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 服务器签发的 OSS 上传策略：临时凭证、桶、对象键与回调。
 */
public class FilePolicy extends BaseModel {
    private String endpoint;
    private String bucket;
    /**
     * The object key inside the bucket; writing twice to the same key replaces the earlier object.
     */
    private String key;
    /**
     * accessKeyId and accessKeySecret belong together as a pair from one policy; mixing values
     * from different policies makes the pair invalid.
     */
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * policy and callBack are carried as opaque text and are neither decoded nor checked here.
     */
    private String policy;
    private String callBack;
    private String contentType;
    /**
     * The ACL is a string passed through as given; no allowed values are checked in this class.
     */
    private String objectAcl;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getCallBack() {
        return callBack;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getObjectAcl() {
        return objectAcl;
    }

    public void setObjectAcl(String objectAcl) {
        this.objectAcl = objectAcl;
    }
}
