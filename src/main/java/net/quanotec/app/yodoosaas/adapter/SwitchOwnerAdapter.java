/*
 * Shows a searchable list of users for choosing an owner. replaceUsers fills a private master
 * list, but the rows on screen come from ArrayAdapter's own list, which this class changes only in
 * the filter's publishResults. After replacing users, a caller must run the filter, for example
 * with an empty query, or fill the adapter directly before anything appears. Filtering copies the
 * master list through JSON and keeps users whose remark yields a non-empty highlight for the
 * query. It stores that highlight as the show nickname, which getView renders as HTML in place of
 * the plain remark.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NicknameHighlighter;

public class SwitchOwnerAdapter extends ArrayAdapter<User> {

    /**
     * Master set of all candidates. The filter always reads from it, so each new query starts from
     * the full set rather than from the previous result.
     */
    private List<User> users = new ArrayList<>();

    private OwnerFilter filter;

    public SwitchOwnerAdapter(Context context) {
        super(context, 1);
    }

    /**
     * Nothing is redrawn here; the new set is seen by the next filter pass. Passing this adapter's
     * own master list would leave it empty, because it is cleared before the copy.
     */
    public void replaceUsers(Collection<? extends User> contacts) {
        users.clear();
        users.addAll(contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwitchOwnerViewHolder holder;

        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_group_member, null);
            holder = new SwitchOwnerViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.checkbox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.line = convertView.findViewById(R.id.line);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);

            convertView.setTag(holder);
        } else {
            holder = (SwitchOwnerViewHolder) convertView.getTag();
        }

        // Row 0 shows the top line instead of the separator, every other row shows the separator,
        // and only the last row adds the bottom line.
        holder.lineTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

        User item = getItem(position);

        String showNickname = item.getShowNickname();
        String userNickname = item.getRemark();

        // A highlighted nickname set by the filter takes priority and is parsed as HTML; when
        // there is none, the plain remark is shown.
        if (!TextUtils.isEmpty(showNickname)) {
            holder.nickname.setText(Html.fromHtml(showNickname));
        } else {
            holder.nickname.setText(userNickname);
        }

        AvatarLoader.showUserAvatar((BaseActivity) getContext(), item, holder.avatar);
        // The checkbox in the shared member layout is always hidden in this list.
        holder.checkbox.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and the same instance serves every later query.
        if (null == filter) {
            filter = new OwnerFilter();
        }
        return filter;
    }

    private class OwnerFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected synchronized FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Deep copy through JSON so highlighting does not touch the source users
            String json = JsonUtil.toJson(users);
            Type type = new TypeToken<List<User>>() {
            }.getType();
            List<User> contacts = (List<User>) JsonUtil.fromJson(json, type);

            // An empty or null query publishes every master user as is, and the JSON copy goes
            // unused. Only a non-empty query works on the copies.
            if (TextUtils.isEmpty(constraint)) {
                results.values = users;
                results.count = users.size();
            } else {
                String input = constraint.toString();

                int size = contacts.size();
                ArrayList<User> data = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    User contact = contacts.get(i);

                    String userNickname = contact.getRemark();
                    // Matching is left entirely to NicknameHighlighter: an empty result drops the
                    // user, and any non-empty result keeps it and becomes its displayed nickname.
                    String highlightNickname = NicknameHighlighter.highlight(getContext(), input, userNickname);

                    if (!TextUtils.isEmpty(highlightNickname)) {
                        contact.setShowNickname(highlightNickname);
                        data.add(contact);
                    }
                }

                results.values = data;
                results.count = data.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed rows with the filter result. ArrayAdapter's clear and addAll
            // notify the list when notifyOnChange is on, which is the default.
            clear();
            addAll((List<User>) results.values);
        }

    }


    static class SwitchOwnerViewHolder {

        public TextView nickname;

        public ImageView avatar;

        public CheckedTextView checkbox;

        public View lineTop;

        public View line;

        public View lineBottom;
    }
}
