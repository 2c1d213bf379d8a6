/*
 * Binds a file-message row. The constructor finds the avatar, file-name and date views by resource
 * name, applies the send-side text style and tags the row with itself. bindData shows the uploaded
 * file's name as link-styled text and attaches click and long-click listeners built from the
 * message.
 */
package com.zaldarix.adapter.viewholder;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaldarix.adapter.listener.MessageFileClickListener;
import com.zaldarix.adapter.listener.MessageFileLongClickListener;
import com.zaldarix.model.IMMessage;
import com.cyvelix.base.BaseContext;
import com.cyvelix.config.ChatAdapterUIConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.utils.ImageLoaderManager;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.RichTextView;

public final class FileHolder extends BaseContext {

    public TextView tvFileName;
    public CircleImageView imageView;
    public TextView tvDate;
    private ChatAdapterUIConfig chatAdapterUIConfig;

    public FileHolder(View convertView) {
        super(convertView.getContext());
        chatAdapterUIConfig = CYVELIXActivityUIManager.getChatAdapterUIConfig();
        imageView = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text_head_img"));
        // The view is cast to RichTextView but kept in a TextView field, and only TextView methods
        // are used on it.
        tvFileName = (RichTextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text"));
        tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
        if (chatAdapterUIConfig != null) {
            tvFileName.setTextColor(chatAdapterUIConfig.getMsgSendTextColor());
            tvFileName.setTextSize(chatAdapterUIConfig.getTvContentTextSize());
            tvFileName.setLinkTextColor(chatAdapterUIConfig.getMsgSendLinkTextColor());
        }
        convertView.setTag(this);
    }

    public void bindData(IMMessage msg, int position, IMMessage pre) {
        try {
            ImageLoaderManager.getInstance().displayImageWithUrl("drawable://" + ResourceIDFinder.getResDrawableID("kf5_end_user"), imageView);
            // Wrapping the name in an anchor with an empty href gives it link styling and the link
            // colour set above. If getUpload returns null, the failure is swallowed by the catch
            // below.
            tvFileName.setText(Html.fromHtml("<a href=\"\">" + msg.getUpload().getName() + "</a>"));

            // Unlike the text holders, the first row prints getCreated as it is, with no fallback
            // for a time below 1. Later rows show a date only after a gap of more than 120 from
            // pre.
            if (position == 0) {
                tvDate.setText(Utils.getDetailTime(msg.getCreated()));
                tvDate.setVisibility(View.VISIBLE);
            } else {
                if (null != pre && (msg.getCreated() - pre.getCreated() > 120)) {
                    tvDate.setText(Utils.getDetailTime(msg.getCreated()));
                    tvDate.setVisibility(View.VISIBLE);
                } else {
                    tvDate.setVisibility(View.GONE);
                }
            }

            // Listeners are recreated on every bind, so a recycled row acts on its current message
            // rather than the one it showed before.
            tvFileName.setOnClickListener(new MessageFileClickListener(context, msg));
            tvFileName.setOnLongClickListener(new MessageFileLongClickListener(context, msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
