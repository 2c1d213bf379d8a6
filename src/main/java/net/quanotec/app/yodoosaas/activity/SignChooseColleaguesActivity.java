/*
 * Lets the user pick colleagues for a sign-in and either hands them back to the calling screen or
 * opens SignColleagueActivity with them. initListener reads the intent extras, builds the
 * excluded-id list, and sets up the checkable adapter, then calls onRefresh. onRefresh loads all
 * users through UserManager, and onSuccess filters and sorts them before filling the adapter. Each
 * selection change recomputes the chosen ids through getSelectedIds, which skips every id in
 * excludedIds. The search bar and the group header both open other screens with request code 63,
 * and onActivityResult handles their results in one branch.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CheckableUserAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SearchBarView;
import net.quanotec.app.yodoosaas.view.Sidebar;

/**
 * 签到选择同事activity
 *
 */
public class SignChooseColleaguesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        TextWatcher, View.OnClickListener, HttpRequest.ResponseCallback<List<User>> {

    /**
     * Set to true only when the intent carries no groupId; otherwise it stays false.
     */
    protected boolean isNoGroup;//是否是无群组
    private ListView contactList;
    private CheckableUserAdapter contactAdapter;
    private LinearLayout userContainer;

    private Button saveButton;
    private SearchBarView searchHeader;
    /**
     * Passed to the adapter and checked again in getSelectedIds, so an id in this list is never
     * reported as selected. It is filled from the group's members, the "newmembers" extra, and the
     * current user unless canSelectSelf is set.
     */
    private List<String> excludedIds;//排除的id集合
    private View bottomLine;

    /**
     * When non-empty the screen is in forward mode: the group header appears even in single-select
     * mode, the adapter's first header is hidden, and a result from request 63 leads to a forward
     * confirmation instead of a sign-in.
     */
    private String forwardMsgId;
    private boolean canSelectSelf;

