/*
 * Shows who can see an item: the promoter in one grid and the chosen viewers in another. The
 * viewers' Easemob ids live in memberIds. They are seeded from the comma-separated numeric
 * "seeUsers" extra, replaced by the colleague picker (request 127) and trimmed by the delete
 * screen (request 255), and each change redraws the viewer grid through updateUnconfirmList.
 * Leaving by the back key or the back button always returns the current ids as "newmembers".
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.UserGridAdapter;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ExpandGridView;

public class SeeUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delete button taken from the action bar's custom view; the standard right image button
     * serves as the add button.
     */
    private ImageButton rightMoreButton;
    @ViewInject(R.id.gv_creator)
    private ExpandGridView creatorGrid;
    @ViewInject(R.id.gv_unconfirm)
    private ExpandGridView unconfirmGrid;
    @ViewInject(R.id.tv_unconfirm)
    private TextView unconfirmText;
    @ViewInject(R.id.ll_unconfirm)
    private View unconfirmLayout;
    private UserGridAdapter creatorAdapter, unconfirmAdapter;
    /**
     * Easemob ids of the viewers; null until the extra or an activity result fills it.
     */
    private String[] memberIds;
    private UserManager userDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_user);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        creatorAdapter = new UserGridAdapter(this);
        unconfirmAdapter = new UserGridAdapter(this);
        userDb = UserManager.getInstance(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_see_user);
        setBackTitleRes(R.string.back);
        Bundle bundle = getIntentBundle();
        ActionBar actionBar = getSupportActionBar();
        // Both edit buttons sit on the action bar, so without one the screen closes.
        if (actionBar == null) {
            finish();
            return;
        }
        rightMoreButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_right_more);
        rightMoreButton.setVisibility(View.VISIBLE);
        rightMoreButton.setImageResource(R.drawable.btn_schedule_delete);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.btn_schedule_add);
        // Editing is allowed unless the caller passes canEdit=false, which hides both the add and
        // delete buttons.
        boolean canEdit = bundle.getBoolean("canEdit", true);
        if (!canEdit) {
            rightMoreButton.setVisibility(View.GONE);
            getRightImageButton().setVisibility(View.GONE);
        } else {
            rightMoreButton.setVisibility(View.VISIBLE);
            getRightImageButton().setVisibility(View.VISIBLE);
        }
        creatorGrid.setAdapter(creatorAdapter);
        unconfirmGrid.setAdapter(unconfirmAdapter);
        String creator = bundle.getString("promoter");
        // The user looked up from the "promoter" value is the only entry in the creator grid.
        User user = userDb.getUser(creator);
        creatorAdapter.add(user);
        String seeUsers = bundle.getString("seeUsers");
        // The extra holds numeric user ids: "12,34" gives lookups by id 12 and 34, stored as their
        // Easemob ids. A non-numeric entry makes Integer.valueOf throw.
        if (!TextUtils.isEmpty(seeUsers)) {
            String[] ids = seeUsers.split(",");
            memberIds = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                memberIds[i] = userDb.getUserById(Integer.valueOf(id).intValue()).getEasemobId();
            }
        }
        // A null or empty memberIds hides the viewer section.
        updateUnconfirmList(memberIds);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Only the delete button uses this listener; the add button is handled by onRightIbClick.
        rightMoreButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_right_more:
                // Passes a copy of the current ids to the delete screen, or an empty array when
                // there are none.
                List<String> list = new ArrayList<String>();
                if (memberIds != null) {
                    list.addAll(Arrays.asList(memberIds));
                }
                Bundle bundle = new Bundle();
                bundle.putStringArray("newmembers", list.toArray(new String[list.size()]));
                bundle.putString("title", getString(R.string.title_delete_see_user));
                openActivity(DeleteMemberActivity.class, bundle, 255);
                break;

            default:
                break;
        }

    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        // Passes the current ids to the picker; its answer comes back under request 127.
        ContactPicker.startChooseColleagues(self, R.string.title_choose_open_user, false, null, memberIds, 127);
    }

    @Override
    public void onBackPressed() {
        if (memberIds == null) {
            // Always reports an array, never null, so the caller can read "newmembers" directly.
            memberIds = new String[0];
        }
        Intent data = new Intent();
        data.putExtra("newmembers", memberIds);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the list untouched.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 127:
                // The picker's result replaces the whole viewer list rather than merging with it.
                memberIds = ContactPicker.getNewMembers(data);
                StringBuilder userIdsSb = new StringBuilder();
                StringBuilder nicksSb = new StringBuilder();
                for (int i = 0; i < memberIds.length; i++) {
                    String userName = memberIds[i];
                    User user = UserManager.getInstance(self).getUser(userName);
                    userIdsSb.append(user.getId());
                    nicksSb.append(user.getRemark());
                    if (i < (memberIds.length - 1)) {
                        userIdsSb.append(",");
                        nicksSb.append(",");
                    }

                }
                updateUnconfirmList(memberIds);
                break;
            case 255:
                String[] deleteIds = ContactPicker.getNewMembers(data);
                List<String> list = new ArrayList<String>();
                if (memberIds != null) {
                    list.addAll(Arrays.asList(memberIds));
                }
                // Each returned id is removed if present and skipped otherwise, so viewers a,b,c
                // minus b,x leaves a,c.
                for (String userId : deleteIds) {
                    if (list.contains(userId)) {
                        list.remove(userId);
                    }
                }
                memberIds = list.toArray(new String[list.size()]);
                updateUnconfirmList(memberIds);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the adapter first so repeated calls redraw instead of appending; the label carries
     * the count, such as 3 for three viewers.
     */
    private void updateUnconfirmList(String[] memberIds) {
        unconfirmAdapter.clear();
        if (memberIds == null || memberIds.length == 0) {
            unconfirmLayout.setVisibility(View.GONE);
            return;
        }
        unconfirmLayout.setVisibility(View.VISIBLE);
        unconfirmText.setText(getString(R.string.lable_see_user, memberIds.length));
        for (String userName : memberIds) {
            User user = userDb.getUser(userName);
            unconfirmAdapter.add(user);
        }
    }
}
