/*
 * Shows contacts grouped under department headers, and lets them be searched by remark with the
 * matches highlighted. Besides the ArrayAdapter's displayed items, it keeps its own `users` list
 * of every contact. clear and addAll update both lists, but filter results are written only to the
 * displayed items, so `users` stays complete for the next search. getView shows a department
 * header wherever a row's department differs from the row before it, unless headers are hidden.
 * The section indexer maps are built by getSections, which has to run before the other two indexer
 * methods are used.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.util.EMLog;
import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NicknameHighlighter;

public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {

    private BaseActivity                activity;
    private int                         layoutResId;

    /**
     * The full, unfiltered contact list. Only clear and addAll change it, and it is the source
     * every filter pass reads from.
     */
    private List<User>                  users;
    private LayoutInflater              inflater;
    private ContactFilter               filter;

    /**
     * Lookup tables between row positions and section indexes. They stay null until getSections
     * fills them.
     */
    private SparseIntArray              positionToSection;
    private SparseIntArray              sectionToPosition;

    /**
     * When true, no department header is drawn, and the top divider of row 0 is forced visible.
     */
    private boolean                     headersHidden;

    public ContactAdapter(BaseActivity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
        layoutResId = resource;
        users = new ArrayList<User>();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clear() {
        // Auto-notify is switched off so the base clear does not redraw before `users` has been
        // emptied. The single notifyDataSetChanged afterwards redraws once, and ArrayAdapter's
        // version also turns auto-notify back on.
        super.setNotifyOnChange(false);
        super.clear();
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends User> all) {
        super.setNotifyOnChange(false);
        // The same items go into both the displayed list and the master `users` list, with one
        // redraw at the end.
        super.addAll(all);
        users.addAll(all);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new ContactViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.topLineView = convertView.findViewById(R.id.line_top);
            holder.bigLineView = convertView.findViewById(R.id.line_big);
            holder.headerLineView = convertView.findViewById(R.id.line_header);
            holder.bottomLineView = convertView.findViewById(R.id.line_bottom);
            holder.headerView = (TextView) convertView.findViewById(R.id.tv_header);
            holder.unreadView = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.departmentLayout = (RelativeLayout) convertView.findViewById(R.id.rela_department);
            holder.departmentRightView = (TextView) convertView.findViewById(R.id.tv_department_right);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        // Whichever header container the layout has is made clickable, so a touch on the header is
        // taken by that view and does not act as a tap on the list row.
        if (holder.departmentLayout != null) {
            holder.departmentLayout.setClickable(true);
        } else {
            holder.headerView.setClickable(true);
        }
        holder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLast = position == getCount() - 1 ? true : false;
        holder.bottomLineView.setVisibility(isLast ? View.VISIBLE : View.GONE);
        final User user = getItem(position);
        final String easemobId = user.getEasemobId();
        final String department = user.getDepartment();
        final String remark = user.getRemark();
        String showNickname = user.getShowNickname();
        // Row 0 has no previous department, so its header depends only on its own department.
        String lastDepartment = position == 0 ? null : getItem(position - 1).getDepartment();
        // a department header is shown only where the department changes
        if (holder.departmentLayout != null) {
            // Example with departments "Sales", "Sales", "HR": headers show on rows 0 and 2. A row
            // with a null department never gets a header after row 0, and an empty department is
            // hidden by the next check.
            if ((position != 0 && (department == null || department.equals(lastDepartment))) || headersHidden) {
                holder.departmentLayout.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(department)) {
                    holder.departmentLayout.setVisibility(View.GONE);
                } else {
                    holder.departmentLayout.setVisibility(View.VISIBLE);
                    holder.headerView.setText(department);
                    // Under a department header, the between-row divider is removed so the
                    // header's lines are not doubled.
                    if (holder.lineView.getVisibility() == View.VISIBLE) {
                        holder.lineView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if ((position != 0 && (department == null || department.equals(lastDepartment))) || headersHidden) {
                holder.headerView.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(department)) {
                    holder.headerView.setVisibility(View.GONE);
                } else {
                    holder.headerView.setVisibility(View.VISIBLE);
                    holder.headerView.setText(department);
                    if (holder.lineView.getVisibility() == View.VISIBLE) {
                        holder.lineView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The thick divider matches the header's visibility.
        holder.bigLineView.setVisibility(holder.headerView.getVisibility());
        // With headers hidden, row 0 still draws its top line; every other case copies the
        // header's visibility.
        holder.topLineView.setVisibility(!headersHidden || position != 0 ? holder.headerView.getVisibility() : View.VISIBLE);
        if (position == 0) {
            holder.headerLineView.setVisibility(View.VISIBLE);
        } else {
            holder.headerLineView.setVisibility(holder.headerView.getVisibility());
        }
        // The entry with id "item_groups" opens group chat: it shows a fixed label with a right
        // arrow instead of a contact name. getEasemobId must not return null here.
        if (easemobId.equals("item_groups")) {
            holder.nicknameView.setText(R.string.group_chat);
            Drawable rightDrawable = DrawableUtil.getDrawable(getContext(), R.drawable.draw_arrow_gray_right);
            holder.nicknameView.setCompoundDrawables(null, null, rightDrawable, null);
        } else {
            // The name is taken from the first of these that is present: the highlighted search
            // nickname, the remark, then the raw id. The other branches clear the compound
            // drawable because a recycled row may still carry the group-chat arrow.
            if (!TextUtils.isEmpty(showNickname)) {
                holder.nicknameView.setText(Html.fromHtml(showNickname));
                holder.nicknameView.setCompoundDrawables(null, null, null, null);
            } else if (!TextUtils.isEmpty(remark)) {
                holder.nicknameView.setText(Html.fromHtml(remark));
                holder.nicknameView.setCompoundDrawables(null, null, null, null);
            } else {
                holder.nicknameView.setText(easemobId);
                holder.nicknameView.setCompoundDrawables(null, null, null, null);
            }
        }
        AvatarLoader.showUserAvatar(activity, user, holder.avatarView);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    private class ContactFilter extends Filter {
        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // deep copy through JSON so highlighting does not touch the original users
            String json = JsonUtil.toJson(users);
            Type type = new TypeToken<List<User>>() {}.getType();
            List<User> copyUsers = (List<User>) JsonUtil.fromJson(json, type);
            if (TextUtils.isEmpty(prefix)) {
                // An empty query publishes the master list itself, not the copy, which brings back
                // every contact.
                results.values = users;
                results.count = users.size();
            } else {
                String keyword = prefix.toString();
                int size = copyUsers.size();
                List<User> searchUsers = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    User ecUser = copyUsers.get(i);
                    String name = ecUser.getRemark();
                    String highlighted = NicknameHighlighter.highlight(activity, keyword, name);
                    if (!TextUtils.isEmpty(highlighted)) {
                        ecUser.setShowNickname(highlighted);
                        searchUsers.add(ecUser);
                    }
                }
                results.values = searchUsers;
                results.count = searchUsers.size();
            }
            Log.e("ContactAdapter", "contacts filter results size: " + results.count);
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            Log.e("ContactAdapter", "publishResults:" + results.count);
            // This calls the base ArrayAdapter methods and skips this class's overrides, so only
            // the displayed items are replaced and `users` is left untouched.
            ContactAdapter.super.clear();
            ContactAdapter.super.addAll((List<User>) results.values);
        }
    }

    static class ContactViewHolder {
        ImageView           avatarView;
        TextView            nicknameView;
        TextView            headerView;
        TextView            unreadView;
        View                lineView;
        View                topLineView;
        View                bigLineView;
        View                headerLineView;
        View                bottomLineView;
        RelativeLayout      departmentLayout;
        TextView            departmentRightView;
    }

    @Override
    public Object[] getSections() {
        // Both maps are rebuilt on each call. Section 0 is the search header at position 0, and
        // each later row starts a new section when its remark differs from the last header.
        // Example with remarks "Amy", "Amy", "Bob" at rows 1 to 3: the sections are [search,
        // "Amy", "Bob"], "Amy" maps to row 1 and "Bob" maps to row 3.
        positionToSection = new SparseIntArray();
        sectionToPosition = new SparseIntArray();
        int count = getCount();
        List<String> list = new ArrayList<String>();
        list.add(getContext().getString(R.string.search_header));
        sectionToPosition.put(0, 0);
        positionToSection.put(0, 0);
        for (int i = 1; i < count; i++) {
            String temp = getItem(i).getRemark();
            EMLog.d("ContactAdapter", "contactadapter getsection getHeader:"
                    + temp + " name:" + getItem(i).getRemark());
            String header = temp;
            int section = list.size() - 1;
            String lastHeader = list.get(list.size() - 1);
            if (lastHeader != null && !lastHeader.equals(header)) {
                list.add(header);
                sectionToPosition.put(++section, i);
            }
            positionToSection.put(i, section);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A SparseIntArray returns 0 for a missing key, so an unknown section goes to row 0. The
        // map is null, and this throws, until getSections has been called.
        return sectionToPosition.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return positionToSection.get(position);
    }

    public boolean isHeaderHidden() {
        return headersHidden;
    }

    /**
     * Redraws straight away so every visible row applies the new header state.
     */
    public void setHeaderHidden(boolean hidden) {
        headersHidden = hidden;
        notifyDataSetChanged();
    }

    /**
     * Package-level access to the full, unfiltered contact list.
     */
    List<User> getUsers() {
        return users;
    }

}
