/*
 * Customer chat screen. setUpData starts the conversation, stores the visitor id, may replace the
 * title with the robot's name and adds any existing messages. A typed message is added locally as
 * sending, then replaced by the server's copy or marked failed. Images are written to cache files
 * and uploaded, and appear only when the server returns them. After each successful send, and on
 * every resume once a visitor id exists, loadUnreadMessages fetches messages after lastReceivedId,
 * and addMessages skips ids already shown. The emoji and plus buttons switch one bottom fragment.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.api.EmojiFragmentClickCallBack;
import com.cyvelix.fragment.ChatByOtherFragment;
import com.cyvelix.fragment.EmojiFragment;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.google.gson.Gson;
import com.zaldarix.adapter.MessageAdapter;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.model.AIRobot;
import com.zaldarix.model.IMMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 客服对话。打开时向帮助中心开始对话（/sdkmobile/init/ImUser），得到访客id、机器人设置和已有消息；
 * 文本消息发到/sdkmobile/kchat/send，图片经/sdkmobile/kchat/upload发送；每次发送成功和回到界面时
 * 取回之后的未读消息（/sdkmobile/kchat/getmessagecount），客服和机器人的回复由此显示。
 * <p>
 * 服务端的返回：出错时{"error": 非0, "message": 原因}；开始对话{"visitor_id", "robot", "messages"}；
 * 发送{"message"}；未读消息{"count", "messages"}。消息的字段见IMMessage，机器人见AIRobot。
 */
