/*
 * Plain holder for one workbench entry: a label, an icon int and an int type code, with no
 * behaviour beyond getters and setters.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 工作台上的一个入口：名称、图标与入口类型编码。
 */
public class WorkItem extends BaseModel {
    private String name;
    private int icon;
    private int type;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
