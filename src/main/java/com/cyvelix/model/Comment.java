/*
 * Immutable ticket reply built by ModelManager. Missing text fields are empty strings and a
 * missing time is 0.
 */
package com.cyvelix.model;

import java.util.List;

/**
 * 工单的一条回复
 */
public class Comment {

    private String id;
    private String content;
    private String authorName;
    private long created;
    /**
     * Held as given; when built by ModelManager it is an empty list, never null, if the reply has
     * no attachments.
     */
    private List<Attachment> attachments;

    public Comment(String id, String content, String authorName, long created, List<Attachment> attachments) {
        this.id = id;
        this.content = content;
        this.authorName = authorName;
        this.created = created;
        this.attachments = attachments;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getAuthorName() {
        return authorName;
    }

    /**
     * 0 when the server sent no created field.
     */
    public long getCreated() {
        return created;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
