/*
 * Lists Group entries with an avatar and a name that includes the member count, and filters them
 * by name. Two lists exist: the ArrayAdapter's own items, which getView shows, and the private
 * groups list, which replaceGroups fills and GroupFilter searches. Filtering works on a JSON
 * round-trip copy of groups and stores a highlighted name in each match through setShowGroupName.
 * publishResults then swaps the displayed items for the result.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NicknameHighlighter;

@SuppressLint("InflateParams")
public class GroupAdapter extends ArrayAdapter<Group> {
    private BaseActivity activity;
    private LayoutInflater inflater;
    private int itemLayoutRes;
    /**
     * Source for filtering only; it starts empty and stays so until replaceGroups is called, so
     * filtering before that yields no groups.
     */
    private List<Group> groups;
    private GroupFilter filter;

    public GroupAdapter(BaseActivity context, int itemLayoutRes, List<Group> objects) {
        super(context, itemLayoutRes, objects);
        activity = context;
        this.itemLayoutRes = itemLayoutRes;
        inflater = LayoutInflater.from(context);
        groups = new ArrayList<>();
    }

    /**
     * Copies the given groups into the filter source without touching the displayed items or
     * redrawing; they appear after the next filter call.
     */
    public void replaceGroups(Collection<Group> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.line = convertView.findViewById(R.id.line);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBig = convertView.findViewById(R.id.line_big);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            holder.lineBig.setVisibility(View.GONE);
        } else {
            holder.lineBig.setVisibility(View.VISIBLE);
        }
        // The top line follows lineBig, so both are hidden on row 0 and shown on every other row.
        holder.lineTop.setVisibility(holder.lineBig.getVisibility());
        holder.line.setVisibility(View.VISIBLE);
        holder.lineBottom.setVisibility(View.VISIBLE);

        Group group = getItem(position);
        int count = group.getUserCount();
        String groupName = group.getGroupName();
        String showGroupName = group.getShowGroupName();
        // A group without a highlighted name shows plain text; a filtered match shows its
        // highlight, parsed as HTML, inside the same member-count string.
        if (TextUtils.isEmpty(showGroupName)) {
            holder.name.setText(getContext().getString(R.string.lable_member_count, groupName, count));
        } else {
            holder.name.setText(Html.fromHtml(getContext().getString(R.string.lable_member_count, showGroupName, count)));
        }
        AvatarLoader.showGroupAvatar(activity, group, holder.avatar);
        return convertView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every call returns the same filter instance.
        if (filter == null)
            filter = new GroupFilter();
        return filter;
    }

    private class GroupFilter extends Filter {

        @Override
        protected synchronized FilterResults performFiltering(CharSequence resource) {
            FilterResults filterResults = new FilterResults();
            // The JSON round trip gives separate Group objects, so setShowGroupName on matches
            // leaves the entries in groups unchanged.
            List<Group> temp = (List<Group>) JsonUtil.fromJson(JsonUtil.toJson(groups),
                    new TypeToken<List<Group>>() {
                    }.getType());
            // An empty query returns the source list itself, whose entries get no highlight here,
            // so the full list shows plain names.
            if (TextUtils.isEmpty(resource)) {
                filterResults.values = groups;
                filterResults.count = groups.size();
            } else {
                String condition = resource.toString();
                // 遍历原始数据，筛选出结果
                int size = temp.size();
                List<Group> results = new ArrayList<>();
                Group group;
                String groupName;
                String showTrueName;
                for (int i = 0; i < size; i++) {
                    group = temp.get(i);
                    groupName = group.getGroupName();
                    showTrueName = NicknameHighlighter.highlight(activity, condition, groupName);
                    // A group matches when NicknameHighlighter.highlight returns non-empty text
                    // for the query and its name; that text becomes the displayed name.
                    if (!TextUtils.isEmpty(showTrueName)) {
                        group.setShowGroupName(showTrueName);
                        results.add(group);
                    }
                }
                filterResults.values = results;
                filterResults.count = results.size();
            }
            return filterResults;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // clear and addAll replace the displayed items; with ArrayAdapter's default
            // notify-on-change, each call refreshes the list.
            clear();
            addAll((List<Group>) results.values);
        }
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        View line;
        View lineTop;
        View lineBig;
        View lineBottom;
    }
}
