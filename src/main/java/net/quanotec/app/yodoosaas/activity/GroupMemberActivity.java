/*
 * Lets the user pick one member of a group and hands that member's EaseMob id back to the caller.
 * initListener adds a search header, shows progress and starts loading groups. onSuccess then
 * finds the group named by the intent's "groupId", maps its member ids to users other than the
 * current one, and fills the adapter. Typing in the header filters the adapter, and tapping a row
 * ends the screen with RESULT_OK.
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
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SearchBarView;

/**
 * 选择群成员
 */
public class GroupMemberActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback<List<Group>> {

    @ViewInject(R.id.lv_contact)
    private ListView contactList;

    private SwitchOwnerAdapter adapter;

    private SearchBarView headerView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
    }

    @Override
    public void initData(final Bundle savedInstanceState) {
        adapter = new SwitchOwnerAdapter(self);
        headerView = new SearchBarView(this, this);
    }

    @Override
    public void initListener(final Bundle savedInstanceState) {
        setTitle(R.string.title_choose_group_member);
        setBackTitleRes(R.string.back);

        headerView.bindListView(contactList);
        // The header is added as not selectable, so taps on the search bar do not reach
        // onItemClick as a member.
        contactList.addHeaderView(headerView.getView(), null, false);
        contactList.setAdapter(adapter);

        showProgress(this).show();
        GroupManager.getInstance(this).loadGroups(this);
    }

    @Override
    public void initEvents(final Bundle savedInstanceState) {
        contactList.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.getFilter().filter(s);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition allows for the header row, so the position maps to the right user
        // without subtracting one.
        User user = (User) parent.getItemAtPosition(position);
        // A one-element array, so the caller receives the same shape it would get for several new
        // members.
        String[] newmembers = {user.getEasemobId()};
        Intent intent = new Intent();
        intent.putExtra("newmembers", newmembers);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSuccess(List<Group> groups) {
        dismissProgress();
        String groupId = getIntentBundle().getString("groupId");
        // The loaded list passed in is not read; the group is looked up through GroupManager after
        // the load completes.
        Group group = GroupManager.getInstance(self).findGroup(groupId);
        List<String> userIms = group.getUserIms();
        List<User> users = new ArrayList();
        UserManager userManager = UserManager.getInstance(self);
        if (userIms != null) {
            for (String userIm : userIms) {
                // Skips the current user; e.g. member ids a, b and the user's own give a list of a
                // and b.
                if (!userIm.equals(userManager.getCurrentUser().getEasemobId())) {
                    users.add(userManager.getUser(userIm));
                }
            }
        }

        adapter.replaceUsers(users);
        adapter.clear();
        adapter.addAll(users);
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // On failure only the progress closes, and the list stays empty apart from the search bar.
        dismissProgress();
    }

}
