/*
 * Reuses the colleague chooser to list the users returned by loadFlowUsers for the bill whose id
 * is in the bundle under "billId". Each user is given an index header letter before the list is
 * set. The search button opens SearchPassToUserActivity with the same bundle and request code
 * 0x3F.
 */
package net.quanotec.app.yodoosaas.activity;

import android.text.TextUtils;
import android.view.View;

import com.easemob.util.HanziToPinyin;
import com.yodoo.fkb.brcc.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.User;

public class PassToUserActivity extends ChooseColleaguesActivity {

	@Override
	public void onRefresh() {
		showProgress(this).show();
		String billId = getIntentBundle().getString("billId");
		BusinessApi.getInstance(this).loadFlowUsers(billId, this);
	}

	@Override
	public void onSuccess(List<User> data) {
		dismissProgress();

		// Keying by Easemob id keeps one user per id, with a later duplicate replacing an earlier
		// one. HashMap does not keep the server's order.
		Map<String, User> dataList = new HashMap<String, User>();
		for (User user : data) {
			String imId = user.getEasemobId();
			setHeaderLetter(imId, user);
			dataList.put(imId, user);
		}
		setUsers(dataList.values());
	}

	@Override
	public void onFailure(int errorCode, String errorMessage) {
		dismissProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_search:
				openActivity(SearchPassToUserActivity.class, getIntentBundle(), 0x3F);
				break;
		}
	}

	/**
	 * set header letter by User
	 */
	public static void setHeaderLetter(String imId, User user) {
		// The id "item_new_friends" gets an empty header, and a remark starting with a digit gets
		// "#". Otherwise the first character of the remark, with spaces removed, is converted by
		// HanziToPinyin and the first letter of the result is upper-cased. An empty remark or any
		// exception gives "#".
		String header;
		String nickname = user.getRemark();
		if (imId.equals("item_new_friends")) {
			user.setHeader("");
		} else if (!TextUtils.isEmpty(nickname) && Character.isDigit(nickname.charAt(0))) {
			user.setHeader("#");
		} else {
			if (TextUtils.isEmpty(nickname)) {
				header = "#";
			} else {
				try {
					header = HanziToPinyin.getInstance().get(nickname.replaceAll(" ", "").substring(0, 1)).get(0).target
							.substring(0, 1).toUpperCase(Locale.getDefault());
				} catch (Exception e) {
					e.printStackTrace();
					header = "#";
				}
			}
			user.setHeader(header);

			// Any header whose lower-cased first char falls outside a–z is replaced by "#". A
			// header of "W" stays, while "_" becomes "#".
			char headerChar = header.toLowerCase(Locale.getDefault()).charAt(0);
			if (headerChar < 'a' || headerChar > 'z') {
				user.setHeader("#");
			}
		}
	}
}
