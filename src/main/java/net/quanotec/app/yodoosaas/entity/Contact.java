/*
 * Phone-contact row for the invite-to-organization list: name, phone and avatar, a header used for
 * grouping, and flags that tell whether the contact was already invited or is the extra row built
 * from a number typed into search.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 手机通讯录联系人，用于邀请加入机构。
 */
public class Contact extends BaseModel {
    private String name;
    private String phone;
    private String avatar;
    /** 拼音首字母分组 */
    private String header;
    /**
     * Both flags default to false, so a new contact counts as not yet invited and as an ordinary
     * address-book entry.
     */
    private boolean invited;
    /** 搜索框输入的号码，作为"邀请此号码"一项 */
    private boolean invitePhone;
    /**
     * inviteUser and inviteAvatar sit beside the invite flags; inviteAvatar is an int while avatar
     * is a String, so the two cannot be swapped for each other.
     */
    private String inviteUser;
    private int inviteAvatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public boolean isInvitePhone() {
        return invitePhone;
    }

    public void setInvitePhone(boolean invitePhone) {
        this.invitePhone = invitePhone;
    }

    public String getInviteUser() {
        return inviteUser;
    }

    public void setInviteUser(String inviteUser) {
        this.inviteUser = inviteUser;
    }

    public int getInviteAvatar() {
        return inviteAvatar;
    }

    public void setInviteAvatar(int inviteAvatar) {
        this.inviteAvatar = inviteAvatar;
    }
}
