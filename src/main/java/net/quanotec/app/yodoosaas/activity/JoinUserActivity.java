/*
 * Shows and edits the people of an invitation in four grids: the promoter, unconfirmed, confirmed
 * and refused, each filled from ids in the intent bundle. The three id arrays are the working
 * state. Adding replaces the unconfirmed list with the picker's result, deleting removes the
 * chosen ids from all three lists, and each change redraws the affected grids. Leaving by back or
 * by the toolbar back returns the combined ids to the caller under "newmembers" with RESULT_OK.
 * When the bundle's "canEdit" is false, the add and delete buttons are hidden.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

public class JoinUserActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.gv_creator)
    private ExpandGridView creatorGrid;
    @ViewInject(R.id.gv_unconfirm)
    private ExpandGridView unconfirmGrid;
    @ViewInject(R.id.gv_confirmed)
    private ExpandGridView confirmedGrid;
    @ViewInject(R.id.gv_refused)
    private ExpandGridView refusedGrid;

    @ViewInject(R.id.tv_unconfirm)
    private TextView unconfirmText;
    @ViewInject(R.id.tv_confirmed)
    private TextView confirmedText;
    @ViewInject(R.id.tv_refused)
    private TextView refusedText;

    @ViewInject(R.id.ll_unconfirm)
    private View unconfirmLayout;
    @ViewInject(R.id.ll_confirmed)
    private View confirmedLayout;
    @ViewInject(R.id.ll_refused)
    private View refusedLayout;

    /**
     * Delete button taken from the action bar's custom view. It is assigned in initListener and
     * must be set before initEvents registers its listener.
     */
    private ImageButton moreButton;

    private UserManager userDao;
    private UserGridAdapter creatorAdapter, unconfirmAdapter, confirmedAdapter, refusedAdapter;

    /**
     * Id arrays as received or as last edited. Any of them may be null when the bundle lacks the
     * key, and the merge code checks each one for null.
     */
    private String[] unconfirmIds;
    private String[] confirmedIds;
    private String[] refusedIds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_user);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        creatorAdapter = new UserGridAdapter(this);
        unconfirmAdapter = new UserGridAdapter(this);
        confirmedAdapter = new UserGridAdapter(this);
        refusedAdapter = new UserGridAdapter(this);
        userDao = UserManager.getInstance(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_join_user);
        setBackTitleRes(R.string.back);
        final Bundle bundle = getIntentBundle();

        ActionBar bar = getSupportActionBar();
        // Without an action bar the screen finishes at once and skips the grid setup below.
        if (bar == null) {
            finish();
            return;
        } else {
            moreButton = (ImageButton) bar.getCustomView().findViewById(R.id.ib_right_more);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.btn_schedule_delete);
            getRightImageButton().setVisibility(View.VISIBLE);
            getRightImageButton().setImageResource(R.drawable.btn_schedule_add);
            // canEdit defaults to true when the key is absent. False hides both the delete button
            // and the add button.
            boolean canedit = bundle.getBoolean("canEdit", true);
            if (!canedit) {
                moreButton.setVisibility(View.GONE);
                getRightImageButton().setVisibility(View.GONE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
                getRightImageButton().setVisibility(View.VISIBLE);
            }
        }

        creatorGrid.setAdapter(creatorAdapter);
        unconfirmGrid.setAdapter(unconfirmAdapter);
        confirmedGrid.setAdapter(confirmedAdapter);
        refusedGrid.setAdapter(refusedAdapter);

        // The promoter's id is looked up in the local user store and shown alone in the creator
        // grid.
        String promoter = bundle.getString("promoter");
        User creator = userDao.getUser(promoter);
        creatorAdapter.add(creator);

        unconfirmIds = bundle.getStringArray("unconfirm");
        showUnconfirmed(unconfirmIds);

        confirmedIds = bundle.getStringArray("confirmed");
        showConfirmed(confirmedIds);

        refusedIds = bundle.getStringArray("refused");
        showRefused(refusedIds);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_right_more:
                final List<String> tmpIds = new ArrayList<String>();
                if (unconfirmIds != null) {
                    tmpIds.addAll(Arrays.asList(unconfirmIds));
                }
                if (confirmedIds != null) {
                    tmpIds.addAll(Arrays.asList(confirmedIds));
                }
                if (refusedIds != null) {
                    tmpIds.addAll(Arrays.asList(refusedIds));
                }
                Bundle bundle = new Bundle();
                bundle.putStringArray("newmembers", tmpIds.toArray(new String[tmpIds.size()]));
                bundle.putString("title",getString(R.string.title_delete_join_user));
                openActivity(DeleteMemberActivity.class, bundle, 255);
                break;
        }
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        List<String> tmpIds = new ArrayList<>();
        if (unconfirmIds != null) {
            tmpIds.addAll(Arrays.asList(unconfirmIds));
        }
        if (confirmedIds != null) {
            tmpIds.addAll(Arrays.asList(confirmedIds));
        }
        if (refusedIds != null) {
            tmpIds.addAll(Arrays.asList(refusedIds));
        }
        ContactPicker.startChooseColleagues(self, R.string.title_choose_join_user, false, null, tmpIds.toArray(new String[tmpIds.size()]), 127);
    }

    @Override
    public void onBackPressed() {
        final List<String> tmpIds = new ArrayList<>();
        if (unconfirmIds != null) {
            tmpIds.addAll(Arrays.asList(unconfirmIds));
        }
        if (confirmedIds != null) {
            tmpIds.addAll(Arrays.asList(confirmedIds));
        }
        if (refusedIds != null) {
            tmpIds.addAll(Arrays.asList(refusedIds));
        }
        Intent intent = new Intent();
        intent.putExtra("newmembers", tmpIds.toArray(new String[tmpIds.size()]));
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or without RESULT_OK are ignored, and the lists stay as they were.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 127:
                    // The picker's members become the whole unconfirmed list. Confirmed and
                    // refused ids are not touched here.
                    unconfirmIds = ContactPicker.getNewMembers(data);
                    StringBuilder nick = new StringBuilder();
                    StringBuilder uid = new StringBuilder();
                    for (int i = 0; i < unconfirmIds.length; i++) {
                        String easemobId = unconfirmIds[i];
                        User person = UserManager.getInstance(self).getUser(easemobId);
                        uid.append(person.getId());
                        nick.append(person.getRemark());
                        if (i < unconfirmIds.length - 1) {
                            nick.append(",");
                            uid.append(",");
                        }
                    }

                    showUnconfirmed(unconfirmIds);
                    break;
                case 255:
                    // Deletion works on copies, and each chosen id is removed from whichever lists
                    // hold it. For example, unconfirmed [a, b], confirmed [c] and deleted [b, c]
                    // give unconfirmed [a] and an empty confirmed list, so the confirmed section
                    // hides. remove drops only the first match, so an id listed twice in one array
                    // survives once.
                    String[] deleteIds = ContactPicker.getNewMembers(data);
                    List<String> tmpUnconfirmIds = new ArrayList<String>();
                    List<String> tmpConfirmedIds = new ArrayList<String>();
                    List<String> tmpRefusedIds = new ArrayList<String>();
                    if(unconfirmIds != null){
                        tmpUnconfirmIds.addAll(Arrays.asList(unconfirmIds));
                    }
                    if(confirmedIds != null){
                        tmpConfirmedIds.addAll(Arrays.asList(confirmedIds));
                    }
                    if(refusedIds != null){
                        tmpRefusedIds.addAll(Arrays.asList(refusedIds));
                    }

                    for (String string : deleteIds) {
                        if(tmpUnconfirmIds.contains(string)){
                            tmpUnconfirmIds.remove(string);
                        }
                        if(tmpConfirmedIds.contains(string)){
                            tmpConfirmedIds.remove(string);
                        }
                        if(tmpRefusedIds.contains(string)){
                            tmpRefusedIds.remove(string);
                        }
                    }
                    // The copies become arrays again and are never null from here on, even when
                    // empty.
                    unconfirmIds = tmpUnconfirmIds.toArray(new String[tmpUnconfirmIds.size()]);
                    confirmedIds = tmpConfirmedIds.toArray(new String[tmpConfirmedIds.size()]);
                    refusedIds = tmpRefusedIds.toArray(new String[tmpRefusedIds.size()]);

                    showUnconfirmed(unconfirmIds);
                    showConfirmed(confirmedIds);
                    showRefused(refusedIds);
                    break;
            }
        }
    }

    /**
     * Clears the adapter first, so a redraw does not append to old entries. Null or empty hides
     * the section. Otherwise the heading shows the count (3 ids put 3 in the label) and each id is
     * looked up in the local store and added.
     */
    private void showUnconfirmed(String[] ids) {
        unconfirmAdapter.clear();
        if (ids != null && ids.length != 0) {
            unconfirmLayout.setVisibility(View.VISIBLE);
            unconfirmText.setText(getString(R.string.lable_user_unconfirm, ids.length));
            for (String id : ids) {
                User user = userDao.getUser(id);
                unconfirmAdapter.add(user);
            }
        } else {
            unconfirmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as showUnconfirmed, for the confirmed grid and its heading.
     */
    private void showConfirmed(String[] ids) {
        confirmedAdapter.clear();
        if (ids != null && ids.length != 0) {
            confirmedLayout.setVisibility(View.VISIBLE);
            confirmedText.setText(getString(R.string.lable_user_confirmed, ids.length));
            for (String id : ids) {
                User user = userDao.getUser(id);
                confirmedAdapter.add(user);
            }
        } else {
            confirmedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as showUnconfirmed, for the refused grid.
     */
    private void showRefused(String[] ids) {
        refusedAdapter.clear();
        if (ids != null && ids.length != 0) {
            refusedText.setText(getString(R.string.lable_user_refused, ids.length));
            refusedLayout.setVisibility(View.VISIBLE);
            for (String id : ids) {
                User user = userDao.getUser(id);
                refusedAdapter.add(user);
            }
        } else {
            refusedLayout.setVisibility(View.GONE);
        }
    }
}
