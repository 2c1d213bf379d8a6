/*
 * Binds one outgoing AI-chat text message to a recycled list row. The constructor looks up the
 * row's child views by resource name, stores itself as the row's tag and applies the shared
 * send-side text style. bindData then fills the avatar, text, send-state indicator and date header
 * for a given position. It must be called on each display with the preceding message, so the date
 * header can be hidden for closely spaced messages.
 */
package com.zaldarix.adapter.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldarix.adapter.listener.MessageTextLongListener;
import com.zaldarix.adapter.listener.MessageTextRecendListener;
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

public final class AIMessageSendHolder extends BaseContext {

    private RichTextView contentText;
    private CircleImageView headImg;
    private TextView tvDate;
    private ChatAdapterUIConfig chatAdapterUIConfig;
    private ProgressBar progressBar;
    private RelativeLayout failLayout;

    public AIMessageSendHolder(View convertView) {
        super(convertView.getContext());
        chatAdapterUIConfig = CYVELIXActivityUIManager.getChatAdapterUIConfig();
        headImg = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text_head_img"));
        contentText = (RichTextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text"));
        tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
        progressBar = (ProgressBar) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progressbar"));
        failLayout = (RelativeLayout) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progress_layout"));
        // Storing the holder as the tag lets a recycled row hand back this instance instead of
        // repeating the findViewById lookups.
        convertView.setTag(this);
        // Styling is skipped when no UI config is set, which leaves the layout's own text colour
        // and size.
        if (chatAdapterUIConfig != null) {
            contentText.setTextColor(chatAdapterUIConfig.getMsgSendTextColor());
            contentText.setTextSize(chatAdapterUIConfig.getTvContentTextSize());
            contentText.setLinkTextColor(chatAdapterUIConfig.getMsgSendLinkTextColor());
        }
    }

    public void bindData(IMMessage left, int position, IMMessage pre) {

        try {
            ImageLoaderManager.getInstance().displayImageWithUrl("drawable://" + ResourceIDFinder.getResDrawableID("kf5_end_user"), headImg);
            CustomTextView.setTextWithAIMessage(context, contentText, left.getMessage());
            contentText.setOnLongClickListener(new MessageTextLongListener(context, position));
            // Status 1 shows the spinner and 0 hides it. -1 hides it, shows the failure image and
            // attaches MessageTextRecendListener for this position. Any other status leaves the
            // views as the previously bound message left them.
            if (left.getStatus() == 1) {
                progressBar.setVisibility(View.VISIBLE);
                failLayout.setBackgroundColor(Color.TRANSPARENT);
            } else if (left.getStatus() == 0) {
                progressBar.setVisibility(View.GONE);
                failLayout.setBackgroundColor(Color.TRANSPARENT);
            } else if (left.getStatus() == -1) {
                progressBar.setVisibility(View.GONE);
                failLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceIDFinder.getResDrawableID("kf5_message_send_failed_img_drawable")));
                failLayout.setOnClickListener(new MessageTextRecendListener(context, position));
            }

            //set time
            if (position == 0) {
                if (left.getCreated() < 1) {
                    tvDate.setText(Utils.getDetailTime(System.currentTimeMillis() / 1000));
                } else {
                    tvDate.setText(Utils.getDetailTime(left.getCreated()));
                }
                tvDate.setVisibility(View.VISIBLE);
            } else {
                // Later rows show a date only when more than 120 seconds separate them from the
                // previous message. For example, created 1000 after 870 gives 130 and shows it,
                // while 1000 after 900 gives 100 and hides it. A null pre hides it.
                if (null != pre && (left.getCreated() - pre.getCreated() > 120)) {
                    tvDate.setText(Utils.getDetailTime(left.getCreated()));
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
