/*
 * Tracks which groups in a list are checked and lets the user toggle them by tapping a row, in
 * either multi-select or single-select mode. The list of chosen ids is the source of truth. Each
 * change goes through setSelected, which rebuilds the per-row checked array from that list, calls
 * onSelectionChanged and then redraws. Locked ids are always shown checked, and their rows are
 * disabled.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.support.design.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.Group;

public abstract class CheckableGroupAdapter extends GroupAdapter {

    private List<String> lockedIds; // 锁定的，不允许取消选择
    private List<String> chosenIds; // 初始化选择的
    public boolean[] checked; // 记录每个人选中状态
    private boolean singleSelect; // 单选模式

    public CheckableGroupAdapter(BaseActivity activity, int itemLayoutId,
                                 List<Group> groups, List<String> lockedIds) {
        super(activity, itemLayoutId, groups);
        this.lockedIds = lockedIds;
        checked = new boolean[]{};
        chosenIds = new ArrayList<String>();
    }

    /**
     * A null argument keeps the current chosenIds and only recomputes the array; a non-null
     * argument replaces them. For example, ids {"a"} with rows a and b gives checked = [true,
     * false].
     */
    public void setSelected(String[] ids) {
        if (ids != null) {
            chosenIds.clear();
            chosenIds.addAll(Arrays.asList(ids));
        }
        int count = getCount();
        checked = new boolean[count];
        for (int i = 0; i < count; i++) {
            Group group = getItem(i);
            String id = group.getEasemobId();
            checked[i] = chosenIds.contains(id);
        }
        onSelectionChanged();
        notifyDataSetChanged();
    }

    public abstract void onSelectionChanged();

    @Override
    public void addAll(Collection<? extends Group> collection) {
        super.addAll(collection);
        // setSelected rebuilds the array at getCount() right after, marking new rows from the
        // existing chosenIds.
        checked = new boolean[collection.size()];
        setSelected((String[]) null);
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final GroupViewHolder holder = new GroupViewHolder();
        holder.checkBox = (CheckedTextView) view.findViewById(R.id.checkbox);
        final String id = getItem(position).getEasemobId();

        // Locked rows get a different check-mark drawable from selectable rows.
        if (lockedIds != null && lockedIds.contains(id)) {
            holder.checkBox.setCheckMarkDrawable(com.yodoo.fkb.brcc.android.R.drawable.dx_checkbox_false);
        } else {
            holder.checkBox.setCheckMarkDrawable(com.yodoo.fkb.brcc.android.R.drawable.checkbox_bg_selector);
        }

        view.setEnabled(lockedIds == null || !lockedIds.contains(id));
        // The checkbox itself is disabled, so taps reach only the row listener below, which
        // toggles it.
        holder.checkBox.setEnabled(false);
        if (lockedIds != null && lockedIds.contains(id)) {
            holder.checkBox.setChecked(true);
            // The array is forced as well, so a locked row counts as selected even if its id is
            // absent from chosenIds.
            checked[position] = true;
        } else {
            holder.checkBox.setChecked(checked[position]);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.toggle();
                boolean checked = holder.checkBox.isChecked();
                // Toggling a locked row is undone at once, so it stays checked.
                if (lockedIds != null && lockedIds.contains(id)) {
                    holder.checkBox.setChecked(true);
                    checked = true;
                }
                CheckableGroupAdapter.this.checked[position] = checked;

                // In single-select mode, chosenIds is emptied first and then holds only this id if
                // it was checked. Unchecking the only selection leaves nothing chosen.
                if (singleSelect) {
                    chosenIds.clear();
                    if (checked) {
                        for (int i = 0; i < CheckableGroupAdapter.this.checked.length; i++) {
                            if (i != position) {
                                CheckableGroupAdapter.this.checked[i] = false;
                            } else {
                                chosenIds.add(id);
                            }
                        }
                        notifyDataSetChanged();
                    }
                } else {
                    if (!checked) {
                        chosenIds.remove(id);
                    } else {
                        chosenIds.add(id);
                    }
                }
                // The array is rebuilt from chosenIds, which replaces the direct writes above and
                // notifies the subclass.
                setSelected(null);
            }
        });

        return view;
    }

    static class GroupViewHolder {
        CheckedTextView checkBox;
    }
}
