/*
 * Shows colleagues' sign records in an expandable list. Each group is one colleague's summary row
 * with avatar, name, latest time and address, and its children are that colleague's individual
 * entries from getSignList(). setData and clear replace or empty the backing list and then notify
 * the list. getGroupView and getChildView recycle rows through holder objects kept in each row's
 * tag. Photo thumbnails load through the shared ImageLoader and open SignPictureActivity when
 * tapped.
 */
package net.quanotec.app.yodoosaas.sign.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.activity.SignPictureActivity;
import net.quanotec.app.yodoosaas.entity.UserMySignData;
import net.quanotec.app.yodoosaas.sign.SignConstants;
import net.quanotec.app.yodoosaas.sign.SignUtils;

/**
 * 同事签到记录，可扩展列表
 * 
 */
public class ColleagueExAdapter extends BaseExpandableListAdapter {
	/**
	 * The context must be an Activity for the inflater cast below and an QuanotecBaseActivity for the
	 * avatar options built in getGroupView.
	 */
	private LayoutInflater inflater;
	/**
	 * Backing list shared with the caller: setData keeps the reference, so clear() also empties
	 * the caller's list. It stays null until setData, and getGroupCount then reports 0.
	 */
	private List<UserMySignData> dataList;
	/**
	 * Holds the flag passed to the most recent getChildView call.
	 */
	private boolean isLastChild;
	private Context context;
	/**
	 * Corner radius in pixels and placeholder drawable, passed to the activity's
	 * buildDisplayOptions for group avatars.
	 */
	private int avatarRadius;
	private int avatarPlaceholder;
	/**
	 * Options for the sign photos; only disc caching is enabled.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * One LayoutParams object, shared by every thumbnail that getChildView adds.
	 */
	private LinearLayout.LayoutParams itemLayoutParams;

	public ColleagueExAdapter(Context context) {
		inflater = ((Activity) context).getLayoutInflater();
		this.context = context;
		avatarRadius = context.getResources().getDimensionPixelSize(R.dimen.new_avatar_radius);
		avatarPlaceholder = R.drawable.shape_work_avatar;
		displayOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		// Thumbnails are square, with side (display height + 100) / 14 pixels. A 1920-pixel-high
		// display gives 2020 / 14 = 144 pixels.
		int height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() + 100;
		itemLayoutParams = new LinearLayout.LayoutParams(height / 14, height / 14);
	}

