/*
 * Feeds a RecyclerView with system messages, one row per FkbSysMessage showing title, push time,
 * content and an optional picture. onCreateViewHolder inflates the item layout through
 * createMessageViewHolder, and onBindViewHolder hands each holder to bindMessageViewHolder, which
 * fills it from the list and records its position. Taps on a row's root layout go through the
 * holder to the single listener set with setOnItemClickListener, which receives that stored
 * position. The list reference passed to the constructor is kept, not copied.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.FkbSysMessage;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

public class FkbMessageAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    private List<FkbSysMessage> messages;
    /**
     * May stay null, in which case row clicks are ignored.
     */
    private FkbMessageAdapter.OnItemClickListener listener;

    public FkbMessageAdapter(BaseActivity activity, List<FkbSysMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    public void setOnItemClickListener(FkbMessageAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FkbMessageViewHolder
        // instances, whatever the view type.
        bindMessageViewHolder((FkbMessageViewHolder) holder, position);
    }

    public FkbMessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(activity).inflate(R.layout.item_message_fkb, parent, false);
        return new FkbMessageViewHolder(layoutView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    public void bindMessageViewHolder(FkbMessageViewHolder holder, int position) {
        // Stored so the click handler can report which row was tapped; it is refreshed on every
        // bind because holders are reused for other rows.
        holder.position = position;
        FkbSysMessage message = messages.get(position);
        holder.titleText.setText(message.getTitle());
        holder.timeText.setText(message.getPushTime());
        holder.contentText.setText(message.getMsgContent());
        String picUrl = message.getPicUrl();
        // Only the final row shows the bottom divider; with five messages, only position 4 gets
        // it.
        boolean isLastItem = position == messages.size() - 1;
        holder.bottomLine.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
        // When there is no picture URL, the image view is cleared so a recycled holder does not
        // show an earlier item's picture.
        if (!TextUtils.isEmpty(picUrl)) {
            AvatarLoader.loadLimitedImage(activity, picUrl, holder.picture, R.drawable.img_load);
        } else {
            // Cancelling first stops a still-pending load for the holder's previous item from
            // filling the view after it has been cleared.
            Picasso.with(activity).cancelRequest(holder.picture);
            holder.picture.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class FkbMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        int position;
        LinearLayout rootView;
        ImageView picture;
        TextView titleText;
        TextView timeText;
        TextView contentText;
        View bottomLine;

        public FkbMessageViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.view_root);
            titleText = (TextView) itemView.findViewById(R.id.tv_item_msg_fkb_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_item_msg_fkb_time);
            picture = (ImageView) itemView.findViewById(R.id.img_item_msg_fkb);
            contentText = (TextView) itemView.findViewById(R.id.tv_item_msg_fkb_content);
            bottomLine = itemView.findViewById(R.id.view_buttom);
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the position saved at the last bind.
            if (listener != null) listener.onItemClick(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
