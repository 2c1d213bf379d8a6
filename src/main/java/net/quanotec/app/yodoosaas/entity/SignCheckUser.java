/*
 * Holds one person in an attendance rule: id, nickname and an int type that separates clock-in
 * staff from administrators. Any type other than 1 or 2, including the default 0, falls in the
 * administrator group.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 考勤规则中的人员；type 为 1 或 2 时是需要打卡的人员，其余为管理员。
 */
public class SignCheckUser extends BaseModel {
    private int id;
    private String nickname;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
