/*
 * Copies a text message's words to the clipboard on a long press. It holds only the list position
 * and looks the message up in ZaldaRixActivity when pressed.
 */
package com.zaldarix.adapter.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valvavia.cyvelix.ZaldaRixActivity;
import com.zaldarix.model.IMMessage;

/**
 * 长按文本消息：复制该条消息的文字
 */
public class MessageTextLongListener implements View.OnLongClickListener {

    private Context context;
    private int position;

    public MessageTextLongListener(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // Outside ZaldaRixActivity the message cannot be looked up, so returning false leaves the
        // long press to other handlers.
        if (!(context instanceof ZaldaRixActivity)) {
            return false;
        }
        IMMessage message = ((ZaldaRixActivity) context).getMessageAt(position);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getMessage()));
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        return true;
    }
}
