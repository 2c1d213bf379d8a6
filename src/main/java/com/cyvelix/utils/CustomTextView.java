/*
 * Turns chat message text into spans whose web links open LinkUrlActivity instead of a browser.
 * Both public methods build a SpannableString, let replaceLinks swap every URLSpan for a LinkSpan
 * that keeps the same URL and an underline choice, then set the text and LinkMovementMethod so
 * taps reach the span's onClick. Sent messages are taken as plain text, while received messages
 * are parsed as HTML first and drawn without underlines.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.cyvelix.config.ChatAdapterUIConfig;
import com.valvavia.cyvelix.LinkUrlActivity;

/**
 * 消息文本：网址可点击，点击后在LinkUrlActivity中打开。
 */
public class CustomTextView {

    /**
     * 发送的文本消息：纯文本，其中的网址变成链接
     */
    public static void setTextWithAIMessage(Context context, TextView textView, String message) {
        // A null message becomes an empty string, so Linkify and the span scan run over zero
        // characters and the view is simply cleared.
        SpannableString text = new SpannableString(message == null ? "" : message);
        Linkify.addLinks(text, Linkify.WEB_URLS);
        replaceLinks(context, text, true);
        textView.setText(text);
        // Without LinkMovementMethod the TextView never passes touches to ClickableSpan.onClick,
        // so the links would draw but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 收到的消息：按HTML显示，链接不带下划线；配置了链接颜色时用配置的颜色
     */
    public static void stripUnderlines(Context context, TextView textView, String message, ChatAdapterUIConfig config) {
        SpannableString text = new SpannableString(Html.fromHtml(message == null ? "" : message));
        // Linkify runs only when the HTML carried no anchors of its own, so existing <a> targets
        // are kept, and bare URLs are linked only in markup without links.
        if (text.getSpans(0, text.length(), URLSpan.class).length == 0) {
            Linkify.addLinks(text, Linkify.WEB_URLS);
        }
        replaceLinks(context, text, false);
        textView.setText(text);
        // With no config the link color stays at the TextView's default.
        if (config != null) {
            textView.setLinkTextColor(config.getMsgComeLinkTextColor());
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * getSpans returns an array before the loop starts, so removing and adding spans inside the
     * loop does not change which spans are visited. LinkSpan is not a URLSpan, so a second call
     * would find nothing left to replace.
     */
    private static void replaceLinks(Context context, Spannable text, boolean underline) {
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new LinkSpan(context, span.getURL(), underline), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Click target for one link; it keeps the context used to start the activity and the underline
     * flag applied while drawing.
     */
    private static class LinkSpan extends ClickableSpan {
        private final Context context;
        private final String url;
        private final boolean underline;

        LinkSpan(Context context, String url, boolean underline) {
            this.context = context;
            this.url = url;
            this.underline = underline;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, LinkUrlActivity.class);
            intent.putExtra("url", url);
            // Starting an activity from a non-Activity context, such as an application context,
            // requires FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the link color and turns underlining on, so the flag must be
            // set after it to win.
            super.updateDrawState(ds);
            ds.setUnderlineText(underline);
        }
    }
}
