/*
 * Lets the user pick contacts from a list grouped by department, with locked ids that stay
 * checked, disabled ids whose rows never respond, and single- or multi-select mode. chosenIds
 * holds what the user or caller picked. checkedIds mirrors chosenIds for ids present in the list,
 * plus any locked ids seen while binding. The checked array records state per row position. Row
 * taps and department-header taps edit chosenIds and then call setSelected(null), which reconciles
 * checkedIds and the array, fires onSelectionChanged and redraws.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.support.design.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;

public abstract class CheckableUserAdapter extends ContactAdapter {

    private List<String> lockedIds; // 锁定的，不允许取消选择
    private List<String> chosenIds; // 初始化选择的
    public List<String> checkedIds; // 用户最终选择的
    private List<String> disabledIds; // 始终禁用的
    public boolean[] checked; // 记录每个人选中状态
    private List<String> departmentMemberIds = new ArrayList<String>();//某个部门下的成员
    private boolean singleSelect; // 单选模式

    public CheckableUserAdapter(BaseActivity activity, int itemLayoutId, List<String> lockedIds) {
        super(activity, itemLayoutId);
        this.lockedIds = lockedIds;
        checked = new boolean[]{};
        chosenIds = new ArrayList<String>();
        disabledIds = new ArrayList<String>();
        checkedIds = new ArrayList<String>();
    }

    /**
     * A non-null ids argument replaces chosenIds and empties checkedIds before the rebuild. A null
     * argument keeps both lists. The loop then adds or removes each listed id in checkedIds so it
     * matches chosenIds, without duplicating an id already there.
     */
    public void setSelected(String[] ids) {
        if (ids != null) {
            chosenIds.clear();
            chosenIds.addAll(Arrays.asList(ids));
            checkedIds.clear();
        }
        int count = getCount();
        // The array only grows here. A shorter list keeps the old, longer array, and addAll is
        // where it is reset to the new size.
        if (count > checked.length) {
            checked = new boolean[count];
        }
        for (int i = 0; i < count; i++) {
            User user = getItem(i);
            String id = user.getEasemobId();
            checked[i] = chosenIds.contains(id);
            if (chosenIds.contains(id)) {
                if(!checkedIds.contains(id)){
                    checkedIds.add(id);
                }
            } else {
                checkedIds.remove(id);
            }
        }
        onSelectionChanged();
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends User> collection) {
        super.addAll(collection);
        checked = new boolean[collection.size()];
        setSelected(null);
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller affect the selection directly.
     */
    public List<String> getChosenIds() {
        return chosenIds;
    }

    /**
     * When false in single-select mode, the header separator above the first row is hidden.
     */
    private boolean firstHeaderHidden;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final UserViewHolder holder = new UserViewHolder();
        holder.checkBox = (CheckedTextView) view.findViewById(R.id.checkbox);
        holder.lineBig = view.findViewById(com.yodoo.fkb.brcc.android.R.id.line_big);
        holder.lineHeader = view.findViewById(com.yodoo.fkb.brcc.android.R.id.line_header);
        holder.lineBig.setVisibility(View.VISIBLE);
        holder.headerText = (TextView) view.findViewById(com.yodoo.fkb.brcc.android.R.id.tv_header);

       User user =  getItem(position);
        String department =  user.getDepartment();
        String lastDepart = position == 0?null:getItem(position - 1).getDepartment();
        // The condition groups as (position != 0 and same or null department as the previous row)
        // or isHeaderHidden(). A separator therefore shows only where a new non-empty department
        // begins, unless headers are hidden or the single-select first-row rule below applies.
        if (position != 0 && (department == null
                || department.equals(lastDepart)) || isHeaderHidden()) {
            holder.lineBig.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(department)) {
            // 跳过空header
            holder.lineBig.setVisibility(View.GONE);
        } else if(singleSelect && !firstHeaderHidden && position == 0){
            holder.lineBig.setVisibility(View.GONE);
        } else {
            holder.lineBig.setVisibility(View.VISIBLE);
        }
        // The header line always matches the big separator's visibility.
        holder.lineHeader.setVisibility(holder.lineBig.getVisibility());

        final String id = user.getEasemobId();
        if (lockedIds != null && lockedIds.contains(id)) {
            holder.checkBox.setCheckMarkDrawable(com.yodoo.fkb.brcc.android.R.drawable.dx_checkbox_false);
        } else {
            holder.checkBox.setCheckMarkDrawable(com.yodoo.fkb.brcc.android.R.drawable.checkbox_bg_selector);
        }

        view.setEnabled(lockedIds == null || !lockedIds.contains(id));

        // Disabled ids turn the row off even when the id is not locked.
        if (disabledIds != null && disabledIds.contains(id)) {
            view.setEnabled(false);
        }

        holder.checkBox.setFocusable(false);
        holder.checkBox.setFocusableInTouchMode(false);
        holder.checkBox.setEnabled(false);
        // Locked rows are forced checked during binding; checkedIds keeps the id only once.
        if (lockedIds != null && lockedIds.contains(id)) {
            holder.checkBox.setChecked(true);
            checked[position] = true;
            if (!checkedIds.contains(id)) {
                checkedIds.add(id);
            }
        } else {
            holder.checkBox.setChecked(checkedIds.contains(id));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.toggle();
                boolean checked = holder.checkBox.isChecked();
                if (lockedIds != null && lockedIds.contains(id)) {
                    holder.checkBox.setChecked(true);
                    checked = true;
                }
                // checkedIds is updated immediately here, and setSelected(null) later reconciles
                // it with chosenIds.
                CheckableUserAdapter.this.checked[position] = checked;

                if (checked) {
                    checkedIds.add(id);
                } else {
                    checkedIds.remove(id);
                }

                // Single-select empties both lists and keeps only this id when it was checked.
                if (singleSelect) {
                    chosenIds.clear();
                    checkedIds.clear();
                    if (checked) {
                        for (int i = 0; i < CheckableUserAdapter.this.checked.length; i++) {
                            if (i != position) {
                                CheckableUserAdapter.this.checked[i] = false;
                            } else {
                                chosenIds.add(id);
                                checkedIds.add(id);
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
                setSelected(null);
            }
        });
        // In multi-select mode only, tapping a department header toggles the whole department. If
        // every member id is already chosen, all are removed; otherwise the missing ones are
        // added. For example, with members {u1, u2} and chosen {u1}, u2 is added. Members are
        // matched by the header's displayed text against each user's department, and any exception
        // is ignored.
        holder.headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (view instanceof TextView) {
                        departmentMemberIds.clear();
                        String department = ((TextView) view).getText().toString();
                        List<User> users = getUsers();
                        if (!singleSelect) {
                            for (User user : users) {
                                if (department.equals(user.getDepartment()))
                                    departmentMemberIds.add(user.getEasemobId());
                            }
                            if (containsAll(chosenIds, departmentMemberIds)) {
                                for (String popMember : departmentMemberIds) {
                                    chosenIds.remove(popMember);
                                }
                            } else {
                                for (String pushMember : departmentMemberIds) {
                                    if (!chosenIds.contains(pushMember))
                                        chosenIds.add(pushMember);
                                }
                            }
                            setSelected(null);
                        }

                    }
                } catch (Exception e) {
                    //No Operation
                }
            }
        });

        return view;
    }

    public void setFirstHeaderHidden(boolean firstHeaderHidden) {
        this.firstHeaderHidden = firstHeaderHidden;
        notifyDataSetChanged();
    }

    /**
     * A null argument leaves the list unchanged. No redraw happens here, so the change appears on
     * the next bind.
     */
    public void setDisabledIds(String[] ids) {
        if (ids != null) {
            disabledIds.clear();
            disabledIds.addAll(Arrays.asList(ids));
        }
    }

    /**
     * Returns true for an empty member list, so a header matching no users removes nothing and
     * changes nothing.
     */
    private boolean containsAll(List<String> chosenIds, List<String> departmentMembers) {
        for (String departmentMember : departmentMembers) {
            if (!chosenIds.contains(departmentMember))
                return false;
        }
        return true;
    }

    /**
     * Only the id lists are emptied. The per-row array is rebuilt the next time setSelected runs.
     */
    public void clearSelection() {
        checkedIds.clear();
        chosenIds.clear();
        onSelectionChanged();
        notifyDataSetChanged();
    }

    public abstract void onSelectionChanged();

    static class UserViewHolder {
        CheckedTextView checkBox;
        TextView headerText;
        View lineBig, lineHeader;
    }
}
