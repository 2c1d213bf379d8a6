/*
 * Binds bill summaries to approval-list rows and tracks which bills the user has ticked. getView
 * fills recycled rows through ApprovalViewHolder and looks up the category name and the creator's
 * avatar. It then switches on the bill type to pick the icon and the one or two label/value pairs
 * shown. Ticking a row's check box adds or removes the bill's uuid and type in two parallel lists,
 * which callers read and clear through the accessors. setCheckStatus and setCheckable decide
 * whether the check box or the item3 layout is visible, and a tap on the trip expense view is
 * passed to the registered OnBillClickListener.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.AdvancesAmountData;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.FormatCostBudget;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

public class BillListAdapter extends ArrayAdapter<BusinessBillList> {
    private Context context;
    /**
     * Check boxes and the item3 layout can appear only when this is 0; any other value hides both.
     */
    public int checkStatus;
    /**
     * Applies only when checkStatus is 0: true shows the check box and false shows the item3
     * layout instead.
     */
    public boolean checkable;

    /**
     * Uuids of ticked bills in the order they were ticked; checkedTypes gets the matching type as
     * a string on each tick and loses one on each untick, so the two grow and shrink together.
     */
    private List<String> checkedUuids = new ArrayList<String>();
    private List<String> checkedTypes = new ArrayList<String>();
    public OnBillClickListener listener;

    public BillListAdapter(BaseActivity context) {
        super(context, LinearLayout.VERTICAL);
        this.context = context;
    }

    static class ApprovalViewHolder {
        TextView typeCreateName, date, name1, value1, otaskType, name2, value2, remark, tripExpense;
        CheckedTextView checkBox;
        LinearLayout nameLayout1, nameLayout2, item3Layout;
        ImageView typeIcon, createIcon;
        View lineTop, lineBottom;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApprovalViewHolder holder;
        // View lookups are done and cached only for a new row. A recycled row reuses the holder
        // stored in its tag, so every field set below has to be reset on each call.
        if (null == convertView) {
            convertView = View.inflate(getContext(),
                    R.layout.adapter_approval_item, null);
            holder = new ApprovalViewHolder();
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type_icon);
            holder.typeCreateName = (TextView) convertView.findViewById(R.id.tv_type_create_name);
            holder.date = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_date);
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.cbox_adapter_approval_item);
            holder.createIcon = (ImageView) convertView.findViewById(R.id.iv_create_icon);
            holder.nameLayout1 = (LinearLayout) convertView.findViewById(R.id.lay_adapter_approval_item_name1);
            holder.name1 = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_name1);
            holder.value1 = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_value1);
            holder.otaskType = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_otask_type);
            holder.nameLayout2 = (LinearLayout) convertView.findViewById(R.id.lay_adapter_approval_item_name2);
            holder.name2 = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_name2);
            holder.value2 = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_value2);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_remark);
            holder.item3Layout = (LinearLayout) convertView.findViewById(R.id.lay_item3);
            holder.tripExpense = (TextView) convertView.findViewById(R.id.tv_business_trip_expense);
            convertView.setTag(holder);
        } else {
            holder = (ApprovalViewHolder) convertView.getTag();
        }
        // Dividers: the first row has no top line and only the last row shows a bottom line, so
        // with 3 rows only position 2 shows lineBottom.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLast = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);
        final BusinessBillList item = getItem(position);
        final int type = item.getType();
        final String uuid = item.getUuid();
        // Falls back to the type name carried by the bill when the category manager has no entry
        // for this type.
        BillCate cate = BillCateManager.getInstance(getContext()).findCate(type);
        String cateName = cate != null ? cate.getName() : item.getTypeName();

        String updateTime;
        // updateOn is read as epoch milliseconds and formatted with the shared minuteFormat.
        Date updateOn = new Date(item.getUpdateOn());
        updateTime = CommonConfig.minuteFormat.format(updateOn);
        holder.date.setText(updateTime);
        UserManager instance = UserManager.getInstance(getContext());
        User user = instance.getUserById(item.getCreateBy());
        AvatarLoader.showUserAvatar((BaseActivity) getContext(), user, holder.createIcon);

        // 审批理由
        holder.remark.setText(item.getRemark());
        // 是否可选的状态
        holder.checkBox.setVisibility(checkStatus == 0 && checkable ? View.VISIBLE : View.INVISIBLE);
        // The check box uses INVISIBLE and keeps its space, while item3Layout uses GONE and
        // collapses when hidden.
        holder.item3Layout.setVisibility(checkStatus == 0 && !checkable ? View.VISIBLE : View.GONE);
        // 根据type不同的单据 设置不同的值
        holder.typeCreateName.setText(context.getString(R.string.value_type_create_name, cateName, item.getProposer()));
        // All three summaries are built for every row, although each type case shows at most two;
        // a null list gives null text.
        String costCodes = formatCostBudgets(item.getFormatCostBudget());
        String advances = formatCashAdvances(item.getCashAdvance());
        String bxAmount = formatAdvancesAmounts(item.getAmountDatas());
        // Each case sets the typeIcon, nameLayout2 and otaskType visibility explicitly because the
        // row may be recycled from another type. Types outside these cases leave those views
        // unchanged.
        switch (type) {
            case 0:
                holder.typeIcon.setImageResource(R.drawable.z0type);
                holder.nameLayout2.setVisibility(View.VISIBLE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_budget));
                holder.name2.setText(context.getString(R.string.lable_item_name_yuzhi));
                holder.value1.setText(costCodes);
                holder.value2.setText(advances);
                break;
            case 1:
                holder.typeIcon.setImageResource(R.drawable.z1type);
                holder.nameLayout2.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_yuzhi));
                holder.value1.setText(advances);
                break;
            case 3:
                holder.typeIcon.setImageResource(R.drawable.z3type);
                holder.nameLayout2.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_bxamount));
                holder.value1.setText(bxAmount);
                break;
            case 4:
                holder.typeIcon.setImageResource(R.drawable.z4type);
                holder.nameLayout2.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_bxamount));
                holder.value1.setText(bxAmount);
                break;
            case 5:
                holder.typeIcon.setImageResource(R.drawable.z5type);
                holder.nameLayout2.setVisibility(View.VISIBLE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_budget));
                holder.name2.setText(context.getString(R.string.lable_item_name_yuzhi));
                holder.value1.setText(costCodes);
                holder.value2.setText(advances);
                break;
            case 6:
                holder.typeIcon.setImageResource(R.drawable.z6type);
                holder.nameLayout2.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.VISIBLE);
                holder.name1.setText(context.getString(R.string.lable_leave_longtime));
                // Type 6 shows getTimeSpanM as value1 and the getLeveaType text in the otaskType
                // view.
                holder.value1.setText(item.getTimeSpanM());
                holder.otaskType.setText(item.getLeveaType());
                break;
            case 7:
                holder.typeIcon.setImageResource(R.drawable.z7type);
                holder.nameLayout2.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.VISIBLE);
                holder.name1.setText(context.getString(R.string.lable_item_name_ottime));
                holder.value1.setText(item.getTimeSpanM());
                // Passing null clears the text, so the holiday label appears only when
                // isIfLegalHoliday is true.
                holder.otaskType.setText(item.isIfLegalHoliday() ? context.getString(R.string.lable_holiday) : null);
                break;
            default:
                break;
        }
        // The tick is read from checkedUuids rather than kept in the view, so a recycled row shows
        // the state of its current bill.
        holder.checkBox.setChecked(checkedUuids != null && checkedUuids.contains(uuid));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Membership is toggled by uuid. List.remove(Object) drops the first equal type
                // string, so checkedTypes keeps the same types as the ticked bills but not always
                // in the same order. For example, ticking A(3), B(0), C(3) and then unticking C
                // leaves uuids [A,B] and types [0,3].
                if (checkedUuids.contains(uuid)) {
                    checkedUuids.remove(uuid);
                    checkedTypes.remove(String.valueOf(type));
                } else {
                    checkedUuids.add(uuid);
                    checkedTypes.add(String.valueOf(type));
                }
                // Redraws every row so each check box re-binds from checkedUuids.
                notifyDataSetChanged();
            }
        });
        holder.tripExpense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The bill was captured when the row was bound, but the listener field is read
                    // at tap time, so the listener can be set after rows are shown.
                    listener.onBillClick(item);
                }
            }
        });
        return convertView;
    }

    public void setCheckStatus(int status) {
        this.checkStatus = status;
    }

    public void setCheckable(boolean check) {
        this.checkable = check;
    }

    /**
     * Returns the adapter's own list, so a caller's changes alter which rows show as ticked.
     */
    public List<String> getCheckedUuids() {
        return checkedUuids;
    }

    /**
     * Clears only the uuids and does not redraw; call clearCheckedTypes as well to keep the two
     * lists in step.
     */
    public void clearCheckedUuids() {
        checkedUuids.clear();
    }

    public List<String> getCheckedTypes() {
        return checkedTypes;
    }

    public void clearCheckedTypes() {
        checkedTypes.clear();
    }

    /**
     * This listener is invoked only from the trip expense view's click handler in getView.
     */
    public void setOnItemClickListener(OnBillClickListener listener) {
        this.listener = listener;
    }

    public interface OnBillClickListener {
        void onBillClick(BusinessBillList item);
    }

    /**
     * Joins entries as "code amount" separated by commas, with the amount appended in its default
     * string form: two budgets with codes A and B give "A x,B y". A null list gives null and an
     * empty list gives an empty string.
     */
    private String formatCostBudgets(List<FormatCostBudget> costBudgets) {
        if (costBudgets == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < costBudgets.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            FormatCostBudget costBudget = costBudgets.get(i);
            sb.append(costBudget.getCode());
            sb.append(" ");
            sb.append(costBudget.getAmount());
        }
        return sb.toString();
    }

    /**
     * Same join as formatCostBudgets, but with the currency first and the amount passed through
     * CommonConfig.amountFormat.
     */
    private String formatCashAdvances(List<CashAdvance> cashAdvances) {
        if (cashAdvances == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cashAdvances.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            CashAdvance cashAdvance = cashAdvances.get(i);
            sb.append(cashAdvance.getCurrency());
            sb.append(" ");
            sb.append(CommonConfig.amountFormat.format(cashAdvance.getAmount()));
        }
        return sb.toString();
    }

    /**
     * Same join again, with the code first and the amount formatted by amountFormat; the type 3
     * and 4 rows show this text.
     */
    private String formatAdvancesAmounts(List<AdvancesAmountData> cashAdvances) {
        if (cashAdvances == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cashAdvances.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            AdvancesAmountData cashAdvance = cashAdvances.get(i);
            sb.append(cashAdvance.getCode());
            sb.append(" ");
            sb.append(CommonConfig.amountFormat.format(cashAdvance.getAmount()));
        }
        return sb.toString();
    }
}
