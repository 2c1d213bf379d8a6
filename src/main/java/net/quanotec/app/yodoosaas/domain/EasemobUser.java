/*
 * Extends the chat SDK's contact type with an integer user id, an account name and an account
 * token. Identity rests on the inherited username alone: hashCode and equals both read
 * getUsername(), so the three added fields never affect set or map membership.
 */
package net.quanotec.app.yodoosaas.domain;

import com.easemob.chat.EMContact;

public class EasemobUser extends EMContact{

    private int userId;
    private String accountName;
    private String accountToken;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    @Override
    public int hashCode() {
        // Derived only from the username, so users that are equal under equals always hash alike;
        // if getUsername() returns null this throws NullPointerException.
        return 17 * getUsername().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false ;
        }
        // Rejects anything that is not an EasemobUser, such as a plain EMContact with the same
        // username.
        if(!(o instanceof EasemobUser)){
            return false ;
        }
        // Compares usernames only, e.g. two objects with username "a" but userId 1 and 2 are
        // equal.
        return getUsername().equals(((EasemobUser)o).getUsername());
    }

    @Override
    public String toString() {
        // Falls back to the username only when nick is null; an empty nick is still returned.
        return nick == null ? username : nick;
    }
}
