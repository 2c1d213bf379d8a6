/*
 * Shows the members of a group, minus the signed-in user, in a searchable list and hands the
 * tapped member back to the caller. initData must run first because it creates the adapter and
 * search bar. initListener then fills the adapter from the "groupId" extra and mounts the search
 * bar as a list header. initEvents hooks item clicks, and this activity, as the TextWatcher,
 * passes typed text to the adapter's filter. A tap ends the activity with RESULT_OK and a
 * one-element "newmembers" array holding that member's Easemob id.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.SwitchOwnerAdapter;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SearchBarView;

public class SwitchOwnerActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
    @ViewInject(R.id.lv_contact)
    private ListView contactListView;

    private SwitchOwnerAdapter adapter;
    private SearchBarView searchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_owner);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new SwitchOwnerAdapter(self);
        searchBar = new SearchBarView(SwitchOwnerActivity.this, this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_switch_owner);
        setBackTitleRes(R.string.back);

        searchBar.setTouchView(contactListView);

        String groupId = getIntentBundle().getString("groupId");
        List<String> imIds = GroupManager.getInstance(self).getGroup2(groupId).getUserIms();
        List<User> users = new ArrayList<>();
        UserManager userManager = UserManager.getInstance(self);
        // If the group has no member id list, nothing is added and the list shows only the search
        // bar.
        if (imIds != null) {
            // every member except the current user
            for (String id : imIds) {
                // Members are matched by Easemob id, so every entry equal to the current user's id
                // is skipped, duplicates included.
                if (!id.equals(userManager.getCurrentUser().getEasemobId())) {
                    users.add(userManager.getUser(id));
                }
            }
        }
        adapter.replaceUsers(users);
        adapter.addAll(users);

        // Passing false makes the search bar header unselectable, so taps on it never reach
        // onItemClick.
        contactListView.addHeaderView(searchBar.getRootView(), null, false);
        contactListView.setAdapter(adapter);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        contactListView.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit refilters with the whole current text, not just the changed part.
        adapter.getFilter().filter(s);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the header-wrapped adapter, so with the search bar at
        // position 0, position 1 yields the first user.
        User user = (User) parent.getItemAtPosition(position);
        String[] members = {user.getEasemobId()};

        Intent intent = new Intent();
        intent.putExtra("newmembers", members);
        setResult(RESULT_OK, intent);
        finish();
    }

}
