/*
 * Request model holding a public list of bill uuids, null until assigned.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class BillsListRequest extends BaseModel{
	public List<String> uuids;
}
