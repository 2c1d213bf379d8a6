/*
 * Holds a list entry with a name, a code and sortLetters, the key the list is grouped and ordered
 * by. This class computes nothing, so sortLetters stays null until a caller sets it.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 按拼音首字母排序的列表项（如航空公司）。
 */
public class SortModel extends BaseModel {
    private String name;
    private String code;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
