/*
 * Plain model of one bill category holding its numeric category id, display name and icon, with no
 * logic beyond field access.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 单据类别：类别 id（BillCateType 的 cateId）、名称与图标。
 */
public class BillCate extends BaseModel {
    private int cate;
    private String name;
    /**
     * The icon is held as an int, so it reads 0 until set.
     */
    private int icon;

    public int getCate() {
        return cate;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
