/*
 * Holds an accounting department by id and full path name.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 辅助核算部门；allPath 为从机构到该部门的完整路径名。
 */
public class PostDepartment extends BaseModel {
    private int id;
    private String allPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAllPath() {
        return allPath;
    }

    public void setAllPath(String allPath) {
        this.allPath = allPath;
    }

    /**
     * Returns the full path, so a department rendered through toString shows that path; with no
     * path set it returns null, which string concatenation prints as "null".
     */
    @Override
    public String toString() {
        return allPath;
    }
}
