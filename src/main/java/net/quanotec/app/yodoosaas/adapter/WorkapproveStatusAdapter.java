/*
 * Renders an approval chain as a vertical timeline, one ApprovalNode per row. For each node it
 * resolves the executing user, asks BillStatusManager for the status's text, colour, icon and
 * background, and shows the amount limit, reason and, for a pass-on node, a line naming the next
 * node's executor. A node not yet reached is shown as being approved when the node before it was
 * neither refused nor still unreached. Avatar loading casts the adapter's context to BaseActivity,
 * so it must be built with one.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager.BillStatus;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

public class WorkapproveStatusAdapter extends ArrayAdapter {
    @Override
    public Object getItem(int arg0) {
        // Routes through getNode, so an out-of-range position yields null instead of an exception.
        return getNode(arg0);
    }

    public WorkapproveStatusAdapter(Context context) {
        super(context, 1);
    }

    public ApprovalNode getNode(int position) {
        if (position < 0 || position >= getCount())
            return null;
        return (ApprovalNode) super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApproveStatusViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_workapprove_status, null);
            holder = new ApproveStatusViewHolder();
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.statusIcon = (ImageView) convertView
                    .findViewById(R.id.iv_status);
            holder.passToIcon = (ImageView) convertView
                    .findViewById(R.id.iv_pass_to);
            holder.reasonLayout = convertView.findViewById(R.id.ll_reason);
            holder.contentLayout = convertView.findViewById(R.id.ll_content);
            holder.passToLayout = convertView
                    .findViewById(R.id.ll_pass_to_info);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.position = (TextView) convertView
                    .findViewById(R.id.tv_position);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.permission = (TextView) convertView
                    .findViewById(R.id.tv_permission);
            holder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.passToTime = (TextView) convertView
                    .findViewById(R.id.tv_pass_to_time);
            holder.passToInfo = (TextView) convertView
                    .findViewById(R.id.tv_pass_to_info);
            holder.passToPosition = (TextView) convertView
                    .findViewById(R.id.tv_pass_to_position);
            convertView.setTag(holder);
        } else {
            holder = (ApproveStatusViewHolder) convertView.getTag();
        }
        // The first row hides its upper connector and the last its lower one with INVISIBLE,
        // keeping their space. For a count of one, position 0 takes the first branch, then the
        // check below turns lineBottom GONE.
        if (position == 0) {
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.INVISIBLE);
        } else {
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
        }
        if(getCount()==1){
            holder.lineBottom.setVisibility(View.GONE);
        }
        ApprovalNode node = getNode(position);
        int userId = node.getExecutorId();
        User user = node.getExecutor();
        UserManager um = UserManager.getInstance(getContext());
        // The node's embedded executor is preferred; only when it is absent is the user looked up
        // by executorId. Later lines read user directly, so one of the two must resolve.
        if (user == null)
            user = um.getUserById(userId);
        int statusvalue = node.getConclusion();
        BillStatusManager sm = BillStatusManager.getInstance(getContext());
        // 设置头像
        AvatarLoader.showUserAvatar(((BaseActivity) getContext()), user, holder.avatar);

        BillStatus statusObject = sm.getBillStatus(statusvalue);
        // Example: if node 1 is unreached and node 0 has any status other than REFUSE or
        // NOT_ARRIVED, node 1 is displayed as APPROVALING. statusvalue is replaced too, so the
        // time, text, colour, icon and background all follow the promoted status. The first row is
        // never promoted.
        if (statusObject == BillStatus.NOT_ARRIVED && position != 0) {
            ApprovalNode prevNode = getNode(position - 1);
            if (prevNode != null) {
                BillStatus prevStatus = sm.getBillStatus(prevNode
                        .getConclusion());
                if (prevStatus != BillStatus.REFUSE
                        && prevStatus != BillStatus.NOT_ARRIVED) {
                    statusObject = BillStatus.APPROVALING;
                    statusvalue = statusObject.getValue();
                }
            }
        }
        // 名字
        holder.name.setText(user.getRemark());
        holder.position.setText(user.getPositionName());
        holder.passToPosition.setText(user.getPositionName());
        holder.time.setText(CommonConfig.minuteFormat.format(node
                .getUpdatedOn()));
        // Status values 0 and -1 hide the time; the check uses statusvalue after any promotion
        // above.
        holder.time.setVisibility(statusvalue == 0
                || statusvalue == -1 ? View.GONE
                : View.VISIBLE);

        holder.status.setText(sm.getStatusText(statusvalue));
        holder.status
                .setTextColor(sm.getStatusColor(statusvalue));

        holder.permission.setText(getContext().getString(
                R.string.lable_limit_amount,
                CommonConfig.amountFormat.format(node.getAmountLimit()))); // 审批权限
        String reason = node.getApproval();
        holder.reason.setText(getContext().getString(R.string.lable_reason_,
                reason));
        // The reason text is always filled, but its layout shows only for a non-empty reason on a
        // node that is not PASS_TO.
        holder.reasonLayout.setVisibility(!TextUtils.isEmpty(reason)
                && (statusObject != BillStatus.PASS_TO) ? View.VISIBLE
                : View.GONE);
        holder.statusIcon.setImageResource(sm.getStatusIcon(statusvalue));
        holder.contentLayout.setBackgroundResource(sm.getStatusBackground(statusvalue));
        if (statusObject == BillStatus.PASS_TO) {
            holder.passToIcon.setVisibility(View.VISIBLE);
            holder.passToLayout.setVisibility(View.VISIBLE);
            // On the last row getNode returns null and the id falls back to 0, which is still
            // passed to getUserById; nextUser is read directly below, so the lookup must return a
            // user.
            ApprovalNode nextNode = getNode(position + 1);
            int nextUserId = (nextNode != null ? nextNode.getExecutorId() : 0);
            User nextUser = um.getUserById(nextUserId);

            String name = user.getRemark();
            String nextName = nextUser.getRemark();

            // The pass-on time uses the node's creation time, while the main time field uses its
            // update time.
            holder.passToTime.setText(CommonConfig.minuteFormat.format(node
                    .getCreatedOn()));
            holder.passToInfo
                    .setText(getContext().getString(
                            R.string.lable_some_one_pass_to_some_one, name,
                            nextName));

        } else {
            holder.passToIcon.setVisibility(View.INVISIBLE);
            holder.passToLayout.setVisibility(View.GONE);
            // Clearing the texts keeps a recycled row from showing a previous node's pass-on
            // details.
            holder.passToTime.setText(null);
            holder.passToInfo.setText(null);
        }
        // passToPosition is hidden in both branches; only holder.position depends on whether the
        // node is SUBMITED.
        if (statusObject == BillStatus.SUBMITED) {
            holder.position.setVisibility(View.GONE);
            holder.passToPosition.setVisibility(View.GONE);
        } else {
            holder.position.setVisibility(View.VISIBLE);
            holder.passToPosition.setVisibility(View.GONE);
        }
        // This runs last, so the pass-on icon ends invisible on every row whatever the branch
        // above set.
        holder.passToIcon.setVisibility(View.INVISIBLE);

        return convertView;
    }

    static class ApproveStatusViewHolder {
        View lineTop;
        View lineBottom;
        ImageView statusIcon;
        View contentLayout;

        ImageView avatar;
        TextView name;
        TextView position;
        TextView time;
        TextView status;
        TextView permission;

        View reasonLayout;
        TextView reason;

        ImageView passToIcon;
        View passToLayout;
        TextView passToTime;
        TextView passToInfo;
        TextView passToPosition;
    }
}
