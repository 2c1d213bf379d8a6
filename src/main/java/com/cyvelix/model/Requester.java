/*
 * Immutable ticket record built by ModelManager; missing text fields are empty strings.
 */
package com.cyvelix.model;

/**
 * 工单（用户提交的请求）
 */
public class Requester {

    private String id;
    private String title;
    private String description;
    /**
     * Kept as the server's raw text; no check against a fixed set of states.
     */
    private String status;
    /**
     * 0 when the server sent no created field.
     */
    private long created;

    public Requester(String id, String title, String description, String status, long created) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.status = status;
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public long getCreated() {
        return created;
    }
}
