/*
 * Cost category model used for display, holding name, icon, usage count and a
 * CostCateManager.CostType; the numeric type id comes from that CostType instead of being stored.
 */
package net.quanotec.app.yodoosaas.entity;

import net.quanotec.app.yodoosaas.controller.CostCateManager;

/**
 * 费用类别：名称、图标与使用次数；类别 id 取自 costType。
 */
public class CostCate extends BaseModel {
    private String name;
    /**
     * getType reads its value from this field, so costType is the single source of the category
     * id.
     */
    private CostCateManager.CostType costType;
    private int drawableTop;
    private int userCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CostCateManager.CostType getCostType() {
        return costType;
    }

    public void setCostType(CostCateManager.CostType costType) {
        this.costType = costType;
    }

    public int getDrawableTop() {
        return drawableTop;
    }

    public void setDrawableTop(int drawableTop) {
        this.drawableTop = drawableTop;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Null-safe: with no costType set this returns 0 rather than throwing, and otherwise it
     * returns costType.getId().
     */
    public int getType() {
        return costType == null ? 0 : costType.getId();
    }
}
