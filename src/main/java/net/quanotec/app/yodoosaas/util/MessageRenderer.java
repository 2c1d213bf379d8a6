/*
 * Binds one chat message of each kind into a ChatMessageAdapter.ViewHolder. Each render method
 * casts the message body to the type that kind carries, fills whichever holder views exist, and
 * installs click and long-press listeners. Most of them end with bindStatus, which only affects
 * outgoing messages. Every long press goes to the activity's showContextMenu with the message and
 * its list position. Voice playback is shared state: one MediaPlayer held here plus the playing
 * message id kept on the activity, and playVoice and stopVoice always set or clear the two
 * together.
 */
package net.quanotec.app.yodoosaas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;

import net.quanotec.app.yodoosaas.activity.ChatActivity;
import net.quanotec.app.yodoosaas.activity.GaodeMapActivity;
import net.quanotec.app.yodoosaas.activity.ShowBigImageActivity;

/**
 * 聊天列表里各类消息内容的显示: 文字、通话记录、图片、位置、语音、文件和群通知;
 * 长按消息打开上下文菜单, 发送中/失败的状态由进度条和状态图标表示
 */
public class MessageRenderer {

    /**
     * Supplies the context for resources and formatting and opens the map and big-image screens.
     * It also shows toasts, starts calls, shows the context menu, and holds the id of the voice
     * message now playing.
     */
    private final ChatActivity activity;
    private final String username;
    private final BaseAdapter adapter;
    private EMMessage[] messages = new EMMessage[0];
    /**
     * The single player for voice messages. It is null when nothing plays, and stopVoice stops,
     * releases and clears it.
     */
    private MediaPlayer player;

    public MessageRenderer(ChatActivity activity, String username, BaseAdapter adapter) {
        this.activity = activity;
        this.username = username;
        this.adapter = adapter;
    }

    public void setMessages(EMMessage[] messages) {
        // A null array is replaced by an empty one, so the field is never null.
        this.messages = messages == null ? new EMMessage[0] : messages;
    }

    /**
     * Smiley codes in the text become image spans sized to the TextView's current text size, so
     * they match the surrounding font. The body must be a TextMessageBody or the cast throws
     * ClassCastException.
     */
    public void renderText(EMMessage message, ChatMessageAdapter.ViewHolder holder, int position) {
        TextMessageBody body = (TextMessageBody) message.getBody();
        // Holder views are null-checked, so a row layout without this view still renders the rest.
        if (holder.text != null) {
            int size = (int) holder.text.getTextSize();
            holder.text.setText(SmileUtils.getSmiledText(activity, body.getMessage(), size),
                    android.widget.TextView.BufferType.SPANNABLE);
            setContextMenu(holder.text, message, position);
        }
        bindStatus(message, holder);
    }

    /** 菜单消息与普通文字一样显示 */
    public void renderMenu(EMMessage message, ChatMessageAdapter.ViewHolder holder, int position) {
        renderText(message, holder, position);
    }

    public void renderIndiana(EMMessage message, ChatMessageAdapter.ViewHolder holder, int position) {
        TextMessageBody body = (TextMessageBody) message.getBody();
        // The message text is shown as the name, and the long press is attached to the whole
        // layout rather than to the text.
        if (holder.indianaName != null) {
            holder.indianaName.setText(body.getMessage());
        }
        if (holder.indianaLayout != null) {
            setContextMenu(holder.indianaLayout, message, position);
        }
        bindStatus(message, holder);
    }

    /** 工作事务消息: 标题为消息文字 */
    public void renderWorkChat(EMMessage message, ChatMessageAdapter.ViewHolder holder, View convertView) {
        TextMessageBody body = (TextMessageBody) message.getBody();
        if (holder.menuTitle != null) {
            holder.menuTitle.setText(body.getMessage());
        }
        if (holder.menuDescription != null) {
            // A missing description attribute shows as empty text, which also clears whatever a
            // reused row showed before. Unlike the other kinds, no long-press menu or send status
            // is bound for this kind.
            holder.menuDescription.setText(message.getStringAttribute("description", ""));
        }
    }

