/*
 * Pairs one pellHead string with a list of CitySortModel entries. Each entry also has its own
 * pellHead, and nothing here checks that the two match.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class CityList extends BaseModel {

    private String pellHead;
    private List<CitySortModel> list;

    public String getPellHead() {
        return pellHead;
    }

    public void setPellHead(String pellHead) {
        this.pellHead = pellHead;
    }

    public List<CitySortModel> getList() {
        return list;
    }

    public void setList(List<CitySortModel> list) {
        this.list = list;
    }
}
