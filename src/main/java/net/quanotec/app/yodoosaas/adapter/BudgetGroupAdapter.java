/*
 * Feeds an expandable list in which each group row is a cost budget showing its code and formatted
 * amount. Each child row is one of that budget's budget types, showing its name and amount.
 * setBudgets replaces the backing list and refreshes the view. Child lookups go through the
 * group's own budget type list and treat a null list as zero children. Views are inflated anew on
 * every call, and ids are plain positions.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.BudgetType;
import net.quanotec.app.yodoosaas.entity.FormatCostBudget;

public class BudgetGroupAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity;
    private List<FormatCostBudget> budgets;

    public BudgetGroupAdapter(BaseActivity activity) {
        this.activity = activity;
        budgets = new ArrayList<FormatCostBudget>();
    }

    /**
     * Copies the collection into the adapter's own list, so later changes to the caller's
     * collection are not seen; null just empties the list.
     */
    public void setBudgets(Collection<FormatCostBudget> categories) {
        budgets.clear();
        if (categories != null) {
            budgets.addAll(categories);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return budgets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<BudgetType> budgetTypes = getBudget(groupPosition).getBudgetTypes();
        // A budget without a budget type list reports 0 children, so expanding it shows nothing.
        return budgetTypes == null ? 0 : budgetTypes.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getBudget(groupPosition);
    }

    public FormatCostBudget getBudget(int groupPosition) {
        return budgets.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getBudgetType(groupPosition, childPosition);
    }

    public BudgetType getBudgetType(int groupPosition, int childPosition) {
        List<BudgetType> budgetTypes = getBudget(groupPosition).getBudgetTypes();
        // Returns null instead of throwing when the list is absent; the list only asks for
        // children below getChildrenCount, which is 0 in that case.
        return budgetTypes == null ? null : budgetTypes.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so an id refers to a different budget once setBudgets reorders the
        // list.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View fView = View.inflate(activity, R.layout.item_travel_expense_group,
                null);
        ((ImageView) fView.findViewById(R.id.iv_arrow)).setSelected(isExpanded);
        TextView name = (TextView) fView.findViewById(R.id.tv_name);
        TextView cnyAmount = (TextView) fView.findViewById(R.id.tv_cny_amount);
        FormatCostBudget budget = getBudget(groupPosition);
        name.setText(budget.getCode());
        // Group rows format the amount with amountFormat, and child rows below do the same.
        cnyAmount.setText(CommonConfig.amountFormat.format(budget.getAmount()));
        return fView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View fView = View.inflate(activity, R.layout.item_budget, null);
        TextView name = (TextView) fView.findViewById(R.id.tv_name);
        TextView amount = (TextView) fView.findViewById(R.id.tv_amount);
        BudgetType budgetType = getBudgetType(groupPosition, childPosition);
        name.setText(budgetType.getCostBudgetName());
        amount.setText(CommonConfig.amountFormat.format(budgetType.getAmount()));
        return fView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
