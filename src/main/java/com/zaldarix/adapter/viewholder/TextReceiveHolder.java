/*
 * Binds an incoming text-message row with the agent avatar. The constructor finds the views by
 * resource name, tags the row with this holder and applies the receive-side colours. bindData sets
 * the avatar, text, long-press listener and a date header, which is hidden when the previous
 * message is close in time.
 */
package com.zaldarix.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.zaldarix.adapter.listener.MessageTextLongListener;
import com.zaldarix.model.IMMessage;
import com.cyvelix.base.BaseContext;
import com.cyvelix.config.ChatAdapterUIConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.utils.CustomTextView;
import com.cyvelix.utils.ImageLoaderManager;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.RichTextView;

public final class TextReceiveHolder extends BaseContext {

    private RichTextView contentText;
    private CircleImageView headImg;
    private ChatAdapterUIConfig chatAdapterUIConfig;
    private TextView tvDate;

    public TextReceiveHolder(View view) {
        super(view.getContext());
        chatAdapterUIConfig = CYVELIXActivityUIManager.getChatAdapterUIConfig();
        headImg = (CircleImageView) view.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text_head_img"));
        contentText = (RichTextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text"));
        tvDate = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
        view.setTag(this);
        // Without a UI config, the layout's default colours and size stay in place.
        if (chatAdapterUIConfig != null) {
            contentText.setTextColor(chatAdapterUIConfig.getMsgComeTextColor());
            contentText.setTextSize(chatAdapterUIConfig.getTvContentTextSize());
            contentText.setLinkTextColor(chatAdapterUIConfig.getMsgComeLinkTextColor());
        }
    }

    public void bindData(IMMessage msg, final int position, IMMessage pre) {

        try {
            ImageLoaderManager.getInstance().displayImageWithUrl("drawable://" + ResourceIDFinder.getResDrawableID("kf5_agent"), headImg);
            // The text is rendered through CustomTextView.stripUnderlines together with the same
            // config, which is null when none was set.
            CustomTextView.stripUnderlines(context, contentText, msg.getMessage(), chatAdapterUIConfig);
            contentText.setOnLongClickListener(new MessageTextLongListener(context, position));
            //set time
            if (position == 0) {
                if (msg.getCreated() < 1) {
                    tvDate.setText(Utils.getDetailTime(System.currentTimeMillis() / 1000));
                } else {
                    tvDate.setText(Utils.getDetailTime(msg.getCreated()));
                }
                tvDate.setVisibility(View.VISIBLE);
            } else {
                if (null != pre && (msg.getCreated() - pre.getCreated() > 120)) {
                    tvDate.setText(Utils.getDetailTime(msg.getCreated()));
                    tvDate.setVisibility(View.VISIBLE);
                } else {
                    tvDate.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
