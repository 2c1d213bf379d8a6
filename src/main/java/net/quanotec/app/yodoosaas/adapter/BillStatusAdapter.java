/*
 * Shows a bill's approval chain, one ApprovalNode per row. Each row has the executor's avatar,
 * name and position, a status text, colour, icon and background, an amount limit, an approval
 * reason and, for pass-to nodes, who the bill was handed to. BillStatusManager maps each node's
 * conclusion code to a status. A not-arrived node is shown as approving when the node before it is
 * neither refused nor not arrived. An optional selection mode, set through setSelectionMode, adds
 * a checkbox to each row. Clicks update either the single selectedUser and selectedPosition pair
 * or the selectedIds list, then redraw, and the current user's own node can never be selected.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager.BillStatus;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * The raw ArrayAdapter holds ApprovalNode items, which getApprovalNode casts back.
 */
public class BillStatusAdapter extends ArrayAdapter {

	/**
	 * In single-select mode a row is checked only when both selectedUser's id and selectedPosition
	 * match it. A selectedPosition of -1 means no row is chosen.
	 */
	private User selectedUser;
	private int selectedPosition = -1;
	/**
	 * Stays null until setSelectionMode is first called with multiSelect true.
	 */
	private List<Integer> selectedIds;
	private boolean selectable;
	private boolean multiSelect;

	/**
	 * Routed through getApprovalNode, so an out-of-range position gives null instead of an
	 * exception.
	 */
	@Override
	public Object getItem(int position) {
		return getApprovalNode(position);
	}

	public BillStatusAdapter(Context context) {
		super(context, 1);
	}

	/**
	 * Returns null for positions such as -1 or getCount(). The look-back to the previous node and
	 * the look-ahead to the next node in getView depend on this.
	 */
	public ApprovalNode getApprovalNode(int position) {
		return position >= 0 && position < getCount() ? (ApprovalNode) super.getItem(position) : null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_bill_status, null);
			holder = new ViewHolder();
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
			holder.passToIcon = (ImageView) convertView.findViewById(R.id.iv_pass_to);
			holder.reasonLayout = convertView.findViewById(R.id.ll_reason);
			holder.contentLayout = convertView.findViewById(R.id.ll_content);
			holder.passToLayout = convertView.findViewById(R.id.ll_pass_to_info);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			holder.permissionText = (TextView) convertView.findViewById(R.id.tv_permission);
			holder.reasonText = (TextView) convertView.findViewById(R.id.tv_reason);
			holder.passToTimeText = (TextView) convertView.findViewById(R.id.tv_pass_to_time);
			holder.passToInfoText = (TextView) convertView.findViewById(R.id.tv_pass_to_info);
			holder.passToPositionText = (TextView) convertView.findViewById(R.id.tv_pass_to_position);
			holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// On the first row the top line is INVISIBLE, which hides it but keeps its space. On the
		// last row the bottom line is hidden the same way.
		if (position == 0) {
			holder.topLine.setVisibility(View.INVISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else if (position == getCount() - 1) {
			holder.topLine.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.INVISIBLE);
		} else {
			holder.topLine.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);
		}

		// A single row takes the position 0 branch, which shows the bottom line. This override
		// then removes that line completely.
		if (getCount() == 1) {
			holder.bottomLine.setVisibility(View.GONE);
		}

		ApprovalNode node = getApprovalNode(position);

		final int userId = node.getExecutorId();
		final User user;
		final UserManager userManager;
		{
			// The executor embedded in the node is preferred, and UserManager is asked by executor
			// id only when the node has none.
			User n = node.getExecutor();
			userManager = UserManager.getInstance(getContext());
			user = n == null ? userManager.getUserById(userId) : n;
		}

		int conclusion = node.getConclusion();
		final BillStatusManager statusManager = BillStatusManager.getInstance(getContext());

		// getContext() must be a BaseActivity here, or the cast throws ClassCastException.
		AvatarLoader.showUserAvatar((BaseActivity) getContext(), user, holder.avatarView);

		BillStatus status = statusManager.getBillStatus(conclusion);

		// Example: the previous node is SUBMITED and this one is NOT_ARRIVED, so this row is shown
		// as APPROVALING. The next NOT_ARRIVED node checks the previous node's stored conclusion,
		// which is still NOT_ARRIVED, so it stays unchanged. Only the first pending node after
		// progress is promoted. Reassigning conclusion makes every later lookup by code use the
		// approving value.
		if (status == BillStatus.NOT_ARRIVED && position != 0) {
			ApprovalNode an = getApprovalNode(position - 1);
			if (an != null) {
				BillStatus astatus = statusManager.getBillStatus(an.getConclusion());
				if (astatus != BillStatus.REFUSE && astatus != BillStatus.NOT_ARRIVED) {
					status = BillStatus.APPROVALING;
					conclusion = status.getValue();
				}
			}
		}

		holder.nameText.setText(user.getRemark());
		holder.positionText.setText(user.getPositionName());
		holder.passToPositionText.setText(user.getPositionName());
		holder.timeText.setText(CommonConfig.dateFormat.format(node.getUpdatedOn()));
		// Conclusion codes 0 and -1 hide the update time.
		holder.timeText.setVisibility(conclusion == 0 || conclusion == -1 ? View.GONE : View.VISIBLE);
		holder.statusText.setText(statusManager.getStatusText(conclusion));
		holder.statusText.setTextColor(statusManager.getStatusColor(conclusion));
		holder.permissionText
				.setText(getContext().getString(R.string.lable_limit_amount, CommonConfig.amountFormat.format(node.getAmountLimit())));
		String approval = node.getApproval();
		holder.reasonText.setText(getContext().getString(R.string.lable_reason_, approval));
		// The reason row needs a non-empty approval text and is never shown on a pass-to node.
		holder.reasonLayout.setVisibility(!TextUtils.isEmpty(approval) && status != BillStatus.PASS_TO ? View.VISIBLE : View.GONE);
		holder.statusIcon.setImageResource(statusManager.getStatusIcon(conclusion));
		holder.contentLayout.setBackgroundResource(statusManager.getStatusBackground(conclusion));

