/*
 * Immutable list row id and title; ModelManager fills value from the JSON title field.
 */
package com.cyvelix.model;

/**
 * 帮助中心列表条目：分类、分区或文章。value是显示的标题
 */
public class HelpCenterItem {

    private String id;
    private String value;

    public HelpCenterItem(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
