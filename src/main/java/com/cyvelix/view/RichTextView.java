/*
 * Plain TextView subclass with the three standard constructors so it can be inflated from layouts;
 * it adds no behavior, and its links and click handling come from CustomTextView.
 */
package com.cyvelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 消息内容文本：文本中的链接由CustomTextView设置，点击链接和长按消息都可用
 */
public class RichTextView extends TextView {

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