		if (status == BillStatus.PASS_TO) {
			holder.passToIcon.setVisibility(View.VISIBLE);
			holder.passToLayout.setVisibility(View.VISIBLE);

			// The node after this one holds the receiver of the hand-over. On the last row there
			// is no next node, so the lookup uses user id 0.
			ApprovalNode n = getApprovalNode(position + 1);
			User u = userManager.getUserById(n != null ? n.getExecutorId() : 0);

			String s1 = user.getRemark();
			String s2 = u.getRemark();
			holder.passToTimeText.setText(CommonConfig.dateFormat.format(node.getCreatedOn()));
			holder.passToInfoText.setText(getContext().getString(R.string.lable_some_one_pass_to_some_one, s1, s2));
		} else {
			holder.passToIcon.setVisibility(View.INVISIBLE);
			holder.passToLayout.setVisibility(View.GONE);
			// Both texts are cleared so a reused row does not show an earlier pass-to description.
			holder.passToTimeText.setText(null);
			holder.passToInfoText.setText(null);
		}

		// Example: a conclusion of 10 is neither 4 or less nor 14 or more, so the limit is hidden.
		// INVISIBLE keeps the row's layout the same either way.
		if (status != BillStatus.SUBMITED && (conclusion <= 4 || conclusion >= 14) && YodooApplication.getInstance().getUserType() != 1) {
			holder.permissionText.setVisibility(View.VISIBLE);
		} else {
			holder.permissionText.setVisibility(View.INVISIBLE);
		}

		if (status == BillStatus.SUBMITED) {
			holder.positionText.setVisibility(View.GONE);
			holder.passToPositionText.setVisibility(View.GONE);
		} else {
			holder.positionText.setVisibility(View.VISIBLE);
			holder.passToPositionText.setVisibility(View.GONE);
		}

		holder.passToIcon.setVisibility(View.INVISIBLE);
		
		final int currentUserId = userManager.getCurrentUser().getId();

		// The current user's own node gets a distinct check-mark drawable and is disabled, and the
		// click handler checks the same condition again.
		if (currentUserId == userId ) {
			holder.checkBox.setCheckMarkDrawable(R.drawable.dx_checkbox_false);
		} else {
			holder.checkBox.setCheckMarkDrawable(R.drawable.checkbox_bg_selector);
		}
		holder.checkBox.setEnabled(currentUserId != userId );
		holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);

		// Multi-select matches by user id alone, so every row with that executor is checked
		// together. Single-select also needs the position, so only the clicked row is checked.
		if (multiSelect) {
			holder.checkBox.setChecked(selectedIds != null && selectedIds.contains(userId));
		} else {
			holder.checkBox.setChecked(selectedUser != null && selectedUser.getId() == userId && position == selectedPosition);
		}

		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentUserId != userId ) {
					if (multiSelect) {
						if (selectedIds.contains(userId)) {
							// The cast to Integer selects List.remove(Object), which removes the
							// id by value. Without it, List.remove(int) would treat the id as an
							// index.
							selectedIds.remove((Integer) userId);
						} else {
							selectedIds.add(userId);
						}
					} else {
						selectedUser = user;
						selectedPosition = position;
					}

					// A full redraw updates the other rows too, so in single mode the previously
					// checked row loses its mark.
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	/**
	 * Turning selection off clears the single selection. Turning multi-select on creates
	 * selectedIds if needed and always empties it, which is what lets the click handler use the
	 * list without a null check, since multiSelect is only set here. Turning multi-select off
	 * leaves selectedIds untouched.
	 */
	public void setSelectionMode(boolean selectable, boolean multiSelect) {
		this.selectable = selectable;
		this.multiSelect = multiSelect;

		if (!selectable) {
			selectedUser = null;
			selectedPosition = -1;
		}

		if (multiSelect) {
			if (selectedIds == null) {
				selectedIds = new ArrayList<Integer>();
			}
			selectedIds.clear();
		}
		notifyDataSetChanged();
	}

	public boolean isSelectable() {
		return selectable;
	}

	public User getSelectedUser() {
		return selectedUser;
	}

	/**
	 * No redraw is triggered here, so callers need notifyDataSetChanged before the check marks
	 * reflect the new selection.
	 */
	public void setSelectedUser(User selectedUser, int pos) {
		this.selectedUser = selectedUser;
		this.selectedPosition = pos;
	}

	/**
	 * Returns the adapter's own list, which click handling keeps changing. It is null until
	 * multi-select has been enabled.
	 */
	public List<Integer> getSelectedIds() {
		return selectedIds;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	static class ViewHolder {
		View topLine;
		View bottomLine;
		ImageView passToIcon;
		ImageView statusIcon;
		View reasonLayout;
		View contentLayout;
		View passToLayout;
		ImageView avatarView;
		TextView nameText;
		TextView positionText;
		TextView passToPositionText;
		TextView timeText;
		TextView statusText;
		TextView permissionText;
		TextView passToInfoText;
		TextView passToTimeText;
		TextView reasonText;
		android.widget.CheckedTextView checkBox;
	}

}
