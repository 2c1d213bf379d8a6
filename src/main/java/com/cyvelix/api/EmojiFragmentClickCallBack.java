/*
 * Callback for taps on an emoji panel: an emoji or the backspace key.
 */
package com.cyvelix.api;

import android.view.View;

import com.zaldarix.emojicon.emoji.Emojicon;

/**
 * 表情面板的点击回调
 */
public interface EmojiFragmentClickCallBack {

    void onEmojiconClicked(Emojicon emojicon);

    void onEmojiconBackspaceClicked(View view);
}
