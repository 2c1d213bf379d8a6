/*
 * Robolectric tests that drive a logged-in group owner through the group settings screen, checking
 * each action against the records kept by `Server`. Class setup registers the owner with a
 * company, fetches an invitation code under the owner's token and has three colleagues join with
 * it, keeping all four user ids. Each test logs in as the owner before it runs and logs out after
 * it. `openSettings` walks from the contact tab to a named group's settings screen. `clickCell`
 * opens the picker behind a member-grid cell, and `members` reads the stored membership so that
 * the tests can check whole ids.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;

/**
 * The rest of managing a group: adding and removing members from the member grid, handing
 * over ownership and leaving, from the log-in through the group's settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class GroupManageJobsTest {

    /**
     * Mobile number of the owner, used for registration, for the token that fetches the invitation
     * code and for every log-in.
     */
    private static final String OWNER = "13560000001";

    /**
     * Filled once in class setup and static so that every test can compare them with the stored
     * `users` and `ownerId` fields.
     */
    private static long ownerId;
    private static long wuId;
    private static long zhengId;
    private static long fengId;

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        ownerId = JobTestSupport.registerWithCompany(OWNER, "周经理");
        // The three joins below reuse this code, so they land in the owner's company and appear in
        // the colleague picker.
        String code = JobTestSupport.post("invitation/invitationCode", "{}", JobTestSupport.token(OWNER))
                .getJSONObject("data").getString("invitationcode");
        wuId = JobTestSupport.join("13560000002", "吴一", code);
        zhengId = JobTestSupport.join("13560000003", "郑二", code);
        fengId = JobTestSupport.join("13560000004", "冯三", code);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @Before
    public void logIn() {
        // A fresh `MainActivity` for each test, since `openSettings` always starts navigating from
        // it.
        main = JobTestSupport.logIn(OWNER);
    }

    @After
    public void logOut() {
        JobTestSupport.logOut();
    }

    private static String members(String easemobId) throws Exception {
        // Wrapping the stored list in commas makes `contains` match whole ids only: users "5,12"
        // becomes ",5,12,", so a check for ",1," fails even though "12" contains "1".
        return "," + JobTestSupport.record("groups", "easemobId", easemobId).getString("users") + ",";
    }

    /** Contact tab, 群聊, the group, its chat, then the chat's settings button. */
    private GroupSetActivity openSettings(String name) throws Exception {
        JobTestSupport.tap(main, R.id.btn_contact);
        JobTestSupport.idle();
        ListView contacts = (ListView) main.findViewById(R.id.lv_contact);
        // Stays -1 if no row matches; when several rows match, the last one wins.
        int row = -1;
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object item = contacts.getAdapter().getItem(i);
            // The group list entry is a `User` item whose easemob id is "item_groups", not a
            // `Group`.
            if (item instanceof User && "item_groups".equals(((User) item).getEasemobId())) row = i;
        }
        JobTestSupport.tapRow(contacts, row);
        GroupsActivity groups = JobTestSupport.start(GroupsActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) groups.findViewById(R.id.list);
        // The groups list fills after it opens, so the test waits for the named group before
        // looking up its row.
        JobTestSupport.waitUntil(() -> position(list, name) >= 0);
        JobTestSupport.tapRow(list, position(list, name));
        ChatActivity chat = JobTestSupport.start(ChatActivity.class, shadowOf(groups).getNextStartedActivity());
        // Settings opens for a result, which is why the next line reads
        // `getNextStartedActivityForResult`.
        JobTestSupport.tap(chat.getRightImageButton());
        GroupSetActivity set = JobTestSupport.start(GroupSetActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent);
        // The member count text stays empty until the group details arrive, and waiting for it
        // makes sure the grid is filled before any `clickCell`.
        JobTestSupport.waitUntil(() -> ((TextView) set.findViewById(R.id.tv_member_count)).length() > 0);
        return set;
    }

    /**
     * `&&` binds tighter than `||`, so a row matches as a `Group` by group name or as a `User` by
     * nickname; returns the first match, or -1.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Group && name.equals(((Group) item).getGroupName())
                    || item instanceof User && name.equals(((User) item).getNickname())) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks a cell of the settings screen's member grid and returns the picker it opens for a result. */
    private static Intent clickCell(GroupSetActivity set, int fromEnd) {
        GridView grid = (GridView) set.findViewById(R.id.gridview);
        // Counted from the end of the adapter: with a count of 5, `fromEnd` 2 picks cell 3 and
        // `fromEnd` 1 picks cell 4.
        int cell = grid.getAdapter().getCount() - fromEnd;
        // Only visible cells have child views, so the cell is scrolled into view first and the
        // child index is offset by the first visible position, e.g. cell 3 with first visible 2 is
        // child 1.
        grid.setSelection(cell);
        JobTestSupport.idle();
        JobTestSupport.tap(grid.getChildAt(cell - grid.getFirstVisiblePosition()).findViewById(R.id.button_avatar));
        return shadowOf(set).getNextStartedActivityForResult().intent;
    }

    @Test
    public void ownerAddsAndRemovesMembersFromTheMemberGrid() throws Exception {
        // Made with the owner and one colleague, so adding one more gives the three members
        // checked below.
        String group = JobTestSupport.makeGroup(OWNER, "项目群", wuId).getString("easemobId");

        // The "+" cell opens the colleague picker.
        GroupSetActivity set = openSettings("项目群");
        Intent pick = clickCell(set, 2);
        ChooseColleaguesActivity chooser = JobTestSupport.start(ChooseColleaguesActivity.class, pick);
        ListView colleagues = (ListView) chooser.findViewById(R.id.lv_contact);
        JobTestSupport.waitUntil(() -> position(colleagues, "郑二") >= 0);
        JobTestSupport.tapRow(colleagues, position(colleagues, "郑二"));
        JobTestSupport.tap(chooser, R.id.btn_save);
        // Robolectric does not deliver activity results itself; this hands the chooser's result to
        // settings, which then saves it and finishes.
        shadowOf(set).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        JobTestSupport.waitUntil(set::isFinishing);
        assertTrue(members(group).contains("," + zhengId + ","));

        // The "-" cell opens the member list to delete from.
        GroupSetActivity again = openSettings("项目群");
        // Three members: the owner, the first colleague and the one just added.
        assertEquals(again.getString(R.string.lable_group_member, 3),
                ((TextView) again.findViewById(R.id.tv_member_count)).getText().toString());
        Intent delete = clickCell(again, 1);
        DeleteMemberActivity deleter = JobTestSupport.start(DeleteMemberActivity.class, delete);
        ListView list = (ListView) deleter.findViewById(R.id.lv_contact);
        JobTestSupport.tapRow(list, position(list, "吴一"));
        // Layout check: the avatar in the first row must be narrower than half the list.
        assertTrue(JobTestSupport.row(list, 0).findViewById(R.id.iv_avatar).getWidth() < list.getWidth() / 2);
        JobTestSupport.tap(deleter, R.id.btn_save);
        shadowOf(again).receiveResult(delete, shadowOf(deleter).getResultCode(), shadowOf(deleter).getResultIntent());
        TextView count = (TextView) again.findViewById(R.id.tv_member_count);
        // The count text changes only after the deletion has gone through, so the test waits for
        // it to read 2.
        JobTestSupport.waitUntil(() -> again.getString(R.string.lable_group_member, 2).equals(count.getText().toString()));
        assertFalse(members(group).contains("," + wuId + ","));

        // The owner's 解散 dissolves the group: no member keeps it, its chat group is gone.
        assertEquals(again.getString(R.string.btn_dismiss_group), JobTestSupport.text(again, R.id.btn_exit_group));
        JobTestSupport.tap(again, R.id.btn_exit_group);
        JobTestSupport.idle();
        // The action happens only after confirming in the dialog that the tap opens.
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        JobTestSupport.waitUntil(again::isFinishing);
        // Both the stored record and the easemob group must disappear; the latter is polled
        // because it is removed asynchronously.
        assertNull(JobTestSupport.record("groups", "easemobId", group));
        JobTestSupport.waitUntil(() -> EMGroupManager.getInstance().getGroup(group) == null);
    }

    @Test
    public void ownerHandsOverTheGroupAndLeavesIt() throws Exception {
        String group = JobTestSupport.makeGroup(OWNER, "交接群", wuId, fengId).getString("easemobId");
        GroupSetActivity set = openSettings("交接群");

        // The owner row opens `SwitchOwnerActivity` for a result.
        JobTestSupport.tap(set, R.id.rl_owner);
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        SwitchOwnerActivity switcher = JobTestSupport.start(SwitchOwnerActivity.class, pick);
        ListView list = (ListView) switcher.findViewById(R.id.lv_contact);
        // Tapping a row is enough to produce the result; this picker has no save button.
        JobTestSupport.tapRow(list, position(list, "冯三"));
        shadowOf(set).receiveResult(pick, shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());
        JobTestSupport.idle();
        // A confirmation dialog appears once the result arrives, and the handover runs only after
        // it is confirmed.
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        TextView owner = (TextView) set.findViewById(R.id.tv_owner);
        JobTestSupport.waitUntil(() -> "冯三".equals(owner.getText().toString()));
        assertEquals(fengId, JobTestSupport.record("groups", "easemobId", group).getLong("ownerId"));

        // The owner is no longer the owner, and after this tap and confirmation the stored members
        // must no longer include the owner's id.
        JobTestSupport.tap(set, R.id.btn_exit_group);
        JobTestSupport.idle();
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        JobTestSupport.waitUntil(set::isFinishing);
        assertFalse(members(group).contains("," + ownerId + ","));
    }
}
