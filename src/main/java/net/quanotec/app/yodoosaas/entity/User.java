/*
 * Maps one organization user to the ORMLite table "users" and also carries login data such as the
 * token and resource flags. Two ids coexist: _id is the local row key the database generates,
 * while id is the user id from the server. A lookup for a server user must therefore query id, not
 * _id. Fields without @DatabaseField are never written to the table, so a User read back from the
 * database has them null. Every accessor stores and returns values as given.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Map;

/**
 * 机构用户（同事、联系人）；登录返回的当前用户也是这个类型。
 * 以 easemobId（聊天账号，"chat" + id）为键缓存；isDelete 区分在职与已删除的两组。
 */
@DatabaseTable(tableName = "users")
public class User extends BaseModel {
    /** 本地主键，插入时由数据库生成；id 才是服务器上的用户 id */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * id is a plain column without unique set, so the table does not stop two rows from holding
     * the same server id; inserting the same user again adds a second row with a new _id.
     */
    @DatabaseField
    private int id;
    /**
     * easemobId is an ordinary column with no index or unique flag, so finding a cached user by it
     * means querying this column.
     */
    @DatabaseField
    private String easemobId;
    @DatabaseField
    private String nickname;
    /** 显示名（备注），没有备注时服务器给出昵称 */
    @DatabaseField
    private String remark;
    /** 搜索时带高亮的昵称，仅在内存中使用 */
    private String showNickname;
    /** 通讯录分组的拼音首字母 */
    @DatabaseField
    private String header;
    @DatabaseField
    private String username;
    @DatabaseField
    private String account;
    /**
     * The password is held in memory only and is null on any User loaded from the table.
     */
    private String password;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String email;
    @DatabaseField
    private String department;
    @DatabaseField
    private String positionName;
    /**
     * The three avatar sizes are stored separately and none is derived from another here, so each
     * may be null on its own.
     */
    @DatabaseField
    private String avatarSmall;
    @DatabaseField
    private String avatarMid;
    @DatabaseField
    private String avatarOriginal;
    @DatabaseField
    private String bankName;
    @DatabaseField
    private String bankNo;
    @DatabaseField
    private String idCard;
    @DatabaseField
    private String passport;
    /**
     * orgId, orgCode and orgName are three separate columns that this class does not keep in step.
     */
    @DatabaseField
    private int orgId;
    @DatabaseField
    private String orgCode;
    @DatabaseField
    private String orgName;
    /** 用户类型，大于 0 时可用商旅预订 */
    @DatabaseField
    private int type;
    /** -1 表示不是机构用户（已删除或外部联系人） */
    @DatabaseField
    private int status;
    /**
     * resourceFor is an int column with no meaning assigned in this class.
     */
    @DatabaseField
    private int resourceFor;
    @DatabaseField
    private String systemRoleIds;
    /**
     * The token is persisted as a column along with the rest of the row.
     */
    @DatabaseField
    private String token;
    /**
     * companyTaxScale is kept as text, so any arithmetic with it needs parsing first, and a null
     * or non-numeric value fails at that point.
     */
    @DatabaseField
    private String companyTaxScale;
    /**
     * A key missing from resourceMap returns null, and unboxing that to boolean throws
     * NullPointerException, so a lookup should test for null or compare with Boolean.TRUE. The map
     * is not stored and is null after a database load.
     */
    private Map<String, Boolean> resourceMap;
    /**
     * isDelete splits cached users into two groups. The column takes the field name, isDelete, and
     * defaults to false.
     */
    @DatabaseField
    private boolean isDelete;
    /**
     * newUser and protectOn are plain flags stored as columns, false unless set.
     */
    @DatabaseField
    private boolean newUser;
    @DatabaseField
    private boolean protectOn;
    /**
     * The seat levels are ints and the discounts are doubles, all stored as received; this class
     * does not relate a level to its discount.
     */
    @DatabaseField
    private int flightSeatLevel;
    @DatabaseField
    private double flightDiscount;
    @DatabaseField
    private int travelSeatLevel;
    @DatabaseField
    private double travelDiscount;

    /**
     * Exposes the local key. ORMLite writes the generated value back after it creates the row, so
     * this reads 0 before insert.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShowNickname() {
        return showNickname;
    }

    public void setShowNickname(String showNickname) {
        this.showNickname = showNickname;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public String getAvatarMid() {
        return avatarMid;
    }

    public void setAvatarMid(String avatarMid) {
        this.avatarMid = avatarMid;
    }

    public String getAvatarOriginal() {
        return avatarOriginal;
    }

    public void setAvatarOriginal(String avatarOriginal) {
        this.avatarOriginal = avatarOriginal;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResourceFor() {
        return resourceFor;
    }

    public void setResourceFor(int resourceFor) {
        this.resourceFor = resourceFor;
    }

    public String getSystemRoleIds() {
        return systemRoleIds;
    }

    public void setSystemRoleIds(String systemRoleIds) {
        this.systemRoleIds = systemRoleIds;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCompanyTaxScale() {
        return companyTaxScale;
    }

    public void setCompanyTaxScale(String companyTaxScale) {
        this.companyTaxScale = companyTaxScale;
    }

    public Map<String, Boolean> getResourceMap() {
        return resourceMap;
    }

    public void setResourceMap(Map<String, Boolean> resourceMap) {
        this.resourceMap = resourceMap;
    }

    /**
     * The isDelete/setDelete pair does not follow the field name, which does not matter to ORMLite
     * because it persists the field directly.
     */
    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isProtectOn() {
        return protectOn;
    }

    public void setProtectOn(boolean protectOn) {
        this.protectOn = protectOn;
    }

    public int getFlightSeatLevel() {
        return flightSeatLevel;
    }

    public void setFlightSeatLevel(int flightSeatLevel) {
        this.flightSeatLevel = flightSeatLevel;
    }

    public double getFlightDiscount() {
        return flightDiscount;
    }

    public void setFlightDiscount(double flightDiscount) {
        this.flightDiscount = flightDiscount;
    }

    public int getTravelSeatLevel() {
        return travelSeatLevel;
    }

    public void setTravelSeatLevel(int travelSeatLevel) {
        this.travelSeatLevel = travelSeatLevel;
    }

    public double getTravelDiscount() {
        return travelDiscount;
    }

    public void setTravelDiscount(double travelDiscount) {
        this.travelDiscount = travelDiscount;
    }
}