public class ZaldaRixActivity extends BaseActivity implements View.OnClickListener, EmojiFragmentClickCallBack,
        ChatByOtherFragment.onChoiceListener {

    /**
     * Request codes keep the two results apart in onActivityResult; they match onChoice's types 1
     * and 2.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_IMAGE = 2;

    /**
     * Gson maps message and robot objects to IMMessage and AIRobot, while JSONObject reads the
     * outer envelope and its error field.
     */
    private final Gson gson = new Gson();
    /**
     * The same list object is given to MessageAdapter, so every change happens in place and is
     * followed by refresh.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;

    private View imgBack;
    private TextView tvTitle;
    private ListView listView;
    private EditText etMessage;
    private View btnSend;
    private View btnEmoji;
    private View btnPlus;
    private View bottomLayout;
    /**
     * Null when the bottom panel is hidden; toggleBottomFragment checks its type to decide between
     * closing and switching.
     */
    private Fragment bottomFragment;

    /**
     * 对话开始后服务端给的访客id，0表示还没开始
     */
    private int visitorId;

    /**
     * 最后从服务端取到（开始对话、未读消息）的消息id；刚发送的消息不算，免得漏掉在它之前存下的回复
     */
    private int lastReceivedId;

    @Override
    protected String getLayoutName() {
        return "kf5_activity_chat";
    }

    @Override
    protected void initView() {
        imgBack = getWidgetByID("kf5_return_img");
        tvTitle = (TextView) getWidgetByID("kf5_title");
        listView = (ListView) getWidgetByID("kf5_listview");
        etMessage = (EditText) getWidgetByID("kf5_edittext");
        btnSend = getWidgetByID("kf5_send_btn");
        btnEmoji = getWidgetByID("kf5_emoji_btn");
        btnPlus = getWidgetByID("kf5_plus_btn");
        bottomLayout = getWidgetByID("kf5_bottom_layout");
        imgBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnEmoji.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // visitorId is set only when this response succeeds; on any error it stays 0, so onResume
        // never starts polling.
        HttpRequestManager.getInstance(this).sendInitIMUserRequest(this, new HttpSubscriber(this, true, "正在连接...", new HttpResultCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (KFSDKEntityBuilder.safeInt(json, "error") != 0) {
                        toast(KFSDKEntityBuilder.safeGet(json, "message"));
                        return;
                    }
                    // getInt throws JSONException when "visitor_id" is missing, which the catch
                    // below shows as a toast.
                    visitorId = json.getInt("visitor_id");
                    JSONObject robotJson = json.optJSONObject("robot");
                    if (robotJson != null) {
                        AIRobot robot = gson.fromJson(robotJson.toString(), AIRobot.class);
                        // The robot's name replaces the layout title only when the robot is
                        // enabled, not already chatting and has a non-empty name.
                        if (robot.isRobotEnable() && !robot.isChatting() && !TextUtils.isEmpty(robot.getName())) {
                            tvTitle.setText(robot.getName());
                        }
                    }
                    // addMessages also raises lastReceivedId to the largest id received, so the
                    // first poll asks only for messages after these.
                    addMessages(KFSDKEntityBuilder.safeArray(json, "messages"));
                } catch (JSONException e) {
                    toast(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                toast("连接失败");
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, while visitorId is still 0, so the first poll
        // is skipped; the start-of-conversation response provides those messages.
        if (visitorId != 0) {
            loadUnreadMessages();
        }
    }

    /**
     * Indexes the same list the adapter shows; a position outside it throws
     * IndexOutOfBoundsException.
     */
    public IMMessage getMessageAt(int position) {
        return messages.get(position);
    }

    /**
     * 重发一条发送失败的文本消息
     */
    public void resendMessage(int position) {
        IMMessage message = messages.get(position);
        // Only failed messages are resent. sendMessage marks the message as sending before any
        // network work, so a second tap sees that status and does nothing.
        if (message.getStatus() == IMMessage.STATUS_FAILED) {
            sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == btnSend) {
            String text = etMessage.getText().toString().trim();
            if (text.length() == 0) {
                return;
            }
            // The input is cleared before the request; the text now lives in the IMMessage and is
            // reused if the message has to be resent.
            etMessage.setText("");
            // The local time is in seconds since the epoch; the server's copy replaces this object
            // when the send succeeds.
            IMMessage message = new IMMessage(text, System.currentTimeMillis() / 1000);
            messages.add(message);
            sendMessage(message);
        } else if (v == btnEmoji) {
            toggleBottomFragment(EmojiFragment.class);
        } else if (v == btnPlus) {
            toggleBottomFragment(ChatByOtherFragment.class);
        }
    }

    private void sendMessage(final IMMessage message) {
        // The status changes before refresh so the row is drawn as sending while the request runs.
        message.setStatus(IMMessage.STATUS_SENDING);
        refresh();
        HttpRequestManager.getInstance(this).sendChatMessageRequest(this, visitorId, message.getMessage(), new HttpSubscriber(this, false, null, new HttpResultCallBack() {
            @Override
            public void onSuccess(String result) {
                IMMessage stored = parseSentMessage(result);
                // On success the local object is swapped for the server's copy, which carries the
                // id that addMessages compares against. If the local entry is no longer in the
                // list, nothing is replaced.
                int index = messages.indexOf(message);
                if (stored == null) {
                    message.setStatus(IMMessage.STATUS_FAILED);
                } else if (index >= 0) {
                    messages.set(index, stored);
                }
                refresh();
                // The poll runs only after a successful send, so replies stored after this message
                // show up without waiting for the next resume.
                if (stored != null) {
                    loadUnreadMessages();
                }
            }

            @Override
            public void onError(String error) {
                message.setStatus(IMMessage.STATUS_FAILED);
                refresh();
            }
        }));
    }

    private void sendFile(File file) {
        // No local placeholder is added for an image; the message appears only from the server's
        // response, and a failure only shows a toast.
        HttpRequestManager.getInstance(this).uploadChatAttachment(this, visitorId, file, new HttpSubscriber(this, true, "正在发送...", new HttpResultCallBack() {
            @Override
            public void onSuccess(String result) {
                IMMessage stored = parseSentMessage(result);
                if (stored == null) {
                    toast("发送失败");
                    return;
                }
                messages.add(stored);
                refresh();
                loadUnreadMessages();
            }

            @Override
            public void onError(String error) {
                toast("发送失败");
            }
        }));
    }

    /**
     * @return 服务端保存的消息，出错时null
     */
    private IMMessage parseSentMessage(String result) {
        // Returns null for a non-zero error, a missing "message" object or malformed JSON, so both
        // callers treat all three the same way as a failed send.
        try {
            JSONObject json = new JSONObject(result);
            if (KFSDKEntityBuilder.safeInt(json, "error") != 0) {
                return null;
            }
            return gson.fromJson(json.getJSONObject("message").toString(), IMMessage.class);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 取回已有消息之后的未读消息
     */
    private void loadUnreadMessages() {
        // A background refresh: failures are dropped without a toast, and nothing new is shown
        // until the next send or resume.
        HttpRequestManager.getInstance(this).sendGetIMMessageRequest(this, visitorId, lastReceivedId, new HttpSubscriber(this, false, null, new HttpResultCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (KFSDKEntityBuilder.safeInt(json, "error") == 0) {
                        addMessages(KFSDKEntityBuilder.safeArray(json, "messages"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        }));
    }

    /**
     * 加入服务端的消息，已在列表中的（同id）不重复加入
     */
    private void addMessages(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            IMMessage message = gson.fromJson(array.getJSONObject(i).toString(), IMMessage.class);
            // The maximum is taken before the duplicate check, so it advances even for duplicates;
            // for example, ids 5, 7, 6 leave it at 7.
            lastReceivedId = Math.max(lastReceivedId, message.getId());
            boolean known = false;
            for (IMMessage m : messages) {
                // An id of 0 never counts as a match, so entries with id 0 are always added. Each
                // incoming message is checked against the whole list.
                if (m.getId() != 0 && m.getId() == message.getId()) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                messages.add(message);
            }
        }
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // Scrolls to the newest row after every change so new messages are in view.
        listView.setSelection(messages.size() - 1);
    }

    private void toggleBottomFragment(Class<? extends Fragment> type) {
        // isInstance is false for null, so with no panel open the chosen fragment always opens. A
        // second tap on the same button closes it, and a tap on the other button replaces it in
        // the same container.
        if (type.isInstance(bottomFragment)) {
            getSupportFragmentManager().beginTransaction().remove(bottomFragment).commit();
            bottomFragment = null;
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        // A fresh fragment is made each time it opens; only these two types are ever passed in.
        bottomFragment = type == EmojiFragment.class ? EmojiFragment.newInstance(false) : ChatByOtherFragment.getInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceIDFinder.getResIdID("kf5_bottom_layout"), bottomFragment).commit();
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // The selection is -1 when the field has no cursor, which is clamped to 0 so the emoji
        // goes at the start. min and max handle a backward selection; for example, start 5 and end
        // 2 replaces characters 2 to 5.
        int start = Math.max(etMessage.getSelectionStart(), 0);
        int end = Math.max(etMessage.getSelectionEnd(), 0);
        Editable text = etMessage.getText();
        text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // A key-down and key-up pair of DEL makes the EditText delete exactly as a hardware
        // backspace would, including deleting a selection.
        etMessage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        etMessage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /**
     * @param type 1拍照，2从相册选择
     */
    @Override
    public void onChoice(int type) {
        // Any value other than 1 or 2 is ignored.
        if (type == 1) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else if (type == 2) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker, or a result without data, ends here without a message.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small thumbnail Bitmap in
            // the "data" extra, and that thumbnail is what gets saved and sent. The time in the
            // file name keeps separate shots apart.
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                File file = new File(getCacheDir(), "kf5_camera_" + System.currentTimeMillis() + ".jpg");
                OutputStream out = new FileOutputStream(file);
                // The finally block closes the stream even if compress throws, and sendFile runs
                // only after the close, once all bytes are flushed.
                try {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                sendFile(file);
            } else if (requestCode == REQUEST_IMAGE && data.getData() != null) {
                // The picked content URI is copied to a file because the upload takes a File.
                sendFile(copyToCache(data.getData()));
            }
        } catch (IOException e) {
            toast("发送失败");
        }
    }

    /**
     * 把选中的图片复制到缓存目录，保留原文件名
     */
    private File copyToCache(Uri uri) throws IOException {
        // The URI's last path segment is the fallback name and is replaced by the provider's
        // display name when one is given.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // getName keeps only the last path part, so a display name containing '/' still lands
        // directly in the cache directory; a second pick with the same name overwrites the first
        // copy.
        File file = new File(getCacheDir(), new File(name).getName());
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop; the streams are closed in
                // reverse order of opening.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
