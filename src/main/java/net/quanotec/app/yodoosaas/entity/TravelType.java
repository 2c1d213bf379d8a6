/*
 * Holds one travel mode choice as a name and an int icon; both are kept as set, and icon defaults
 * to 0.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 出行方式选项：名称与图标。
 */
public class TravelType extends BaseModel {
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
