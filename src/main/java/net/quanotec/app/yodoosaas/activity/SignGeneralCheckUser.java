/*
 * Shows who takes part in a sign-in item, split into a creator grid and unconfirmed, confirmed and
 * refused grids, each with its own adapter filled by looking up user ids through the user manager.
 * The intent bundle supplies the promoter id and three id arrays, and those arrays are the
 * activity's working state. A delete screen (request 255) returns ids to strip from every group,
 * and a colleague chooser (request 127) replaces the unconfirmed group. On back, the three arrays
 * are joined and returned as "newmembers" with RESULT_OK. initListener relies on the adapters and
 * user manager that initData creates.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.UserGridAdapter;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ExpandGridView;

public class SignGeneralCheckUser extends BaseActivity implements View.OnClickListener {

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
    @ViewInject(R.id.ll_Sponsor_user)
    private LinearLayout sponsorLayout;
    @ViewInject(R.id.ll_unconfirm)
    private View unconfirmLayout;
    @ViewInject(R.id.ll_confirmed)
    private View confirmedLayout;
    @ViewInject(R.id.ll_refused)
    private View refusedLayout;

    private UserGridAdapter creatorAdapter;
    private UserGridAdapter unconfirmAdapter;
    private UserGridAdapter confirmedAdapter;
    private UserGridAdapter refusedAdapter;
    private ImageButton rightMoreButton;
    private UserManager userDao;
    /**
     * These three id arrays may be null when the bundle lacks the key, so every reader checks for
     * null before using them; results from the delete screen replace them with empty arrays, never
     * null.
     */
    private String[] unconfirmMembers;// 管理人员
    private String[] confirmedMembers;// 确认参与人员
    private String[] refusedMembers;// 拒绝参加人员

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_join_user);
        setTitle(R.string.sign_title_check_user);
        setBackTitleRes(R.string.back);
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
        sponsorLayout.setVisibility(View.GONE);
        // The button comes from the action bar's custom view, not the content layout. The last
        // visibility call wins, so it ends hidden while its click listener is still attached in
        // initEvents.
        rightMoreButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ib_right_more);
        rightMoreButton.setVisibility(View.VISIBLE);
        rightMoreButton.setImageResource(R.drawable.btn_schedule_delete);
        rightMoreButton.setVisibility(View.GONE);
        getRightImageButton().setVisibility(View.GONE);

        creatorGrid.setAdapter(creatorAdapter);
        unconfirmGrid.setAdapter(unconfirmAdapter);
        confirmedGrid.setAdapter(confirmedAdapter);
        refusedGrid.setAdapter(refusedAdapter);
        Bundle bd = getIntentBundle();
        String promoterId = bd.getString("promoter");
        // The promoter is the creator grid's single entry, looked up by id.
        User promoter = userDao.getUser(promoterId);
        creatorAdapter.add(promoter);
        unconfirmMembers = bd.getStringArray("unconfirm");
        if (unconfirmMembers == null || unconfirmMembers.length < 0) {
            unconfirmLayout.setVisibility(View.INVISIBLE);
        }
        // showUnconfirmed sets the group's visibility itself, hiding it for a null or empty array.
        showUnconfirmed(unconfirmMembers);
        confirmedMembers = bd.getStringArray("confirmed");
        showConfirmed(confirmedMembers);
        refusedMembers = bd.getStringArray("refused");
        showRefused(refusedMembers);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        rightMoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_right_more:
                // Groups are joined in the order unconfirmed, confirmed, refused, and duplicates
                // are kept; the null checks are needed because Arrays.asList(null) throws.
                List<String> users = new ArrayList<String>();
                if (unconfirmMembers != null) users.addAll(Arrays.asList(unconfirmMembers));
                if (confirmedMembers != null) users.addAll(Arrays.asList(confirmedMembers));
                if (refusedMembers != null) users.addAll(Arrays.asList(refusedMembers));
                Bundle bundle = new Bundle();
                bundle.putStringArray("newmembers", users.toArray(new String[0]));
                bundle.putString("title", getString(R.string.title_delete_join_user));
                // Request code 255 is matched in onActivityResult, which strips the returned ids
                // from all groups.
                openActivity(DeleteMemberActivity.class, bundle, 255);
                break;
        }
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        Bundle b = new Bundle();
        b.putString("title", getString(R.string.title_choose_join_user));
        // The current unconfirmed ids go out under "oldmembers"; the chooser's answer under
        // request 127 replaces that group wholesale.
        b.putStringArray("oldmembers", unconfirmMembers);
        openActivity(ChooseColleaguesActivity.class, b, 127);
    }

    @Override
    public void onBackPressed() {
        // The caller gets the union of the groups as edited here. For example, unconfirmed [a, b],
        // confirmed [c] and refused null give ["a", "b", "c"].
        List<String> users = new ArrayList<String>();
        if (unconfirmMembers != null) {
            users.addAll(Arrays.asList(unconfirmMembers));
        }
        if (confirmedMembers != null) {
            users.addAll(Arrays.asList(confirmedMembers));
        }
        if (refusedMembers != null) {
            users.addAll(Arrays.asList(refusedMembers));
        }
        Intent intent = new Intent();
        intent.putExtra("newmembers", users.toArray(new String[0]));
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onBackClick(View v) {
        // Routing the toolbar back arrow through onBackPressed makes it return the same result as
        // the hardware back key.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no intent, such as a plain cancel, changes nothing.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 255:
                    // The returned ids are removed from whichever groups contain them.
                    String[] delMemebers = data.getStringArrayExtra("newmembers");
                    // Copying into new ArrayLists gives mutable lists, since the lists from
                    // Arrays.asList cannot shrink.
                    List<String> unconfirmEquals = new ArrayList<String>();
                    List<String> confirmedEquals = new ArrayList<String>();
                    List<String> refuseEquals = new ArrayList<String>();
                    if (unconfirmMembers != null) {
                        unconfirmEquals.addAll(Arrays.asList(unconfirmMembers));
                    }
                    if (confirmedMembers != null) {
                        confirmedEquals.addAll(Arrays.asList(confirmedMembers));
                    }
                    if (refusedMembers != null) {
                        refuseEquals.addAll(Arrays.asList(refusedMembers));
                    }
                    // remove(Object) drops only the first match in each list. For example,
                    // unconfirmed [a, b], confirmed [c] and deleted [b, c] leave unconfirmed [a],
                    // confirmed [] and refused [].
                    for (String string : delMemebers) {
                        if (unconfirmEquals.contains(string)) {
                            unconfirmEquals.remove(string);
                        }
                        if (confirmedEquals.contains(string)) {
                            confirmedEquals.remove(string);
                        }
                        if (refuseEquals.contains(string)) {
                            refuseEquals.remove(string);
                        }
                    }
                    // Empty results become zero-length arrays, and the show methods below hide
                    // those groups.
                    unconfirmMembers = unconfirmEquals.toArray(new String[0]);
                    confirmedMembers = confirmedEquals.toArray(new String[0]);
                    refusedMembers = refuseEquals.toArray(new String[0]);
                    showUnconfirmed(unconfirmMembers);
                    showConfirmed(confirmedMembers);
                    showRefused(refusedMembers);
                    break;
                case 127:
                    // Only the unconfirmed group is replaced; confirmed and refused keep their
                    // ids.
                    String[] ids = data.getStringArrayExtra("newmembers");
                    unconfirmMembers = ids;
                    StringBuffer sb = new StringBuffer();
                    StringBuffer ids_sb = new StringBuffer();
                    // Remarks and ids are joined with a comma between items and none after the
                    // last, so ids [x, y] give "x,y".
                    for (int i = 0; i < ids.length; i++) {
                        String id = ids[i];
                        User user = UserManager.getInstance(self).getUser(id);
                        ids_sb.append(user.getId());
                        sb.append(user.getRemark());
                        if (i < ids.length - 1) {
                            sb.append(",");
                            ids_sb.append(",");
                        }
                    }
                    showUnconfirmed(unconfirmMembers);
                    break;
            }
        }
    }

    /**
     * The adapter is cleared first, so repeated calls replace the grid instead of appending to it.
     * The header shows the count through a format string, and the users are added in array order,
     * one lookup per id.
     */
    private void showUnconfirmed(String[] unconfirms) {
        unconfirmAdapter.clear();
        if (unconfirms == null || unconfirms.length == 0) {
            unconfirmLayout.setVisibility(View.GONE);
            return;
        }
        unconfirmLayout.setVisibility(View.VISIBLE);
        unconfirmText.setText(getString(R.string.sign_admin_user, unconfirms.length));
        for (String string : unconfirms) {
            User user = userDao.getUser(string);
            unconfirmAdapter.add(user);
        }
    }

    /**
     * Follows the same clear, hide-if-empty, count-then-fill steps as showUnconfirmed for the
     * confirmed group.
     */
    private void showConfirmed(String[] confirmed) {
        confirmedAdapter.clear();
        if (confirmed == null || confirmed.length == 0) {
            confirmedLayout.setVisibility(View.GONE);
            return;
        }
        confirmedLayout.setVisibility(View.VISIBLE);
        confirmedText.setText(getString(R.string.sign_checked_user, confirmed.length));
        for (String string : confirmed) {
            User user = userDao.getUser(string);
            confirmedAdapter.add(user);
        }
    }

    /**
     * Follows the same steps for the refused group; here the header text is set before the layout
     * is made visible.
     */
    private void showRefused(String[] refused) {
        refusedAdapter.clear();
        if (refused == null || refused.length == 0) {
            refusedLayout.setVisibility(View.GONE);
            return;
        }
        refusedText.setText(getString(R.string.lable_user_refused, refused.length));
        refusedLayout.setVisibility(View.VISIBLE);
        for (String string : refused) {
            User user = userDao.getUser(string);
            refusedAdapter.add(user);
        }
    }

}
