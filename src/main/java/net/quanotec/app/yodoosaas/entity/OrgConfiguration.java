/*
 * Holds an organisation's attendance settings: scope and fine-tuning values, who last changed them
 * and when, a list of work locations with times, and each member's sign-in state. It is a plain
 * holder with getters and setters plus two public int fields. All interpretation of the scope
 * strings and time values happens in the code that uses it.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.ArrayList;
import java.util.List;

public class OrgConfiguration {

    /**
     * id is a string, while organisationId and uid are ints that default to 0 when unset.
     */
    private String id;
    /**
     * 组织ID
     */
    private int organisationId;
    /**
     * 微调
     */
    private int fineTuning;
    private int uid;
    /**
     * 考勤范围
     */
    private String attendanceScope;
    /**
     * 微调放围
     */
    private String fineTuningScope;
    /**
     * 创建修改人
     */
    private String nominator;
    /**
     * 创建时间或修改时间
     */
    private String createtime;
    //地点和时间
    private ArrayList<WorkLocationAndTime> siteList;
    /**
     * All nicknames travel in one string, and its separator is decided by whoever builds it.
     */
    private String nicknames;

    //每一个人员签到状态
    //0没有上班 1上班了
    private List<SignCheckUser> userState;

    public List<SignCheckUser> getUserState() {
        return userState;
    }

    public void setUserState(List<SignCheckUser> userState) {
        this.userState = userState;
    }

    public String getNicknames() {
        return nicknames;
    }

    public void setNicknames(String nicknames) {
        this.nicknames = nicknames;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFineTuning() {
        return fineTuning;
    }

    public void setFineTuning(int fineTuning) {
        this.fineTuning = fineTuning;
    }

    public int getOrganisationId() {
        return organisationId;
    }

    public void setOrganisationId(int organisationId) {
        this.organisationId = organisationId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAttendanceScope() {
        return attendanceScope;
    }

    public void setAttendanceScope(String attendanceScope) {
        this.attendanceScope = attendanceScope;
    }

    public String getFineTuningScope() {
        return fineTuningScope;
    }

    public void setFineTuningScope(String fineTuningScope) {
        this.fineTuningScope = fineTuningScope;
    }

    public String getNominator() {
        return nominator;
    }

    public void setNominator(String nominator) {
        this.nominator = nominator;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Typed as ArrayList rather than List, so callers must pass an ArrayList to setSiteList. The
     * list is stored and returned as the same reference.
     */
    public ArrayList<WorkLocationAndTime> getSiteList() {
        return siteList;
    }

    public void setSiteList(ArrayList<WorkLocationAndTime> siteList) {
        this.siteList = siteList;
    }


    /**
     * These two fields are public with no accessors and are read and written directly; like the
     * other ints, they default to 0.
     */
    public int goWorkAheadTime;
    public int offWorkLaterTime;


}
