/*
 * Extends the contact list adapter with per-user check marks and collapsible department sections.
 * Checked users are tracked by easemobId in checkedIds, a public list shared by row clicks,
 * addCheckedIds, clearSelection and getCheckedIds callers. Each selection change made here ends in
 * refreshSelection, which calls the subclass hook onSelectionChanged and then redraws. Department
 * expansion is kept separately in expandedDepartments; a click on a row's department header
 * switches it, and getView reads it back on each redraw.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.support.design.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;

public abstract class UserSelectAdapter extends ContactAdapter {

    private List<String> departments = new ArrayList<String>();
    /**
     * Ids from User.getEasemobId for checked users; getView reads this list to set each check
     * mark.
     */
    public List<String> checkedIds = new ArrayList<String>();

    /**
     * Department names whose sections are open; addAll does not clear it, so open sections stay
     * open after new rows are added.
     */
    private List<String> expandedDepartments = new ArrayList<String>();
    private Context context;

    public UserSelectAdapter(BaseActivity context, int selectMultiMode) {
        super(context, selectMultiMode);
        this.context = context;
    }

    /**
     * Runs the subclass hook first, so it has already seen the current checkedIds when the rows
     * are asked to rebuild.
     */
    public void refreshSelection(String[] checkedIds) {
        onSelectionChanged();
        notifyDataSetChanged();
    }

    public abstract void onSelectionChanged();

    @Override
    public void addAll(Collection<? extends User> objects) {
        super.addAll(objects);
        refreshSelection(null);

    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The row comes from ContactAdapter's getView; its child views are looked up again on
        // every call because the holder is never stored as the row's tag.
        final View item = super.getView(position, convertView, parent);
        final UserItemViewHolder holder = new UserItemViewHolder();

        holder.checkbox = (CheckedTextView) item.findViewById(R.id.checkbox);

        holder.lineBig = (View) item.findViewById(com.yodoo.fkb.brcc.android.R.id.line_big);
        holder.lineHeader = (View) item.findViewById(com.yodoo.fkb.brcc.android.R.id.line_header);
        holder.lineTop = (View) item.findViewById(com.yodoo.fkb.brcc.android.R.id.line_top);
        holder.line = (View) item.findViewById(com.yodoo.fkb.brcc.android.R.id.line);
        holder.tvHeader = (TextView) item.findViewById(com.yodoo.fkb.brcc.android.R.id.tv_header);
        holder.relaDepartment = (RelativeLayout) item.findViewById(com.yodoo.fkb.brcc.android.R.id.rela_department);
        holder.tvDepartmentRight = (TextView) item.findViewById(com.yodoo.fkb.brcc.android.R.id.tv_department_right);
        holder.layDepartmentAll = (LinearLayout) item.findViewById(com.yodoo.fkb.brcc.android.R.id.lay_department_all);

        final User user = getItem(position);
        final String department = user.getDepartment();
        if (position != 0) {
            getItem(position - 1).getDepartment();
        }
        // close is true when the department is not in expandedDepartments. Sections
        // start collapsed and are expanded by being added to that list.
        boolean close = !expandedDepartments.contains(department);
        holder.lineBig.setVisibility(View.GONE);
        holder.lineTop.setVisibility(View.GONE);
        // The divider above a header copies whatever visibility relaDepartment already has on this
        // row, and is always hidden for the first row.
        holder.lineHeader.setVisibility(position == 0 ? View.GONE
                : holder.relaDepartment.getVisibility());
        // Collapsed sections hide the divider; open ones keep the visibility it already had.
        holder.line.setVisibility(close ? View.GONE
                : holder.line.getVisibility());
        holder.layDepartmentAll.setVisibility(close ? View.GONE : View.VISIBLE);
        holder.tvDepartmentRight
                .setText(close ? context
                        .getString(com.yodoo.fkb.brcc.android.R.string.lable_all_user) : context
                        .getString(com.yodoo.fkb.brcc.android.R.string.lable_pack_up));
        final String easemobId = user.getEasemobId();

        // The checkbox is disabled and unfocusable so it takes no touches of its own; only the
        // row's click listener below changes it, keeping it in step with checkedIds.
        holder.checkbox
                .setCheckMarkDrawable(com.yodoo.fkb.brcc.android.R.drawable.checkbox_bg_selector);
        holder.checkbox.setFocusable(false);
        holder.checkbox.setFocusableInTouchMode(false);
        holder.checkbox.setEnabled(false);
        // Set from checkedIds on every bind so a recycled row never shows the previous user's
        // mark.
        holder.checkbox.setChecked(checkedIds.contains(easemobId));

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggling first and then reading isChecked decides the list change: a newly
                // checked id is added, a newly unchecked one removed. For id "u1" absent from
                // checkedIds, the toggle checks the box and "u1" is appended.
                holder.checkbox.toggle();
                if (holder.checkbox.isChecked())
                    checkedIds.add(easemobId);
                else if (checkedIds.contains(easemobId))
                    checkedIds.remove(easemobId);
                refreshSelection(null);
            }
        });
        holder.relaDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a department header switches that department's membership in
                // expandedDepartments, then redraws every row.
                try {
                    if (v instanceof RelativeLayout) {
                        if (expandedDepartments.contains(department)) {
                            expandedDepartments.remove(department);
                        } else {
                            expandedDepartments.add(department);
                        }
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }

            }
        });
        return item;
    }

    /**
     * Appends the ids without clearing or checking for repeats, and neither calls the hook nor
     * redraws; a null array is ignored.
     */
    public void addCheckedIds(String[] checkedIds) {
        if (checkedIds == null)
            return;
        this.checkedIds.addAll(Arrays.asList(checkedIds));
    }

    /**
     * Returns the adapter's own list, so changes the caller makes show up in the next redraw.
     */
    public List<String> getCheckedIds() {
        return checkedIds;
    }

    public void clearSelection() {
        checkedIds.clear();
        refreshSelection(null);
    }

    static class UserItemViewHolder {
        CheckedTextView checkbox;
        public View line;
        View lineBig;
        View lineHeader;
        View lineTop;
        TextView tvHeader;
        RelativeLayout relaDepartment;
        TextView tvDepartmentRight;
        LinearLayout layDepartmentAll;

    }
}