    /**
     * When either this or signoutSide equals 1, the chosen ids go back to the caller through
     * setResult(1, ...) instead of opening SignColleagueActivity.
     */
    private int signSetting;
    private int signoutSide;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_colleagues);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initListener uses the views found here, so this method has to run before it.
        searchHeader = new SearchBarView(this, this);

        contactList = (ListView) findViewById(R.id.lv_contact);
        userContainer = (LinearLayout) findViewById(R.id.ll_user_container);
        saveButton = (Button) findViewById(R.id.btn_save);

        excludedIds = new ArrayList<String>();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

        // Falls back to the default choose-colleagues title when the bundle has no "title".
        setTitle(getIntentBundle().getString("title", getString(R.string.title_choose_colleagues)));

        signSetting = getIntent().getIntExtra("signSetting",0);
        signoutSide = getIntent().getIntExtra("SignoutSide",0);

        searchHeader.setTouchView(contactList);
        searchHeader.setSearchFocus(true);
        searchHeader.setClickListener(new SearchBarView.SearchClickListener() {

            @Override
            public void onClick(View v) {
                // Uses request code 63, the same code as the group header, so results from both
                // screens go through the same case in onActivityResult.
                openActivity(SearchColleaguesActivity.class, getIntentBundle(), 63);
            }
        });

        getBackButton().setCompoundDrawables(null, null, null, null);
        setBackTitleRes(R.string.btn_cancel);

        final Bundle b = getIntentBundle();
        String groupId = b.getString("groupId");
        // The key is read exactly as spelled; a caller that uses a different spelling gets
        // multi-select.
        final boolean singleChecked = b.getBoolean("signleChecked", false);
        canSelectSelf = b.getBoolean("canSelectedSelf", false);
        forwardMsgId = b.getString("forward_msg_id");

        contactList.addHeaderView(searchHeader.getRootView(), null, false);

        // The group header is left out only in single-select mode without a forward id.
        if (!singleChecked || !TextUtils.isEmpty(forwardMsgId)) {
            View header = createGroupHeader();
            contactList.addHeaderView(header, null, false);
        }

        if (groupId == null) {
            isNoGroup = true;
        } else {
            Group group = GroupManager.getInstance(self).getGroup2(groupId);
            // Members already in the given group are excluded so they cannot be picked again.
            excludedIds.addAll(group.getUserIms());
        }

        String[] groupMembers = getIntentBundle().getStringArray("newmembers");
        if (groupMembers != null)
            excludedIds.addAll(Arrays.asList(groupMembers));

        // The adapter hides the current user through excludedIds, and filterUsers also drops that
        // user from the loaded list unless canSelectSelf is set.
        if (!canSelectSelf)
            excludedIds.add(EMChatManager.getInstance().getCurrentUser());

        contactAdapter = new  CheckableUserAdapter(this, R.layout.row_contact_with_checkbox, excludedIds) {

            // Rebuilds the selection on every change. For example, 3 selected ids label the button
            // with btn_sure_ and 3, and 0 selected shows the plain btn_sure. In single-select mode
            // the button is enabled only when something is selected.
            @Override
            public void onSelectionChanged() {
                List<String> selectedIds = getSelectedIds();
                int size = selectedIds.size();
              saveButton.setText(size == 0 ? getString(R.string.btn_sure) : getString(
                        R.string.btn_sure_, size));
                if (singleChecked)
                    saveButton.setEnabled(size > 0);
                AppUtils.showAvatars(SignChooseColleaguesActivity.this, userContainer, selectedIds);
            }
        };
        contactAdapter.setSingleSelect(singleChecked);
        contactAdapter.setFirstHeaderHidden(!TextUtils.isEmpty(forwardMsgId));
        contactList.setAdapter(contactAdapter);

        String[] selectedIds = getIntentBundle().getStringArray("oldmembers");
        if (selectedIds != null) {
            // Preselects the ids the caller passed as "oldmembers".
            contactAdapter.setSelected(selectedIds);
        }

        Sidebar bar = (Sidebar) findViewById(R.id.sidebar);
        bar.setVisibility(View.GONE);

        // In single-select mode saving starts disabled until onSelectionChanged enables it.
        saveButton.setEnabled(!singleChecked);

        // The first load runs here, and its result arrives in onSuccess or onFailure.
        onRefresh();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    /**
     * save the contacts
     */
    public void save(View v) {
        String[] newmembers = getSelectedIds().toArray(new String[0]);
        // An empty selection shows a toast and stays on this screen.
        if (newmembers != null && newmembers.length > 0) {
            // In the return-to-caller mode the ids go back under "colleageId" with result code 1
            // and this screen closes. In the other mode SignColleagueActivity opens and this
            // screen stays on the back stack.
            if (signSetting == 1 || signoutSide == 1){
                Intent intent = new Intent();
                intent.putExtra("colleageId", newmembers);
                setResult(1, intent);
                finish();
            }else {
                Bundle bundle = new Bundle();
                bundle.putStringArray("colleageId", newmembers);
                openActivity(SignColleagueActivity.class,bundle);
            }
        } else {
            showToast(R.string.sign_without_choose_colleage);
        }
    }

    @Override
    public void onRefresh() {
        UserManager userManager = UserManager.getInstance(self);
        // This activity is the callback, so the loaded list comes back through onSuccess.
        userManager.loadAllUsers(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit to the search text re-filters the adapter.
        contactAdapter.getFilter().filter(s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or one with no data changes nothing.
        if (data == null || resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 63:
                final String[] newmembers = data.getStringArrayExtra("newmembers");
                if (newmembers == null || newmembers.length == 0) {
                    showToast(R.string.sign_without_choose_colleage);
                } else {
                    if (TextUtils.isEmpty(forwardMsgId)) {
                        // Marks the ids picked on the other screen before they are passed on.
                        // Unlike save, this path finishes this activity in both modes.
                        contactAdapter.setSelected(newmembers);
                        if (signSetting == 1 || signoutSide == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("colleageId", newmembers);
                            setResult(1, intent);
                            finish();
                            // Leaves the switch so SignColleagueActivity is not also opened.
                            break;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("colleageId",newmembers);
                        openActivity(SignColleagueActivity.class,bundle);
                        finish();
                    } else {
                        // In forward mode the first returned id is used as a group id. The dialog
                        // shows that group's name, and confirming forwards the message as a group
                        // chat and closes this screen.
                        IOSDialog dialog = new IOSDialog(self);
                        dialog.setPositiveButton(R.string.btn_true, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChatLauncher.startForwardChat(self, forwardMsgId, newmembers[0],
                                        EMMessage.ChatType.GroupChat);
                                finish();
                            }
                        });
                        dialog.setNegativeButton(R.string.btn_false, null);
                        dialog.setTitle(R.string.lable_confirm_forword_to);
                        dialog.setMessage(GroupManager.getInstance(self).getGroup2(newmembers[0]).getGroupName());
                        dialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_search:
                searchHeader.setSearchFocus(true);
                openActivity(SearchColleaguesActivity.class, getIntentBundle(),
                        63);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(List<User> result) {
        // The adapter is cleared first, so a refresh replaces the list instead of appending to it.
        contactAdapter.clear();
        List<User> users = filterUsers(result);
        contactAdapter.addAll(users);
        updateEmptyView();
    }

    @Override
    public void onFailure(int errorCode, String error) {
        updateEmptyView();
    }

    /**
     * Drops the "item_groups" entry, drops the current user unless canSelectSelf is set, and sorts
     * the rest by department and then by header. For example, departments "A" and "B" put every
     * "A" user first, and two users in the same department are ordered by getHeader.
     */
    private List<User> filterUsers(List<User> userList) {
        List<User> users = new ArrayList<User>();
        String userId = null;
        //当前登录用户
        User user = YodooApplication.getInstance().getCurrentUser();
        for (User u : userList) {
            userId = u.getEasemobId();
            if (!userId.equals("item_groups") && (canSelectSelf || !userId.equals(user.getEasemobId())))
                users.add(u);
        }

        Collections.sort(users, new Comparator<User>() {

            @Override
            public int compare(User lhs, User rhs) {
                return compareByDepartment(lhs, rhs);
            }

            public int compareByDepartment(User lhs, User rhs) {
                String userDept = lhs.getDepartment();
                String userDept1 = rhs.getDepartment();
                if (userDept.equals(userDept1)) {
                    return lhs.getHeader().compareTo(rhs.getHeader());
                } else {
                    return userDept.compareTo(userDept1);
                }
            }
        });

        return users;
    }

    /**
     * Walks positions 0 up to the number of adapter sections and reads the adapter's checked
     * flags. It skips excluded ids and collects each checked id once.
     */
    private List<String> getSelectedIds() {
        List<String> selectedIds = new ArrayList<String>();
        // An empty adapter yields an empty list, never null.
        if (contactAdapter.getCount() != 0) {
            int size = contactAdapter.getSections().length;
            for (int i = 0; i < size; i++) {
                String id = contactAdapter.getItem(i).getEasemobId();
                if (excludedIds.contains(id))
                    continue;
                // The contains check keeps an id from being added twice when it sits at more than
                // one position.
                if (contactAdapter.checked[i] && !selectedIds.contains(id))
                    selectedIds.add(id);
            }
        }
        return selectedIds;
    }

    private void updateEmptyView() {
        // bottomLine exists only when the group header was created; without it nothing is updated.
        if (bottomLine != null) {
            // The bottom line under the header shows only while the list is empty.
            if (contactAdapter.getCount() == 0) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    private View createGroupHeader() {
        View headView = View.inflate(self, R.layout.item_choose_group, null);
        ImageView ivHead = (ImageView) headView.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) headView.findViewById(R.id.tv_nickname);
        View line = headView.findViewById(R.id.line);
        // Kept in a field so updateEmptyView can toggle it after each load.
        bottomLine = headView.findViewById(R.id.line_bottom);
        TextView tvHeader = (TextView) headView.findViewById(R.id.tv_header);
        TextView tvUnread = (TextView) headView.findViewById(R.id.unread_msg_number);

        View lineHeader = headView.findViewById(R.id.line_header);
        lineHeader.setVisibility(View.VISIBLE);

        ivHead.setImageResource(R.drawable.default_chatroom);
        ivHead.setVisibility(View.VISIBLE);
        // The label tells the user whether the header picks members through a group or picks a
        // group to forward to.
        tvName.setText(TextUtils.isEmpty(forwardMsgId) ? R.string.lable_choose_by_group
                : R.string.lable_choose_group);
        line.setVisibility(View.GONE);
        tvHeader.setVisibility(View.GONE);
        tvUnread.setVisibility(View.GONE);

        tvName.setCompoundDrawables(null, null, DrawableUtil.getDrawable(self,
                R.drawable.draw_arrow_gray_right), null);
        tvName.setTextColor(getResources().getColor(R.color.def_blue));

        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes the current selection and the group id on so the next screen starts from
                // them. Its result comes back as request 63.
                bundle.putStringArray("oldmembers", getSelectedIds().toArray(new String[0]));
                bundle.putString("groupId",getIntentBundle().getString("groupId"));

                // Without a forward id the user picks colleagues through a group; with one the
                // user picks a target group for the forward.
                if (TextUtils.isEmpty(forwardMsgId)) {
                    openActivity(ChooseByGroupActivity.class, bundle, 63);
                } else {
                    openActivity(ChooseGroupActivity.class, bundle, 63);
                }
            }
        });

        return headView;
    }
}
