/*
 * Immutable attachment record built by ModelManager from server JSON; any missing field is held as
 * an empty string.
 */
package com.cyvelix.model;

/**
 * 附件：上传后由服务端返回，回复或创建工单时用token引用
 */
public class Attachment {

    private String id;
    private String name;
    private String url;
    private String token;

    public Attachment(String id, String name, String url, String token) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The token is the value the server returns for referring to this upload in later ticket
     * requests.
     */
    public String getToken() {
        return token;
    }
}
