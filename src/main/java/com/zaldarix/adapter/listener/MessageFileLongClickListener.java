/*
 * Copies the url of a file message's upload to the clipboard on a long press and confirms it with
 * a toast.
 */
package com.zaldarix.adapter.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zaldarix.model.IMMessage;

/**
 * 长按文件消息：复制文件地址
 */
public class MessageFileLongClickListener implements View.OnLongClickListener {

    private Context context;
    private IMMessage message;

    public MessageFileLongClickListener(Context context, IMMessage message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("file", message.getUpload().getUrl()));
        Toast.makeText(context, "已复制文件地址", Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
