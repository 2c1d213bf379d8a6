/*
 * Tests the message tab, contacts, profiles and chats, using the server and the chat SDK's
 * conversation state. One account registers the company and two colleagues join it with an
 * invitation code; before each test that account is logged in and the main screen is kept in a
 * field, and after each test it is logged out. The receive helper switches to a colleague's
 * account to send a message and then logs the owner back in, replacing the main screen. The
 * Gallery content provider feeds the chat's picture strip from a static list of file paths.
 * Started activities are rebuilt from recorded intents, and child results are handed back by hand.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.Notice;
import net.quanotec.app.yodoosaas.util.SmileUtils;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.Server;

/**
 * The message tab, the centre button, colleagues and their profiles, one-to-one
 * and group chats, from the log-in against the server replacement and the chat SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ChatJobsTest {

    /**
     * MOBILE owns the company and is the account logged in at the start of every test; the other
     * two join it.
     */
    private static final String MOBILE = "13720000001";
    private static final String COLLEAGUE = "13720000002";
    private static final String THIRD = "13720000003";

    /**
     * The ids from join; chat ids, intent extras and group membership are all checked against
     * them.
     */
    private static long colleagueId;
    private static long thirdId;

    /**
     * Replaced by receive after it logs in again, so later lookups use the current main screen.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "张三");
        // This class takes its code from invitationCode, under data.invitationcode, rather than
        // getInvitation.
        String code = JobTestSupport.post("invitation/invitationCode", "{\"ifUpdate\":0}",
                JobTestSupport.token(MOBILE)).getJSONObject("data").getString("invitationcode");
        colleagueId = JobTestSupport.join(COLLEAGUE, "李四", code);
        thirdId = JobTestSupport.join(THIRD, "王五", code);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @Before
    public void logIn() {
        main = JobTestSupport.logIn(MOBILE);
    }

    @After
    public void logOut() {
        JobTestSupport.logOut();
    }

    /** The chat id the app gives a user (the server's easemobId). */
    private static String chatId(long userId) {
        // For example, user id 42 gives "chat42"; this value is used to look up conversations and
        // to check chat intents.
        return "chat" + userId;
    }

    /**
     * The colleague logs in on the phone and sends the user a message from that chat session; then
     * the user logs in again (main is the new main screen).
     */
    private void receive(String fromMobile, String text) throws Exception {
        // Read while MOBILE is still logged in, so the message is addressed to MOBILE's chat id.
        String me = EMChatManager.getInstance().getCurrentUser();
        JobTestSupport.logOut();
        JobTestSupport.logIn(fromMobile);
        // Created and sent while the colleague is logged in, so the colleague is the sender.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setReceipt(me);
        message.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().sendMessage(message);
        // Lets the send finish before the colleague logs out.
        JobTestSupport.idle();
        JobTestSupport.logOut();
        // A fresh main screen is needed so its unread badges are read after the message has
        // arrived.
        main = JobTestSupport.logIn(MOBILE);
    }

    private ListView contactList() {
        // Can be null before the contact tab has been inflated, which is why the wait in
        // openProfile checks for null first.
        return (ListView) main.findViewById(R.id.lv_contact);
    }

    /** Contact tab, then the colleague's row, which opens the profile. */
    private UserInfoActivity openProfile(String nickname) throws Exception {
        JobTestSupport.tap(main, R.id.btn_contact);
        // Waits until the colleague is listed, because the contacts load after the tab is tapped.
        JobTestSupport.waitUntil(() -> contactList() != null && JobTestSupport.position(contactList(), nickname) >= 0);
        ListView list = contactList();
        JobTestSupport.tapRow(list, JobTestSupport.position(list, nickname));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("the row opened no screen", open);
        UserInfoActivity info = JobTestSupport.start(UserInfoActivity.class, open);
        final TextView name = (TextView) info.findViewById(R.id.tv_name);
        // An empty name means the profile has not loaded yet.
        JobTestSupport.waitUntil(() -> name.getText().length() > 0);
        return info;
    }

    /** Clicks a button of the bottom menu that is showing. */
    private static void pickMenu(int button) {
        // The latest dialog is taken to be the bottom menu opened by the previous tap; idling
        // before and after the click lets it lay out and then handle the click.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("no menu", menu);
        JobTestSupport.idle();
        JobTestSupport.tap(menu.findViewById(button));
        JobTestSupport.idle();
    }

    @Test
    public void contactTabListsColleaguesAndOpensAProfile() throws Exception {
        UserInfoActivity info = openProfile("李四");
        assertEquals("李四", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(COLLEAGUE, ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void profileCopiesAndCallsThePhoneAndSetsARemark() throws Exception {
        UserInfoActivity info = openProfile("李四");
        JobTestSupport.tap(info, R.id.ll_phone);
        // The first menu button copies the phone number to the clipboard.
        pickMenu(R.id.btn_first);
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(COLLEAGUE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // CALL_PHONE is granted before the second button is used, and the app is then expected to
        // start ACTION_CALL with a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        JobTestSupport.tap(info, R.id.ll_phone);
        pickMenu(R.id.btn_second);
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + COLLEAGUE, call.getDataString());

        JobTestSupport.tap(info.getRightButton());
        // Entry two of the right button's menu opens the remark editor for a result.
        pickMenu(R.id.btn_second);
        Intent edit = shadowOf(info).getNextStartedActivity();
        EditActivity editor = JobTestSupport.start(EditActivity.class, edit);
        JobTestSupport.type(editor, R.id.et_content, "小李");
        JobTestSupport.tap(editor.getRightButton());
        assertTrue(editor.isFinishing());
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        final TextView remark = (TextView) info.findViewById(R.id.tv_remark);
        // Waits for both the label and the server's friendRemarks record, keyed by the colleague's
        // id as a string, because the screen and the server update separately.
        JobTestSupport.waitUntil(() -> remark.getText().toString().contains("小李")
                && JobTestSupport.record("friendRemarks", "friendId", String.valueOf(colleagueId)) != null);
        JobTestSupport.idle();
        assertTrue(remark.getText().toString().contains("小李"));
        assertEquals("小李", JobTestSupport.record("friendRemarks", "friendId", String.valueOf(colleagueId))
                .getString("remark"));
    }

    @Test
    public void chatWithAColleagueSendsTextAndImageAndTheReplyCountsAsUnread() throws Exception {
        UserInfoActivity info = openProfile("李四");
        JobTestSupport.tap(info, R.id.btn_chat);
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // A controller is kept, instead of using JobTestSupport.start, so the chat screen can be
        // paused, stopped and destroyed later.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = controller.get();
        JobTestSupport.idle();

        JobTestSupport.type(chat, R.id.et_sendmessage, "下午开会");
        JobTestSupport.idle();
        JobTestSupport.tap(chat, R.id.btn_send);
        // The one-to-one conversation is keyed by the colleague's chat id.
        final EMConversation conversation = EMChatManager.getInstance().getConversation(chatId(colleagueId));
        JobTestSupport.waitUntil(() -> conversation.getLastMessage() != null
                && conversation.getLastMessage().status == EMMessage.Status.SUCCESS);
        assertEquals("下午开会", ((TextMessageBody) conversation.getLastMessage().getBody()).getMessage());
        // Sending must clear the input field.
        assertEquals(0, ((EditText) chat.findViewById(R.id.et_sendmessage)).length());
        ListView messages = chat.getChatListView();
        JobTestSupport.waitUntil(() -> messages.getCount() > 0);
        // Guards against a single text row taking up the whole list height.
        assertTrue("a text row is taller than the list",
                JobTestSupport.row(messages, messages.getCount() - 1).getHeight() < messages.getHeight());

        // An emoticon from the emoticon grid.
        JobTestSupport.tap(chat, R.id.iv_emoticons);
        JobTestSupport.idle();
        // Cell 0 of the emoticon grid is expected to send SmileUtils.ee_1 as its text.
        JobTestSupport.tapRow((GridView) chat.findViewById(R.id.gv_expression), 0);
        JobTestSupport.idle();
        JobTestSupport.tap(chat, R.id.btn_send);
        JobTestSupport.waitUntil(() -> SmileUtils.ee_1.equals(
                ((TextMessageBody) conversation.getLastMessage().getBody()).getMessage()));

        // A picture of the phone's gallery, picked in the chat's picture strip.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "meeting.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[4096]);
        }
        // Set before the provider is registered; the provider returns one row per path, so the
        // strip shows exactly this file.
        Gallery.paths = new String[]{picture.getPath()};
        // Registers Gallery under the "media" authority, which is where MediaStore queries go.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The more panel's buttons show, with their words, once 更多 is tapped.
        assertFalse(chat.findViewById(R.id.btn_picture).isShown());
        JobTestSupport.tap(chat, R.id.btn_more);
        JobTestSupport.idle();
        assertEquals("图片", ((TextView) chat.findViewById(R.id.btn_picture)).getText().toString());
        assertEquals("视频通话", ((TextView) chat.findViewById(R.id.btn_video_call)).getText().toString());
        JobTestSupport.tap(chat, R.id.btn_picture);
        // Waits for the picture dialog to be showing and to hold at least one thumbnail.
        JobTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_picture)).getChildCount() > 0);
        Dialog pictures = ShadowDialog.getLatestDialog();
        // A width above 50 shows that the thumbnail is laid out at a usable size, not collapsed.
        assertTrue(((ViewGroup) pictures.findViewById(R.id.ll_picture)).getChildAt(0).getWidth() > 50);
        // The thumbnail's checkbox uses the design support library's checkbox id.
        JobTestSupport.tap(((ViewGroup) pictures.findViewById(R.id.ll_picture)).getChildAt(0)
                .findViewById(android.support.design.R.id.checkbox));
        JobTestSupport.idle();
        JobTestSupport.tap(pictures.findViewById(R.id.btn_send_picture));
        JobTestSupport.waitUntil(() -> conversation.getLastMessage().getType() == EMMessage.Type.IMAGE
                && conversation.getLastMessage().status == EMMessage.Status.SUCCESS);

        // The chat screen is closed before the reply arrives, and the reply is then expected to
        // count as one unread message.
        controller.pause().stop().destroy();
        receive(COLLEAGUE, "好的, 三点见");
        assertEquals(1, conversation.getUnreadMsgCount());
        // The main screen's badge must show that same single unread message.
        JobTestSupport.waitUntil(() -> "1".equals(((TextView) main.findViewById(R.id.tv_unread_count)).getText().toString()));
    }

    @Test
    public void messageTabShowsConversationsAndWorkNotices() throws Exception {
        // One message from the third member gives the message tab an unread conversation.
        receive(THIRD, "报销单请尽快提交");
        JobTestSupport.tap(main, R.id.btn_message);
        JobTestSupport.idle();
        // 李四 submits a weekly report to the user: the server tells the user.
        JobTestSupport.post("workreports/createWorkreport", "{\"report\":{\"type\":2,\"status\":1,\"startDate\":"
                + System.currentTimeMillis() + ",\"todaySummary\":\"李四的周报\",\"recientId\":"
                + JobTestSupport.record("users", "mobile", MOBILE).getLong("id") + "}}", JobTestSupport.token(COLLEAGUE));
        JobTestSupport.waitUntil(() -> "1".equals(JobTestSupport.text(main, R.id.tv_notify_count)));
        assertEquals("李四提交了周报", JobTestSupport.text(main, R.id.tv_notify_content));

        ListView list = (ListView) main.findViewById(R.id.lv_message);
        Notice row = null;
        // Looks through the rows for the Notice with the third member's chat id; if several match,
        // the last one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Notice && chatId(thirdId).equals(((Notice) item).getUsername())) {
                row = (Notice) item;
            }
        }
        assertNotNull("no conversation with 王五 on the message tab", row);
        assertEquals(1, row.getUnreadMsgCount());

        // Tapping the notice row must open the work notice screen.
        JobTestSupport.tap(main, R.id.ll_notify);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkMessageNoticeActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Centre button, chat: pick colleagues in the chooser and hand its answer back to the main screen. */
    private Intent quickChatWith(String... nicknames) throws Exception {
        JobTestSupport.tap(main, R.id.btn_speedy_create);
        // Waits until the chat cell in the centre-button dialog has a height, so that the tap
        // reaches a laid-out view.
        JobTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lay_view_quick_work_chat).getHeight() > 0);
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lay_view_quick_work_chat));
        JobTestSupport.idle();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseColleaguesActivity.class.getName(), pick.getComponent().getClassName());
        ChooseColleaguesActivity chooser = JobTestSupport.start(ChooseColleaguesActivity.class, pick);
        final ListView list = (ListView) chooser.findViewById(R.id.lv_contact);
        // Waits only for the first nickname, on the basis that the chooser loads all colleagues at
        // once.
        JobTestSupport.waitUntil(() -> JobTestSupport.position(list, nicknames[0]) >= 0);
        for (String nickname : nicknames) {
            // Each position is looked up again before tapping it rather than being computed in
            // advance.
            JobTestSupport.tapRow(list, JobTestSupport.position(list, nickname));
        }
        JobTestSupport.tap(chooser, R.id.btn_save);
        assertTrue(chooser.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The chat is started by the main screen in response to the chooser's result, so the test
        // waits for it.
        Intent chat = JobTestSupport.waitForStart(main);
        assertNotNull("no chat opened", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat;
    }

    @Test
    public void centreButtonStartsAChatWithOnePickedColleague() throws Exception {
        Intent chat = quickChatWith("王五");
        // A single pick opens chatType 1, addressed by the colleague's chat id.
        assertEquals(chatId(thirdId), chat.getStringExtra("easemobId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void pickingSeveralColleaguesCreatesAGroupChat() throws Exception {
        Intent open = quickChatWith("李四", "王五");
        // Two picks open chatType 2 with a groupId.
        assertEquals(2, open.getIntExtra("chatType", 0));
        String groupId = open.getStringExtra("groupId");
        JSONArray groups = new JSONArray(Server.records("groups"));
        // The newest groups record is taken to be the group just created; its id prefixed with "g"
        // must equal the intent's groupId.
        JSONObject group = groups.getJSONObject(groups.length() - 1);
        assertEquals(groupId, "g" + group.getString("id"));
        // Users are comma-separated: the creator plus the two picked colleagues, for example
        // "1,2,3", gives 3.
        assertEquals(3, group.getString("users").split(",").length);

        ChatActivity chat = JobTestSupport.start(ChatActivity.class, open);
        assertTrue(chat.getTitle().toString().contains("王五"));
        JobTestSupport.type(chat, R.id.et_sendmessage, "大家好");
        JobTestSupport.idle();
        JobTestSupport.tap(chat, R.id.btn_send);
        final EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
        // Waits until the message has left CREATE and INPROGRESS, whatever its outcome, and then
        // checks that it went out as a group chat.
        JobTestSupport.waitUntil(() -> conversation.getLastMessage() != null
                && conversation.getLastMessage().status != EMMessage.Status.INPROGRESS
                && conversation.getLastMessage().status != EMMessage.Status.CREATE);
        assertEquals(EMMessage.ChatType.GroupChat, conversation.getLastMessage().getChatType());
        // The message's row counts the two members who have not read it yet.
        ListView rows = chat.getChatListView();
        // The last row's ack label must count both members who have not read the message yet.
        JobTestSupport.waitUntil(() -> rows.getChildCount() > 0
                && "2人未读".equals(((TextView) rows.getChildAt(rows.getChildCount() - 1)
                .findViewById(R.id.tv_ack)).getText().toString()));

        // 李四, a member, logs in and finds it unread in the group's conversation.
        JobTestSupport.logOut();
        JobTestSupport.logIn(COLLEAGUE);
        // Looked up by the same groupId after logging in as the colleague, who must find the
        // message and see it unread.
        final EMConversation received = EMChatManager.getInstance().getConversation(groupId);
        JobTestSupport.waitUntil(() -> received.getLastMessage() != null);
        assertEquals("大家好", ((TextMessageBody) received.getLastMessage().getBody()).getMessage());
        assertTrue(received.getUnreadMsgCount() >= 1);
    }

    /** The phone's picture gallery (MediaStore images), holding the given files. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set the paths before Robolectric creates the provider; left
         * empty, every query returns an empty cursor.
         */
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, projection, selection and order are ignored, so every query returns all paths
            // in a single DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing: insert returns null, while delete and update return 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