	public void setData(List<UserMySignData> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public void clear() {
		if (dataList != null)
			dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads straight from the group's sign list with no null check, so only positions counted
		// by getChildrenCount are valid.
		return dataList.get(groupPosition).getSignList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and shift when the data changes; hasStableIds returns false to
		// match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder;
		this.isLastChild = isLastChild;
		// A recycled row already carries its holder in its tag, so only a new row needs inflating
		// and view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_colleague_signs, parent, false);
			holder = new ChildViewHolder();
			holder.signLabel = (TextView) convertView.findViewById(R.id.tv_sign_colleagues_sign);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_sign_colleagues_address);
			holder.picContainer = (LinearLayout) convertView.findViewById(R.id.ll_sign_colleagues_iv);
			holder.remarkText = (TextView) convertView.findViewById(R.id.tv_sign_colleagues_beizhu);
			holder.remarkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sign_colleagues_beizhu);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_colleague_time);
			holder.extraText = (TextView) convertView.findViewById(R.id.tv_colleagues_extra);
			holder.locationIcon = (ImageView) convertView.findViewById(R.id.iv_coordinate);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		UserMySignData data = dataList.get(groupPosition).getSignList().get(childPosition);
		// State 0 marks the entry abnormal and selects the abnormal location icon; any other value
		// selects the normal icon.
		if (data.getState() == 0) {
			holder.locationIcon.setImageResource(R.drawable.sign_abnormal);
		} else {
			holder.locationIcon.setImageResource(R.drawable.sign_normal);
		}
		// Leaving early or arriving late shows a label. Otherwise the label is hidden, so a
		// recycled row does not keep an old one.
		if (data.getSignAbnormalState() == SignConstants.LEAVE_EARLY_STATE) {
			holder.extraText.setText(R.string.leave_early);
			holder.extraText.setVisibility(View.VISIBLE);
		} else if (data.getSignAbnormalState() == SignConstants.BE_LATE_STATE) {
			holder.extraText.setText(R.string.be_late);
			holder.extraText.setVisibility(View.VISIBLE);
		} else {
			holder.extraText.setVisibility(View.GONE);
		}
		// Sign-in and sign-out share the card background, while field signs get the outside
		// background.
		if (data.getType() == SignConstants.SIGN_IN_TYPE) {

			holder.signLabel.setText(R.string.sign_in);
			holder.signLabel.setBackgroundResource(R.drawable.shape_item_sign_card);

		} else if (data.getType() == SignConstants.SIGN_OUT_TYPE) {

			holder.signLabel.setText(R.string.sign_out);
			holder.signLabel.setBackgroundResource(R.drawable.shape_item_sign_card);

		} else if (data.getType() == SignConstants.OUT_SIDE_TYPE) {

			holder.signLabel.setText(R.string.out_side);
			holder.signLabel.setBackgroundResource(R.drawable.shape_item_sign_outside);
		}

		holder.addressText.setText(dataList.get(groupPosition).getSignList().get(childPosition).getAddress());
		holder.timeText.setText(data.getTime());

		// TextUtils.isEmpty treats null and "" alike, so either one hides the remark block.
		if (TextUtils.isEmpty(data.getRemark())) {
			holder.remarkLayout.setVisibility(View.GONE);
		} else {
			holder.remarkLayout.setVisibility(View.VISIBLE);
			holder.remarkText.setText(data.getRemark());
		}

		// Thumbnails are rebuilt on each bind. The container is cleared first because a recycled
		// row still holds the previous entry's images.
		if (data.getPicList() != null && data.getPicList().size() > 0) {
			holder.picContainer.setVisibility(View.VISIBLE);
			holder.picContainer.removeAllViews();
			for (int i = 0; i < data.getPicList().size(); i++) {
				ImageView imgView;
				// Both branches build the same kind of view. From the second image on, a 5 dp left
				// margin is set on the shared LayoutParams, and every thumbnail holding that
				// object uses it.
				if (i == 0) {
					imgView = new ImageView(context);
					imgView.setScaleType(ScaleType.CENTER_INSIDE);
					ImageLoader.getInstance().displayImage(
							SignUtils.filterHttpUrl(data.getPicList().get(i).getUrl()), imgView, displayOptions);
					holder.picContainer.addView(imgView, itemLayoutParams);
				} else {
					itemLayoutParams.leftMargin = SignUtils.dpToPx(context, 5.0F);
					imgView = new ImageView(context);
					imgView.setScaleType(ScaleType.CENTER_INSIDE);
					ImageLoader.getInstance().displayImage(
							SignUtils.filterHttpUrl(data.getPicList().get(i).getUrl()), imgView, displayOptions);
					holder.picContainer.addView(imgView, itemLayoutParams);
				}
				// The tag keeps the raw URL rather than the filtered one used for display, and the
				// click handler forwards it as the "img" extra.
				imgView.setTag(data.getPicList().get(i).getUrl());
				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, SignPictureActivity.class);
						intent.putExtra("img", view.getTag().toString());
						context.startActivity(intent);
					}
				});
			}
		} else {
			holder.picContainer.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null sign list counts as zero children, so that group expands to nothing.
		return dataList.get(groupPosition).getSignList() == null ? 0 : dataList.get(groupPosition).getSignList()
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null when no data has been set.
		return dataList == null ? null : dataList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_colleage_remark, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.sign_colleague_name);
			holder.signText = (TextView) convertView.findViewById(R.id.tv_sign_colleague_sign);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_sign_colleague_address);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_sign_colleague_head);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_colleagues_time);
			holder.locationIcon = (ImageView) convertView.findViewById(R.id.iv_coordinate);
			holder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.rlAddress);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Group rows bind the colleague's own summary record; a null time shows empty text.
		UserMySignData data = dataList.get(groupPosition);

		if (data.getTime() != null)
			holder.timeText.setText(data.getTime());
		else
			holder.timeText.setText("");
		// Without an address, the row shows the no-record text and hides the location icon.
		if (data.getAddress() != null)
			holder.addressText.setText(data.getAddress());
		else {
			holder.addressText.setText(context.getString(R.string.sign_lable_no_sign_record));
			holder.locationIcon.setVisibility(View.GONE);
		}
		holder.nameText.setText(data.getUserName());
		// The sign count sits between the sign-in string and the count-suffix string; for example,
		// count 3 gives sign_in + "3" + lable_order.
		holder.signText.setText(context.getString(R.string.sign_in) + data.getCount()
				+ context.getString(R.string.lable_order));
		// On each bind, the context cast to QuanotecBaseActivity builds rounded avatar options
		// from the radius and placeholder set in the constructor.
		ImageLoader.getInstance().displayImage(
				SignUtils.filterHttpUrl(data.getAvatar()),
				holder.avatarImage,
				((QuanotecBaseActivity) context).buildDisplayOptions(avatarRadius, avatarPlaceholder));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable as list items; taps on thumbnails go through their own click
		// listeners.
		return false;
	}

	/**
	 * Holds the views of one child row, stored in the row's tag.
	 */
	static class ChildViewHolder {
		TextView signLabel;
		TextView addressText;
		LinearLayout picContainer;
		TextView remarkText;
		RelativeLayout remarkLayout;
		TextView timeText;
		TextView extraText;
		ImageView locationIcon;
	}

	/**
	 * Holds the views of one group row, stored in the row's tag.
	 */
	static class GroupViewHolder {
		TextView nameText;
		TextView signText;
		TextView addressText;
		ImageView avatarImage;
		TextView timeText;
		ImageView locationIcon;
		RelativeLayout addressLayout;
	}

}
