/*
 * Chat contact whose username and nickname accessors are redirected to its own robotId and
 * robotNickname fields instead of the inherited ones.
 */
package net.quanotec.app.yodoosaas.domain;

import com.easemob.chat.EMContact;

public class RobotUser extends EMContact {

    private String robotId;
    private String robotNickname;

    @Override
    public String getUsername() {
        return robotId;
    }

    @Override
    public void setUsername(String username) {
        robotId = username;
    }

    @Override
    public String getNick() {
        return robotNickname;
    }

    @Override
    public void setNick(String nick) {
        robotNickname = nick;
    }

}
