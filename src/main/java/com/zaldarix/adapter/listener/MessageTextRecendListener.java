/*
 * Asks ZaldaRixActivity to resend the message at the stored list position when the row is tapped;
 * in any other context a tap does nothing.
 */
package com.zaldarix.adapter.listener;

import android.content.Context;
import android.view.View;

import com.valvavia.cyvelix.ZaldaRixActivity;

/**
 * 点击发送失败的消息：重新发送
 */
public class MessageTextRecendListener implements View.OnClickListener {

    private Context context;
    private int position;

    public MessageTextRecendListener(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (context instanceof ZaldaRixActivity) {
            ((ZaldaRixActivity) context).resendMessage(position);
        }
    }
}
