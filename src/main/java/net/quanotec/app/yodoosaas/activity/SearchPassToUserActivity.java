/*
 * Loads the users of a bill's flow, using the intent's "billId", and shows them in the inherited
 * colleague search list.
 */
package net.quanotec.app.yodoosaas.activity;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.User;

public class SearchPassToUserActivity extends SearchColleaguesActivity {

	@Override
	public void onRefresh() {
		String billId = getIntentBundle().getString("billId");
		BusinessApi.getInstance(this).loadFlowUsers(billId, this);
	}

	@Override
	public void onSuccess(List<User> users) {
		// Keyed by Easemob id, so duplicates collapse and the last user with a given id wins.
		Map<String, User> all = new HashMap<String, User>();
		for (User user : users) {
			String key = user.getEasemobId();
			PassToUserActivity.setHeaderLetter(key, user);
			all.put(key, user);
		}
		setUsers(all.values());
	}
}
