/*
 * Shows the company's colleagues as a checkable list and returns the checked ids to the caller.
 * Users come from UserManager's local cache when it has any, and otherwise from a refresh whose
 * result arrives through onSuccess; either way the list is filtered and sorted by department, then
 * by header. The adapter's onSelectionChanged hook keeps the confirm button, the clean button and
 * the avatar strip in step with the checked ids. A header row opens SearchColleaguesActivity with
 * the current selection, and a result from that search is passed straight back to this screen's
 * caller.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.UserSelectAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.view.SearchBarView;
import net.quanotec.app.yodoosaas.view.Sidebar;

public class ChooseUserActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnClickListener, HttpRequest.ResponseCallback<List<User>> {
	private ListView listView;
	private UserSelectAdapter memberAdapter;
	private View headerView;
	private LinearLayout containerLayout;
	private Button confirmButton;
	private Button cleanButton;
	private SearchBarView searchHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_colleagues);
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		headerView = View.inflate(this, R.layout.view_search_button, null);
		listView = (ListView) findViewById(R.id.lv_contact);
		containerLayout = (LinearLayout) findViewById(R.id.ll_user_container);
		confirmButton = (Button) findViewById(R.id.btn_save);
		cleanButton = (Button) findViewById(R.id.btn_clean_user);
	}
	
	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(getString(R.string.title_choose_colleagues));
		getBackButton().setCompoundDrawables(null, null, null, null);
		
		setBackTitleRes(R.string.btn_cancel);
		
		// The header is a search button that cannot be selected as a list item; its clicks go to
		// onClick under R.id.fl_search.
		listView.addHeaderView(headerView, null, false);
		
		// Every selection change rebuilds the controls from the checked ids: with 3 checked, the
		// confirm text is btn_sure_ formatted with 3, confirm is enabled, the clean button shows
		// and 3 avatars are drawn; with 0, the plain btn_sure text shows, confirm is disabled and
		// clean is hidden.
		memberAdapter = new UserSelectAdapter(this, R.layout.row_user_with_checkbox) {
			@Override
			public void onSelectionChanged() {
				List<String> checkedIds = ChooseUserActivity.this.getCheckedIds();
				int checkedCount = checkedIds.size();
				confirmButton.setText(checkedCount == 0 ? getString(R.string.btn_sure) : getString(R.string.btn_sure_, checkedCount));
				confirmButton.setEnabled(checkedCount > 0);
				cleanButton.setVisibility(checkedCount > 0 ? View.VISIBLE : View.GONE);
				AppUtils.showAvatars(ChooseUserActivity.this, containerLayout, checkedIds);
			}
		};
		
		listView.setAdapter(memberAdapter);
		Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
		if (sidebar != null) {
			sidebar.setVisibility(View.GONE);
		}
		
		// Ids the caller had already chosen, passed under "newmembers", start out checked.
		String[] members = getIntentBundle().getStringArray("newmembers");
		memberAdapter.addCheckedIds(members);
		
		// Runs after the adapter and preselection are set up, so loaded users appear with their
		// checks in place.
		onRefresh();
	}
	
	@Override
	public void initEvents(Bundle savedInstanceState) {
		headerView.setOnClickListener(this);
	}

	/**
	 * Click handler for the save button; it only returns and finishes when at least one id is
	 * checked, and does nothing otherwise.
	 */
	public void save(View view) {
		List<String> checkedIds = getCheckedIds();
		String[] newmembers = checkedIds.toArray(new String[checkedIds.size()]);
		if (newmembers.length > 0) {
			Intent intent = new Intent();
			intent.putExtra("newmembers", newmembers);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void cleanuser(View view) {
		// Clears every check in the adapter.
		memberAdapter.clearSelection();
	}
	
	@Override
	public void onRefresh() {
		// When the cache holds users, onSuccess is called at once on this thread; only an empty or
		// null cache starts a refresh, with this activity as the callback.
		List<User> users = UserManager.getInstance(self).getAllUsers();
		if(users != null && users.size() > 0)
			onSuccess(users);
		else
			UserManager.getInstance(self).refreshAllUsers(false, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Typed text narrows the adapter through its filter.
		memberAdapter.getFilter().filter(s);
		
		if(searchHelper != null)
			searchHelper.setSearchFocus(true);
	}

	@Override
	public void onSuccess(List<User> userList) {
		// The sorted list replaces the adapter contents; onFailure leaves the current list
		// unchanged.
		refreshUsers((Collection<User>) sortUsers(userList));
	}

	@Override
	public void onFailure(int statusCode, String error) {}

	public void refreshUsers(Collection<User> users) {
		memberAdapter.clear();
		memberAdapter.addAll(users);
	}

	public List<User> sortUsers(List<User> list){
		// Works on a new list, so the caller's list keeps its order.
		List<User> users = new ArrayList<User>();
		User currentUser = YodooApplication.getInstance().getCurrentUser();
		for (int i = 0; i < list.size(); i++) {
			User user = list.get(i);
			// Entries whose easemob id is "item_groups" are dropped; each user's easemob id must
			// be non-null here.
			if(!user.getEasemobId().equals("item_groups")){
				users.add(user);
			}
		}

		Collections.sort(users, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareUsers((User) lhs, (User) rhs);
			}

			public int compareUsers(User u1, User u2) {
				String department1 = u1.getDepartment();
				String department2 = u2.getDepartment();
				String lately = getString(R.string.lable_lately);
				// An empty department and one equal to the "lately" label both count as "", so
				// those users sort before named departments; for example, "" comes before "Sales".
				if (TextUtils.isEmpty(department1) || department1.equals(lately)) {
					department1 = "";
				}
				
				if (TextUtils.isEmpty(department2) || department2.equals(lately)) {
					department2 = "";
				}
				
				// Within one department, users are ordered by header; otherwise the department
				// strings decide.
				if(department1.equals(department2))
					return u1.getHeader().compareTo(u2.getHeader());
				else
					return department1.compareTo(department2);
			}
		});
		return users;
	}
	
	private List<String> getCheckedIds() {
		return memberAdapter.getCheckedIds();
	}
	
	/**
	 * Any result from the search screen (request 63) that carries data goes straight back to this
	 * screen's caller, and this screen finishes; results without data are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			switch (requestCode) {
			case 63:
					setResult(RESULT_OK, data);
					finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_search:
			Bundle bundle = new Bundle();
			List<String> checkedIds = getCheckedIds();
			// The search screen gets the current selection under "oldmembers", and showClean set
			// to true.
			if(checkedIds != null)
				bundle.putStringArray("oldmembers", checkedIds.toArray(new String[checkedIds.size()]));
			bundle.putBoolean("showClean", true);
			openActivity(SearchColleaguesActivity.class, bundle, 63);
			break;

		default:
			break;
		}
	}
}
