/*
 * Accounting project entry with an int id and a name.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 辅助核算项目。
 */
public class DepartmentProject extends BaseModel {
    private int id;
    private String projectName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Returns only projectName, so any string conversion shows the name; it returns null if the
     * name was never set.
     */
    @Override
    public String toString() {
        return projectName;
    }
}