    /** 语音/视频通话记录, 点击再次呼叫 */
    public void renderCall(final EMMessage message, ChatMessageAdapter.ViewHolder holder, int position) {
        TextMessageBody body = (TextMessageBody) message.getBody();
        // A missing attribute means a voice call. The flag picks both the icon and the kind of
        // call placed when the record is tapped.
        final boolean video = message.getBooleanAttribute("is_video_call", false);
        if (holder.text != null) {
            holder.text.setText(body.getMessage());
            holder.text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startCall(video);
                }
            });
        }
        if (holder.icon != null) {
            holder.icon.setImageResource(video ? R.drawable.chat_video_call_receive : R.drawable.chat_voice_call_receive);
        }
        bindStatus(message, holder);
    }

    public void renderImage(final EMMessage message, ChatMessageAdapter.ViewHolder holder, int position, View convertView) {
        final ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (holder.icon != null) {
            // Decoding uses inSampleSize 4, so width and height are each a quarter: a 4000x3000
            // photo becomes 1000x750. The bitmap is cached under its path, so a reused row does
            // not decode the file again.
            String localUrl = body.getLocalUrl();
            Bitmap bitmap = null;
            // An empty path, or a file that is not on disk, falls through to default_image.
            if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
                bitmap = BitmapCache.getInstance().get(localUrl);
                if (bitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(localUrl, options);
                    if (bitmap != null) {
                        BitmapCache.getInstance().put(localUrl, bitmap);
                    }
                }
            }
            if (bitmap != null) {
                holder.icon.setImageBitmap(bitmap);
            } else {
                holder.icon.setImageResource(R.drawable.default_image);
            }
            holder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The path is read again on click, so the choice reflects the file as it is at
                    // click time. A local file is passed as a uri; otherwise the remote path and
                    // secret are passed so the big-image screen can fetch the picture.
                    String localUrl = body.getLocalUrl();
                    if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
                        bundle.putParcelable("uri", Uri.fromFile(new File(localUrl)));
                    } else {
                        bundle.putString("remotepath", body.getRemoteUrl());
                        bundle.putString("secret", body.getSecret());
                    }
                    activity.openActivity(ShowBigImageActivity.class, bundle);
                }
            });
            setContextMenu(holder.icon, message, position);
        }
        if (holder.text != null) {
            // An image row shows only the picture, so the text view is hidden.
            holder.text.setVisibility(View.GONE);
        }
        bindStatus(message, holder);
    }

    public void renderLocation(EMMessage message, ChatMessageAdapter.ViewHolder holder, int position, View convertView) {
        final LocationMessageBody body = (LocationMessageBody) message.getBody();
        if (holder.text != null) {
            holder.text.setText(body.getAddress());
            holder.text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The map screen gets the coordinates and the address text under these three
                    // keys.
                    bundle.putDouble("latitude", body.getLatitude());
                    bundle.putDouble("longitude", body.getLongitude());
                    bundle.putString("address", body.getAddress());
                    activity.openActivity(GaodeMapActivity.class, bundle);
                }
            });
            setContextMenu(holder.text, message, position);
        }
        bindStatus(message, holder);
    }

    public void renderVoice(final EMMessage message, ChatMessageAdapter.ViewHolder holder, int position, View convertView) {
        final VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        if (holder.text != null) {
            // The length is followed by a double-quote mark: a length of 12 shows as 12".
            holder.text.setText(body.getLength() + "\"");
        }
        if (holder.unreadIcon != null) {
            // The unread marker is always hidden here, whatever the message's read state.
            holder.unreadIcon.setVisibility(View.INVISIBLE);
        }
        // The click target is voiceLayout when the layout has one, otherwise the icon. The click
        // listener and the long-press menu both go on that one view.
        View clickView = holder.voiceLayout != null ? holder.voiceLayout : holder.icon;
        if (clickView != null) {
            clickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(message, body.getLocalUrl());
                }
            });
            setContextMenu(clickView, message, position);
        }
        bindStatus(message, holder);
    }

    public void renderVideo(EMMessage message, ChatMessageAdapter.ViewHolder holder, int position, View convertView) {
        if (message.getBody() instanceof FileMessageBody) {
            // String.valueOf turns a null local path into the name "null" instead of throwing.
            // Bodies that are not file bodies get no size at all.
            File file = new File(String.valueOf(((FileMessageBody) message.getBody()).getLocalUrl()));
            if (holder.sizeText != null && file.exists()) {
                holder.sizeText.setText(Formatter.formatFileSize(activity, file.length()));
            }
        }
        if (holder.icon != null) {
            setContextMenu(holder.icon, message, position);
        }
        bindStatus(message, holder);
    }

    public void renderFile(EMMessage message, ChatMessageAdapter.ViewHolder holder, int position, View convertView) {
        FileMessageBody body = (FileMessageBody) message.getBody();
        if (holder.fileName != null) {
            holder.fileName.setText(body.getFileName());
        }
        if (holder.fileSize != null) {
            // A null path or a missing file shows an empty size rather than keeping a reused row's
            // old value.
            File file = body.getLocalUrl() == null ? null : new File(body.getLocalUrl());
            holder.fileSize.setText(file != null && file.exists()
                    ? Formatter.formatFileSize(activity, file.length()) : "");
        }
        if (holder.fileContainer != null) {
            setContextMenu(holder.fileContainer, message, position);
        }
        bindStatus(message, holder);
    }

    /** 撤回和群成员、群名、群主变化的通知 */
    public void renderCmd(EMMessage message, ChatMessageAdapter.ViewHolder holder, int position, View convertView) {
        // UserCache builds the notice text from the command message. withdrawText is used when the
        // layout has it, otherwise the plain text view. No listeners or send status are bound.
        String text = UserCache.getCmdMessageText(message, activity);
        if (holder.withdrawText != null) {
            holder.withdrawText.setText(text);
        } else if (holder.text != null) {
            holder.text.setText(text);
        }
    }

    /**
     * Returning true consumes the long press, so no click fires after the menu opens.
     */
    private void setContextMenu(View view, final EMMessage message, final int position) {
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.showContextMenu(message, position);
                return true;
            }
        });
    }

    /** 发送中显示进度, 失败显示可点击重发的状态图标 */
    private void bindStatus(EMMessage message, ChatMessageAdapter.ViewHolder holder) {
        // Received messages have no send state, so their progress and status views are not
        // touched.
        if (message.direct != Direct.SEND) {
            return;
        }
        // CREATE counts as sending, so a message that exists but has not started transferring
        // already shows the spinner.
        boolean sending = message.status == EMMessage.Status.INPROGRESS || message.status == EMMessage.Status.CREATE;
        if (holder.progress != null) {
            holder.progress.setVisibility(sending ? View.VISIBLE : View.GONE);
        }
        if (holder.statusIcon != null) {
            // Only FAIL shows the status icon. SUCCESS hides both the spinner and the icon.
            holder.statusIcon.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 播放语音; 再点同一条则停止. 播放中的消息id记在聊天页的draftText里
     */
    private void playVoice(final EMMessage message, String path) {
        // This is computed before stopVoice, which clears draftText. Without it, tapping the
        // playing message would restart it instead of stopping it.
        boolean same = message.getMsgId().equals(activity.draftText);
        stopVoice();
        // A tap on the playing message only stops it. An empty path returns silently. A path whose
        // file is missing shows a toast.
        if (same || TextUtils.isEmpty(path) || !new File(path).exists()) {
            if (!same && !TextUtils.isEmpty(path)) {
                activity.showToast(R.string.File_does_not_exist);
            }
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            // On completion, stopVoice releases the player and clears the id, so the next tap on
            // this message plays it again instead of being taken as a stop.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            player.start();
            // The id is recorded only after start succeeds, so a failed start leaves no message
            // marked as playing.
            activity.draftText = message.getMsgId();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in setDataSource, prepare or start releases the partly built player.
            stopVoice();
        }
    }

    public void stopVoice() {
        if (player != null) {
            try {
                // stop throws IllegalStateException when the player is not prepared or started.
                // That exception is ignored so release still runs.
                player.stop();
            } catch (Exception ignored) {
            }
            player.release();
            player = null;
        }
        // The id is cleared even when no player exists, so a leftover id cannot make the next tap
        // look like a stop.
        activity.draftText = null;
    }
}
