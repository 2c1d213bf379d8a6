/*
 * Runs group, call, contact, location and search features end to end against the stub server and
 * the chat SDK, with three accounts of one company registered once for the class. Every test
 * starts logged in as the group owner. To play the other side of a call or friend request, a test
 * logs out, logs in as the colleague in the same process, then switches back; screens from the
 * first log-in, such as the caller's call screen, stay alive and show what the other side did.
 * Screens the app starts are captured as intents and built by hand, with polling for anything that
 * arrives from the server or the chat service.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.InviteMessgeDao;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.QrCodeUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.Server;

/**
 * Groups (browse, manage, join by QR), calls, friend requests, sending a
 * location and the search, each from the log-in through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class GroupCallSearchJobsTest {

    /**
     * Three accounts: the owner makes groups, and the other two join the owner's company through
     * its invitation code.
     */
    private static final String OWNER = "13730000001";
    private static final String MEMBER = "13730000002";
    private static final String OTHER = "13730000003";

    private static long ownerId;
    private static long memberId;
    private static long otherId;

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        ownerId = JobTestSupport.registerWithCompany(OWNER, "张群主");
        // The owner's invitation code puts both colleagues in the same company, so they appear on
        // the contact tab.
        String code = JobTestSupport.post("invitation/invitationCode", "{}", JobTestSupport.token(OWNER))
                .getJSONObject("data").getString("invitationcode");
        memberId = JobTestSupport.join(MEMBER, "李成员", code);
        otherId = JobTestSupport.join(OTHER, "王同事", code);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        // Callee main screens built during call tests are torn down before the log-out; a screen
        // already destroyed is skipped.
        for (ActivityController<MainActivity> screen : calleeScreens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        JobTestSupport.logOut();
    }

    @Before
    public void logIn() {
        main = JobTestSupport.logIn(OWNER);
    }

    /** Contact tab, row "群聊". */
    private GroupsActivity openGroups() {
        JobTestSupport.tap(main, R.id.btn_contact);
        JobTestSupport.idle();
        ListView contacts = (ListView) main.findViewById(R.id.lv_contact);
        int position = -1;
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object item = contacts.getAdapter().getItem(i);
            // The groups row is the contact-list item with that easemob id, not a real user.
            if (item instanceof User && "item_groups".equals(((User) item).getEasemobId())) position = i;
        }
        assertTrue("no 群聊 row on the contact tab", position >= 0);
        JobTestSupport.tapRow(contacts, position);
        return JobTestSupport.start(GroupsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Returns -1 instead of failing, so it can serve as a polling condition.
     */
    private static int positionOf(ListView list, String groupName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Group && groupName.equals(((Group) item).getGroupName())) return i;
        }
        return -1;
    }

    @Test
    public void groupsFromContactTabOpenGroupChat() throws Exception {
        // makeGroup creates the group on the server with the owner and the given colleagues as
        // members.
        JSONObject g = JobTestSupport.makeGroup(OWNER, "周会群", memberId, otherId);
        GroupsActivity groups = openGroups();
        ListView list = (ListView) groups.findViewById(R.id.list);
        JobTestSupport.waitUntil(() -> positionOf(list, "周会群") >= 0);
        JobTestSupport.tapRow(list, positionOf(list, "周会群"));
        Intent open = shadowOf(groups).getNextStartedActivity();
        ChatActivity chat = JobTestSupport.start(ChatActivity.class, open);
        // The chat opens on the group's chat id and takes the group name as its title.
        assertEquals(g.getString("easemobId"), chat.getChatId());
        assertEquals("周会群", chat.getTitle().toString());
    }

    /** Contact tab, 群聊, the group, then its chat. */
    private ChatActivity openGroupChat(String name) throws Exception {
        GroupsActivity groups = openGroups();
        ListView list = (ListView) groups.findViewById(R.id.list);
        JobTestSupport.waitUntil(() -> positionOf(list, name) >= 0);
        JobTestSupport.tapRow(list, positionOf(list, name));
        return JobTestSupport.start(ChatActivity.class, shadowOf(groups).getNextStartedActivity());
    }

    /** Contact tab, the colleague's row, then 发消息 on the profile it opens. */
    private ChatActivity openChatWith(String nickname) throws Exception {
        JobTestSupport.tap(main, R.id.btn_contact);
        // The contact tab may still be loading; the wait covers both the list view and the
        // colleague's row.
        JobTestSupport.waitUntil(() -> main.findViewById(R.id.lv_contact) != null
                && JobTestSupport.position((ListView) main.findViewById(R.id.lv_contact), nickname) >= 0);
        ListView contacts = (ListView) main.findViewById(R.id.lv_contact);
        JobTestSupport.tapRow(contacts, JobTestSupport.position(contacts, nickname));
        // waitForStart returns the intent the row started, which builds the profile; its name
        // field is filled from the server.
        UserInfoActivity info = JobTestSupport.start(UserInfoActivity.class, JobTestSupport.waitForStart(main));
        JobTestSupport.waitUntil(() -> ((TextView) info.findViewById(R.id.tv_name)).length() > 0);
        return JobTestSupport.open(info, ChatActivity.class, info.findViewById(R.id.btn_chat));
    }

    @Test
    public void manageGroupRenameMutePin() throws Exception {
        JSONObject g = JobTestSupport.makeGroup(OWNER, "旧群名", memberId);
        String easemobId = g.getString("easemobId");
        ChatActivity chat = openGroupChat("旧群名");
        // The chat's right title button opens the group settings for a result.
        JobTestSupport.tap(chat.getRightImageButton());
        Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
        GroupSetActivity set = JobTestSupport.start(GroupSetActivity.class, open);
        // The member count is filled from the server, so non-empty text marks the screen as
        // loaded.
        JobTestSupport.waitUntil(() -> ((TextView) set.findViewById(R.id.tv_member_count)).length() > 0);
        assertEquals("张群主", ((TextView) set.findViewById(R.id.tv_owner)).getText().toString());

        JobTestSupport.tap(set, R.id.rl_group_name);
        Intent editOpen = shadowOf(set).getNextStartedActivityForResult().intent;
        EditActivity edit = JobTestSupport.start(EditActivity.class, editOpen);
        JobTestSupport.type(edit, R.id.et_content, "新群名");
        JobTestSupport.tap(edit.getRightButton());
        // The editor's result code and intent go back to the settings screen by hand, which then
        // renames the group both on screen and on the server.
        shadowOf(set).receiveResult(editOpen, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        JobTestSupport.waitUntil(() -> "新群名".equals(
                ((TextView) set.findViewById(R.id.tv_group_name)).getText().toString()));
        assertEquals("新群名", JobTestSupport.record("groups", "easemobId", easemobId).getString("groupName"));

        // The two rows toggle mute and pin, and both states are then read back through
        // GroupManager.
        JobTestSupport.tap(set, R.id.rl_disturb);
        JobTestSupport.tap(set, R.id.rl_top);
        GroupManager groups = GroupManager.getInstance(set);
        assertTrue("not muted", groups.isMuted(easemobId));
        assertTrue("not pinned", groups.isTop(easemobId));

        JobTestSupport.tap(set, R.id.rl_qrcode);
        Intent qr = shadowOf(set).getNextStartedActivity();
        assertEquals(GroupQrcodeActivity.class.getName(), qr.getComponent().getClassName());
        // The group id may travel inside an intent_bundle bundle or as plain extras; either form
        // is accepted.
        Bundle extras = qr.getBundleExtra("intent_bundle") != null ? qr.getBundleExtra("intent_bundle") : qr.getExtras();
        assertEquals(easemobId, extras.getString("qrcode"));
    }

    @Test
    public void joinGroupByScanningItsQrCode() throws Exception {
        // The group belongs to a colleague and does not include the owner, so only the join can
        // add the owner.
        JSONObject g = JobTestSupport.makeGroup(MEMBER, "扫码群", otherId);
        JobTestSupport.tap(main, R.id.btn_message);
        JobTestSupport.idle();
        // The right button on the message tab opens the + popup, which holds the scan entry.
        JobTestSupport.tap(main.getRightImageButton());
        JobTestSupport.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no + menu", popup);
        JobTestSupport.tap(popup.getContentView().findViewById(R.id.btn_scan));
        Intent scanOpen = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanActivity scan = JobTestSupport.start(ScanActivity.class, scanOpen);
        // A picture of the group's QR code (as a member's phone shows it), picked with the picture button.
        String code = "groupQrcode:{\"groupQrcodeId\":\"" + g.getLong("id") + "\",\"groupEMcode\":\""
                + g.getString("easemobId") + "\",\"inviteBy\":\"" + memberId + "\"}";
        // The QR image is written as PNG to the cache directory so the scanner can read it from a
        // file Uri.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group_qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            QrCodeUtils.createQrCode(code).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JobTestSupport.tap(scan, R.id.ib_picture);
        // The picture button starts a picker for a result. Answering it with the file Uri makes
        // the scanner decode the image and finish.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JobTestSupport.waitUntil(scan::isFinishing);
        // The scan result goes to the main screen by hand, which then starts the group scan result
        // screen.
        shadowOf(main).receiveResult(scanOpen, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The scanner's own start may still be queued on the main screen before the result screen.
        Intent resultOpen = nextStartOf(main, GroupScanResultActivity.class);
        GroupScanResultActivity result = JobTestSupport.start(GroupScanResultActivity.class, resultOpen);
        assertEquals("扫码群", ((TextView) result.findViewById(R.id.tv_group_name)).getText().toString());

        JobTestSupport.tap(result, R.id.btn_join);
        // Joining starts the group chat with the group's id, and the server's member list for the
        // group now contains the owner's id.
        Intent chat = nextStartOf(result, ChatActivity.class);
        Bundle extras = chat.getBundleExtra("intent_bundle") != null ? chat.getBundleExtra("intent_bundle") : chat.getExtras();
        assertEquals(g.getString("easemobId"), extras.getString("groupId"));
        assertTrue(JobTestSupport.record("groups", "easemobId", g.getString("easemobId"))
                .getString("users").contains(String.valueOf(ownerId)));

        // The group chat opens with the "joined" notice row.
        ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, chat).setup();
        ListView rows = opened.get().getChatListView();
        JobTestSupport.waitUntil(() -> rows.getAdapter().getCount() > 0);
        // The last row's view is built straight from the adapter; its withdraw text view holds the
        // notice.
        TextView notice = (TextView) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows)
                .findViewById(R.id.withdraw);
        assertTrue(notice.getText().length() > 0);
        // Built outside the helpers, so this chat screen is torn down here.
        opened.pause().stop().destroy();
    }

    @Test
    public void voiceCallFromChatIsAnsweredByTheColleague() throws Exception {
        // The owner's record of the call lands in the conversation with this chat username.
        String peer = "chat" + memberId;
        ChatActivity chat = openChatWith("李成员");
        // The more button shows the panel that holds the call buttons.
        JobTestSupport.tap(chat, R.id.btn_more);
        JobTestSupport.idle();
        VoiceCallActivity call = JobTestSupport.start(VoiceCallActivity.class,
                openFrom(chat, R.id.btn_voice_call));
        TextView state = (TextView) call.findViewById(R.id.tv_call_state);
        // The caller's screen offers hanging up, not answering.
        assertFalse(call.findViewById(R.id.btn_answer_call).isShown());
        // Nobody has answered: the call is not connected, however long it rings.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        JobTestSupport.idle();
        assertEquals(call.getString(R.string.Are_connected_to_each_other), state.getText().toString());

        // 李成员 logs in: the call rings on the phone and is answered.
        JobTestSupport.logOut();
        VoiceCallActivity ringing = JobTestSupport.start(VoiceCallActivity.class,
                logInAndRing(MEMBER, VoiceCallActivity.class));
        // The ringing screen names the caller by chat username.
        assertEquals("chat" + ownerId, ringing.getIntent().getStringExtra("username"));
        TextView ringingState = (TextView) ringing.findViewById(R.id.tv_call_state);
        JobTestSupport.tap(ringing, R.id.btn_answer_call);
        JobTestSupport.waitUntil(() -> ringing.getString(R.string.In_the_call).equals(ringingState.getText().toString()));
        // Hanging up after answering makes the callee's conversation with the owner end in a
        // voice-call message whose text starts with the call duration label.
        JobTestSupport.tap(ringing, R.id.btn_hangup_call);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JobTestSupport.waitUntil(ringing::isFinishing);
        EMMessage received = EMChatManager.getInstance().getConversation("chat" + ownerId).getLastMessage();
        assertTrue(received.getBooleanAttribute("is_voice_call", false));
        assertTrue(((TextMessageBody) received.getBody()).getMessage().startsWith(call.getString(R.string.call_duration)));

        // Back on the owner's phone the call was connected, then hung up by the other side.
        JobTestSupport.logOut();
        JobTestSupport.logIn(OWNER);
        // Idling after the owner logs back in lets the hang-up reach the owner's earlier call
        // screen, which then finishes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JobTestSupport.waitUntil(call::isFinishing);
        EMMessage last = EMChatManager.getInstance().getConversation(peer).getLastMessage();
        assertTrue(last.getBooleanAttribute("is_voice_call", false));
        assertTrue(((TextMessageBody) last.getBody()).getMessage().startsWith(call.getString(R.string.call_duration)));
    }

    @Test
    public void videoCallFromChatIsRefusedByTheColleague() throws Exception {
        String peer = "chat" + otherId;
        ChatActivity chat = openChatWith("王同事");
        JobTestSupport.tap(chat, R.id.btn_more);
        JobTestSupport.idle();
        VideoCallActivity call = JobTestSupport.start(VideoCallActivity.class,
                openFrom(chat, R.id.btn_video_call));
        // The far side's video surface appears; the call is placed then.
        ((ShadowSurfaceView) Shadow.extract(call.findViewById(R.id.opposite_surface))).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);

        // 王同事 logs in: the video call rings on the phone and is refused.
        JobTestSupport.logOut();
        VideoCallActivity ringing = JobTestSupport.start(VideoCallActivity.class,
                logInAndRing(OTHER, VideoCallActivity.class));
        // The callee refuses instead of answering.
        JobTestSupport.tap(ringing, R.id.btn_refuse_call);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JobTestSupport.waitUntil(ringing::isFinishing);

        // Back on the owner's phone the call ends as refused.
        JobTestSupport.logOut();
        JobTestSupport.logIn(OWNER);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The owner's call screen, kept alive through the log-outs, finishes once the refusal
        // arrives. The conversation's last message is then marked as a video call and carries the
        // refusal text.
        JobTestSupport.waitUntil(call::isFinishing);
        EMMessage last = EMChatManager.getInstance().getConversation(peer).getLastMessage();
        assertTrue(last.getBooleanAttribute("is_video_call", false));
        assertEquals(call.getString(R.string.The_other_party_refused_to_accept),
                ((TextMessageBody) last.getBody()).getMessage());
    }

    @Test
    public void sendMyLocationFromChat() throws Exception {
        String peer = "chat" + memberId;
        ChatActivity chat = openChatWith("李成员");
        JobTestSupport.tap(chat, R.id.btn_more);
        JobTestSupport.idle();
        // Sets the device position that the location SDK will report as the GPS fix.
        JobTestSupport.putDeviceAt(31.2304, 121.4737);
        JobTestSupport.tap(chat, R.id.btn_location);
        Intent mapOpen = shadowOf(chat).getNextStartedActivityForResult().intent;
        GaodeMapActivity map = JobTestSupport.start(GaodeMapActivity.class, mapOpen);
        // The location SDK passes on the phone's GPS fix (one per 3 s of the elapsed-time clock).
        JobTestSupport.waitUntil(() -> {
            // Each poll advances the clock 3 seconds and sets the position again, so the SDK gets
            // a new fix until the send button is enabled.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            JobTestSupport.putDeviceAt(31.2304, 121.4737);
            return map.getRightButton().isEnabled();
        });
        // The fix comes without an address: the user holds the marker and drags it a little, and the
        // map looks up the address there.
        MapView mapView = (MapView) map.findViewById(R.id.map);
        // The marker's map position is converted to screen pixels so the touch lands on it.
        Point at = mapView.getMap().getProjection().toScreenLocation(mapView.getMap().getMapScreenMarkers().get(0).getPosition());
        long t = SystemClock.uptimeMillis();
        // Pressing 10 pixels above the marker and idling a second makes a long press; the move 30
        // pixels right and the release then drag the marker.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, at.x + 30, at.y - 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, at.x + 30, at.y - 10, 0));
        // The button is enabled again once the address for the dragged point has been looked up.
        JobTestSupport.waitUntil(() -> map.getRightButton().isEnabled());
        JobTestSupport.tap(map.getRightButton());
        assertTrue(map.isFinishing());
        // The map's result goes to the chat by hand, and the chat then sends a location message to
        // the colleague.
        shadowOf(chat).receiveResult(mapOpen, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        JobTestSupport.waitUntil(() -> {
            EMMessage last = EMChatManager.getInstance().getConversation(peer).getLastMessage();
            return last != null && last.getBody() instanceof LocationMessageBody;
        });
        LocationMessageBody body = (LocationMessageBody) EMChatManager.getInstance().getConversation(peer)
                .getLastMessage().getBody();
        // Compared with a 0.01 tolerance, since the drag moved the point away from the exact fix.
        assertEquals(31.2304, body.getLatitude(), 0.01);
        // The address is the map's plain one for the point dragged to: its coordinates.
        String[] address = body.getAddress().split(",");
        assertEquals(body.getLatitude(), Double.parseDouble(address[0]), 0.01);
        assertEquals(body.getLongitude(), Double.parseDouble(address[1]), 0.01);
    }

    @Test
    public void addContactAndAcceptFriendRequest() throws Exception {
        AddContactActivity add = JobTestSupport.start(AddContactActivity.class,
                new Intent(main, AddContactActivity.class));
        // The colleague is searched for by chat username; the right button runs the search and
        // shows the user found.
        JobTestSupport.type(add, R.id.edit_note, "chat" + otherId);
        JobTestSupport.tap(add.getRightButton());
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_user).getVisibility());
        JobTestSupport.idle();
        // The indicator sends the friend request, and success shows as a toast.
        JobTestSupport.tap(add, R.id.indicator);
        JobTestSupport.waitUntil(() -> add.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast()));

        // 王同事 logs in: the request reaches the phone through the chat service, and the app accepts
        // it (it accepts every invitation).
        JobTestSupport.logOut();
        JobTestSupport.logIn(OTHER);
        // The owner's chat username among the colleague's contacts shows that the request arrived
        // and was accepted.
        JobTestSupport.waitUntil(() -> EMContactManager.getInstance().getContactUserNames().contains("chat" + ownerId));

        // At the owner's next log-in the chat service tells that 王同事 agreed: 新的朋友 shows it.
        JobTestSupport.logOut();
        MainActivity owner = JobTestSupport.logIn(OWNER);
        // The invite message table fills once the agreement notice arrives after the owner's
        // log-in.
        JobTestSupport.waitUntil(() -> !new InviteMessgeDao(owner).loadInviteMessages().isEmpty());
        NewFriendsMsgActivity requests = JobTestSupport.start(NewFriendsMsgActivity.class,
                new Intent(owner, NewFriendsMsgActivity.class));
        // Only one request was made, so it is the first row.
        View row = ((ListView) requests.findViewById(R.id.list)).getChildAt(0);
        assertEquals("chat" + otherId, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(owner.getString(R.string.Has_agreed_to_your_friend_request),
                ((TextView) row.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void searchFromContactTabFindsColleague() throws Exception {
        JobTestSupport.tap(main, R.id.btn_contact);
        JobTestSupport.idle();
        ListView contacts = (ListView) main.findViewById(R.id.lv_contact);
        // Row 0 of the contact list opens the search screen.
        JobTestSupport.tapRow(contacts, 0);
        SearchActivity search = JobTestSupport.start(SearchActivity.class, JobTestSupport.waitForStart(main));
        JobTestSupport.type(search, R.id.et_search, "王同事");
        ListView list = (ListView) search.findViewById(R.id.lv_search_data);
        JobTestSupport.waitUntil(() -> listed(list, "王同事"));
    }

    private static boolean listed(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built from the adapter instead of read from the list's children,
            // so rows out of view are checked too.
            View row = list.getAdapter().getView(i, null, list);
            if (containsText(row, text)) return true;
        }
        return false;
    }

    /**
     * Walks the view tree depth first and matches any TextView whose text contains the string.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The next screen of this type started, past any others in the queue. */
    private static Intent nextStartOf(android.app.Activity from, Class<?> type) {
        // Gives up after 20 seconds of wall time; a null from waitForStart ends the search at
        // once.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent next = JobTestSupport.waitForStart(from);
            if (next == null) break;
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
            // Skipped starts are printed so the order in which screens started can be traced.
            System.out.println("skipped start of " + next);
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Main screens of the callees, closed after the job. */
    private final List<ActivityController<MainActivity>> calleeScreens = new ArrayList<>();

    /** Logs in from the start; the call screen opens over the log-in or the main screen. */
    private Intent logInAndRing(String mobile, Class<?> callScreen) {
        // The callee's phone plays its ringtone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // submitLogin returns the intent the log-in started, if any; after that the loop polls the
        // application-wide start queue.
        Intent next = JobTestSupport.submitLogin(mobile, JobTestSupport.PASSWORD);
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds until the call screen's start shows up.
        while (next == null || !callScreen.getName().equals(next.getComponent().getClassName())) {
            assertTrue(callScreen.getSimpleName() + " not started", System.currentTimeMillis() < end);
            // A main screen started along the way is built, set up and kept in calleeScreens so it
            // is torn down after the test.
            if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                calleeScreens.add(Robolectric.buildActivity(MainActivity.class, next).setup());
            }
            // Idling the main looper and sleeping lets chat and server callbacks run before the
            // next poll.
            ShadowLooper.idleMainLooper();
            JobTestSupport.sleep();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    private static Intent openFrom(android.app.Activity from, int button) {
        JobTestSupport.tap(from, button);
        // Fails at once when the button started no screen, rather than passing a null intent to
        // the caller.
        Intent next = JobTestSupport.waitForStart(from);
        assertNotNull("no screen started", next);
        return next;
    }
}
