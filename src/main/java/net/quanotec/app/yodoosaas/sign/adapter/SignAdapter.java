/*
 * Lists one user's own sign records, one row per UserMySignData, and every row shows the avatar
 * taken from the first record. getView binds time, address, sign type, remark, abnormal markers
 * and a strip of photo thumbnails, recycling rows through a holder in the row's tag. getItem
 * builds a fresh, unrecycled row through that same method. Thumbnails use options from
 * buildDisplayOptions, which also replaces the displayOptions field, and tapping one opens
 * SignPictureActivity with the photo URL.
 */
package net.quanotec.app.yodoosaas.sign.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.activity.SignPictureActivity;
import net.quanotec.app.yodoosaas.entity.QiNiuImg;
import net.quanotec.app.yodoosaas.entity.UserMySignData;
import net.quanotec.app.yodoosaas.sign.SignConstants;
import net.quanotec.app.yodoosaas.sign.SignUtils;

public class SignAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserMySignData> dataList;
	/**
	 * Avatar URL of element 0, captured once in the constructor; later changes to the list do not
	 * update it.
	 */
	private String headAvatarUrl;
	private Context context;
	private int avatarRadius;
	private int avatarPlaceholder;
	private DisplayImageOptions displayOptions;
	/**
	 * Shared LayoutParams for every thumbnail, square with side display height / 14. For example,
	 * 1920 / 14 = 137 pixels with integer division.
	 */
	private LinearLayout.LayoutParams itemLayoutParams;
	private int avatarSize;

	@Override
	public Object getItem(int position) {
		// Returns a newly inflated, bound View for the position rather than the data record.
		return getItemView(position);
	}

	/**
	 * The list must be non-empty, because the avatar URL is read from element 0. The context must
	 * be an QuanotecBaseActivity for the avatar options.
	 */
	public SignAdapter(Context context, List<UserMySignData> list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		dataList = list;
		avatarSize = SignUtils.dipToPixels(context, 50.0F);
		headAvatarUrl = list.get(0).getAvatar();
		avatarRadius = context.getResources().getDimensionPixelSize(R.dimen.new_avatar_radius);
		avatarPlaceholder = R.drawable.shape_work_avatar;
		int height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		itemLayoutParams = new LinearLayout.LayoutParams(height / 14, height / 14);
	}

	@Override
	public int getCount() {
		// The list given to the constructor must be non-null; an empty list yields no rows.
		return dataList.size() == 0 ? 0 : dataList.size();
	}

	public View getItemView(int position) {
		// A null convertView forces fresh inflation, and the null parent means the layout is
		// inflated without parent layout params.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SelfSignViewHolder holder;
		// Only a new row is inflated and looked up; a recycled one reuses the holder from its tag.
		if (convertView == null) {
			holder = new SelfSignViewHolder();
			convertView = inflater.inflate(R.layout.item_tiem_remark, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.sign_self_name);
			holder.signText = (TextView) convertView.findViewById(R.id.tv_sign_self_sign);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_sign_self_address);
			holder.remarkText = (TextView) convertView.findViewById(R.id.tv_sign_self_beizhu);
			holder.picContainer = (LinearLayout) convertView.findViewById(R.id.ll_sign_self_iv);
			holder.remarkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sign_beizhu);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_sign_self_head);
			holder.extraText = (TextView) convertView.findViewById(R.id.tv_sign_self_extra);
			holder.locationIcon = (ImageView) convertView.findViewById(R.id.iv_coordinate);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (SelfSignViewHolder) convertView.getTag();
		}
		UserMySignData data = dataList.get(position);
		holder.nameText.setText(dataList.get(position).getUserName());
		// The time must contain a space followed later by a colon. The text from the last space up
		// to the last colon is kept, so "X 08:30:15" becomes " 08:30", leading space included. If
		// either character is missing, the substring calls throw.
		String time = dataList.get(position).getTime();
		String modTime = time.substring(time.lastIndexOf(" "), time.length());
		String showTime = modTime.subSequence(0, modTime.lastIndexOf(":")).toString();
		holder.timeText.setText(showTime);
		// Every row shows the first record's avatar, with rounded options built through the
		// activity cast.
		ImageLoader.getInstance().displayImage(SignUtils.filterHttpUrl(headAvatarUrl), holder.avatarImage,
				((QuanotecBaseActivity) context).buildDisplayOptions(avatarRadius, avatarPlaceholder));
		holder.addressText.setText(dataList.get(position).getAddress());
		// Sign-in and sign-out share the card background; field signs use the outside background.
		if (data.getType() == SignConstants.SIGN_IN_TYPE) {
			holder.signText.setText(R.string.sign_in);
			holder.signText.setBackgroundResource(R.drawable.shape_item_sign_card);
		} else if (data.getType() == SignConstants.SIGN_OUT_TYPE) {
			holder.signText.setText(R.string.sign_out);
			holder.signText.setBackgroundResource(R.drawable.shape_item_sign_card);
		} else if (data.getType() == SignConstants.OUT_SIDE_TYPE) {
			holder.signText.setText(R.string.out_side);
			holder.signText.setBackgroundResource(R.drawable.shape_item_sign_outside);
		}

		// getRemark must be non-null here; only an exact "" hides the remark block.
		if (dataList.get(position).getRemark().equals("")) {
			holder.remarkLayout.setVisibility(View.GONE);
		} else {
			holder.remarkLayout.setVisibility(View.VISIBLE);
			holder.remarkText.setText(dataList.get(position).getRemark());
		}
		// State 0 selects the abnormal location icon; any other value selects the normal one.
		if (data.getState() == 0) {
			holder.locationIcon.setImageResource(R.drawable.sign_abnormal);
		} else {
			holder.locationIcon.setImageResource(R.drawable.sign_normal);
		}
		// Leaving early or arriving late shows the extra label; any other state hides it, so a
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

		List<QiNiuImg> imgs = dataList.get(position).getPicList();

		if (imgs != null && imgs.size() > 0) {
			holder.picContainer.setVisibility(View.VISIBLE);
			// Cleared first because a recycled row still holds the previous record's thumbnails.
			holder.picContainer.removeAllViews();
			for (int i = 0; i < imgs.size(); i++) {
				if (i > 0) {
					// From the second image on, a 5 dp left margin is set on the shared params,
					// and every thumbnail holding that object uses it.
					itemLayoutParams.leftMargin = SignUtils.dpToPx(context, 5.0F);
				}
				ImageView imgView = new ImageView(context);
				imgView.setScaleType(ScaleType.CENTER_INSIDE);
				// The placeholder stays visible until ImageLoader replaces it with the loaded
				// photo.
				imgView.setImageResource(R.drawable.sign_zhanwei);
				// Options are built for each image, with sign_zhanwei shown for an empty URI and
				// on load failure.
				ImageLoader.getInstance().displayImage(SignUtils.filterHttpUrl(dataList.get(position).getPicList().get(i).getUrl()),
						imgView, buildDisplayOptions(0, R.drawable.sign_zhanwei, R.drawable.sign_zhanwei, R.drawable.sign_zhanwei));
				holder.picContainer.addView(imgView, itemLayoutParams);
				// The raw URL is stored as the tag, and the click handler forwards it as the "img"
				// extra.
				imgView.setTag(dataList.get(position).getPicList().get(i).getUrl());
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

	/**
	 * Builds options that fade in over 100 ms, cache in memory and on disc, and decode as RGB_565.
	 * A zero empty-URI id or failure id falls back to the default user avatar, and each call also
	 * replaces the displayOptions field.
	 */
	public final DisplayImageOptions buildDisplayOptions(int radiusPixels, int placeholderResId, int placeHolderId,
			int failId) {
		if (placeHolderId == 0) {
			placeHolderId = R.drawable.quanotec_img_user_def_avatar;
		}
		if (failId == 0) {
			failId = R.drawable.quanotec_img_user_def_avatar;
		}

		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(placeHolderId).showImageOnFail(failId)
				.displayer(new FadeInBitmapDisplayer(100)).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc(true).cacheInMemory(true).build();
		return displayOptions;
	}

	/**
	 * Holds the views of one sign row, stored in the row's tag.
	 */
	static class SelfSignViewHolder {
		TextView nameText;
		TextView signText;
		TextView addressText;
		LinearLayout picContainer;
		TextView remarkText;
		RelativeLayout remarkLayout;
		ImageView avatarImage;
		TextView timeText;
		TextView extraText;
		ImageView locationIcon;
	}

}
