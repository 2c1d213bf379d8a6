/*
 * Public-field holder for app credentials, a result flag, a message, code, token, an id and member
 * results.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class TravelTestData {
    public String AppKey;
    public String AppSecurity;

    public Boolean Success;
    public String Message;
    public Integer Code;
    public String Token;
    public String CtripCorpID;

	public List<MemberResultModel> Results;
}
