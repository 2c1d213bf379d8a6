/*
 * Plain holder pairing a display name with an icon int supplied by the caller, with no logic of
 * its own.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 交通工具：名称与图标。
 */
public class Vehicle extends BaseModel {
    private String name;
    private int icon;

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
