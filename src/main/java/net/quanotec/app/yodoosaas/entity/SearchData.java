/*
 * Wraps one search hit as a display nickname and content plus the found object of type T, tagged
 * with a DataType. isWork splits the six work types from Header, More, Contact and Message. clone
 * returns a field-by-field copy whose display text can be changed without touching the original,
 * while the source object stays shared.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 搜索结果的一项：显示用的昵称与内容，加上被搜到的对象（联系人、会话、日程、单据等）。
 * 工作类的结果（汇报、日程、公告、行程、费用、单据）由服务器搜索，已经匹配过关键字。
 */
public class SearchData<T> implements Cloneable {

    /**
     * isWork returns true only for the last six constants, so a constant added here counts as
     * non-work unless it is also added to that switch.
     */
    public enum DataType {
        Header, More, Contact, Message, Report, Schedule, Notice, Travel, Expenses, Bill
    }

    private DataType dataType;
    private String nickname;
    private String content;
    private T source;

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public T getSource() {
        return source;
    }

    public void setSource(T source) {
        this.source = source;
    }

    /**
     * 是否为服务器搜索的工作类结果。
     */
    public boolean isWork() {
        // A hit with no type counts as non-work rather than failing, since switching on a null
        // enum throws NullPointerException.
        if (dataType == null) {
            return false;
        }
        switch (dataType) {
            case Report:
            case Schedule:
            case Notice:
            case Travel:
            case Expenses:
            case Bill:
                return true;
            default:
                return false;
        }
    }

    /**
     * 浅拷贝：source 与原对象共用。
     */
    @Override
    public SearchData<T> clone() {
        try {
            // Object.clone copies every field, so copy.getSource() == getSource(); a Schedule hit
            // that is cloned and given a new nickname still points at the same schedule object.
            @SuppressWarnings("unchecked")
            SearchData<T> copy = (SearchData<T>) super.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone cannot throw here, and this line only
            // marks a path that cannot be reached.
            throw new AssertionError(e);
        }
    }
}
