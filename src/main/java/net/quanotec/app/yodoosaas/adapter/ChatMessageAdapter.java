/*
 * Adapts one conversation's chat messages to a list view by passing every data and view request to
 * a helper built with the activity, the username and this adapter. The three public reload methods
 * only forward requests to the helper: reload, reload and scroll, or reload and scroll to an
 * index. The list then reads count, items, view types and views back from that same helper.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.easemob.chat.EMMessage;

import net.quanotec.app.yodoosaas.activity.ChatActivity;

/**
 * Count, items, view types and views all come from util.ChatMessageAdapter. Because getCount is
 * overridden, the ArrayAdapter's own item storage is never read.
 */
public class ChatMessageAdapter extends ArrayAdapter {

    private net.quanotec.app.yodoosaas.util.ChatMessageAdapter messageHelper;

    public ChatMessageAdapter(ChatActivity context, String username) {
        super(context, LinearLayout.VERTICAL);
        messageHelper = new net.quanotec.app.yodoosaas.util.ChatMessageAdapter(context, username, this);
    }

    public void refreshMessages() {
        messageHelper.requestReload();
    }

    public void clearMessages() {
        messageHelper.reloadAndScroll();
    }

    public void deleteMessage(int index) {
        // The index is only handed to reloadAndScrollTo; this class removes no message itself.
        messageHelper.reloadAndScrollTo(index);
    }

    @Override
    public int getCount() {
        return messageHelper.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public EMMessage getMessage(int position) {
        return messageHelper.getItem(position);
    }

    @Override
    public int getViewTypeCount() {
        return messageHelper.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return messageHelper.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return messageHelper.getView(position, convertView);
    }
}
