/*
 * Fills a LinearLayout by hand with rows of child views. It builds participant names two per row,
 * image tiles five per row, a file list with sizes and an action label, and up to six avatars.
 * Each method first removes all children, so calling it again replaces the content. Users are
 * resolved by id through UserManager, and clicks are passed back to the caller or to AppUtils
 * previews.
 */
package net.quanotec.app.yodoosaas.util;

import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.easemob.util.TextFormater;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.EnclosurePreviewActivity;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.ScheduleUser;
import net.quanotec.app.yodoosaas.entity.User;

public class ListViewBuilder {

	/**
	 * Receives the tapped view and the item's index in the list given to showEnclosureList.
	 */
	public static interface OnItemClickListener {
		public void onClick(View v, int position);
	}

	/**
	 * 显示参与人信息
	 */
	public static void showScheduleUsers(final BaseActivity ac, LinearLayout contentView, List<ScheduleUser> list) {
		contentView.removeAllViews();

		// A null list is treated as empty, which leaves the container with no rows.
		if (list == null) {
			list = new ArrayList<ScheduleUser>();
		}

		final int l = list.size();

		int margin = ac.getResources().getDimensionPixelSize(R.dimen.join_people_margin);

		int loopLength = l / 2;

		// The row count is the ceiling of l/2; for example, 5 users give 2 + 1 = 3 rows.
		loopLength = loopLength + (l % 2 > 0 ? 1 : 0);

		for (int i = 0; i < loopLength; i++) {

			LinearLayout ll = new LinearLayout(ac);
			ll.setWeightSum(2);
			LayoutParams ll_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ll_lp.topMargin = margin;
			contentView.addView(ll, ll_lp);

			// Full rows take 2 items and the last row of an odd count takes l%2. With l=5 and i=2,
			// 5-6 is negative, so that row holds 1 item.
			int dl = (l - (i + 1) * 2 >= 0) ? 2 : (l % 2);

			for (int j = 0; j < dl; j++) {
				int userId = list.get(i * 2 + j).getUserId();
				int status = list.get(i * 2 + j).getStatus();
				TextView item = (TextView) View.inflate(ac, R.layout.item_join_schedule, null);

				User user = UserManager.getInstance(ac).getUserById(userId);
				// Status 1 shows confirmed and 0 shows unconfirmed; any other value shows refused.
				if (status == 1) {
					item.setText(Html.fromHtml(ac.getString(R.string.lable_confirmed, user.getRemark())));
				} else if (status == 0) {
					item.setText(Html.fromHtml(ac.getString(R.string.lable_unconfirmed, user.getRemark())));
				} else {
					item.setText(Html.fromHtml(ac.getString(R.string.lable_refuse, user.getRemark())));
				}

				// Width 0 and weight 1 in a row with weightSum 2 give each name half the row, so a
				// lone last name still takes only half.
				LinearLayout.LayoutParams item_lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				ll.addView(item, item_lp);
			}
		}

	}

	/**
	 * 显示图片
	 */
	public static void showImageGrid(final BaseActivity context, final List<String> fileUrlList, final LinearLayout contentView, int maxWidth,
			final boolean isShowIcon) {
		contentView.removeAllViews();
		if (fileUrlList != null) {
			final int l = fileUrlList.size();
			int margin = context.getResources().getDimensionPixelSize(R.dimen.file_margin);
			// Five square tiles and four gaps fill maxWidth; for example, 1000 px with a 10 px
			// margin gives (1000-40)/5 = 192 px tiles.
			int width = (maxWidth - margin * 4) / 5;

			int loopLength = l / 5;

			loopLength = loopLength + (l % 5 > 0 ? 1 : 0);

			for (int i = 0; i < loopLength; i++) {
				LinearLayout ll = new LinearLayout(context);
				// The row height equals the tile width, which keeps the tiles square.
				LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, width);
				ll_lp.topMargin = margin;
				ll.setWeightSum(5);
				contentView.addView(ll, ll_lp);
				int dl = (l - (i + 1) * 5 >= 0) ? 5 : (l % 5);
				for (int j = 0; j < dl; j++) {
					final int index = i * 5 + j;
					String fileUrl = fileUrlList.get(index);
					ImageButton imageButton = (ImageButton) View.inflate(context, R.layout.item_file, null);
					ImageLoader.getInstance().displayImage(fileUrl, imageButton, context.buildDisplayOptions(0, R.drawable.default_image));
					LinearLayout.LayoutParams ib_lp = new LinearLayout.LayoutParams(width, width);
					// Only tiles after the first get a left margin, so the gaps come only between
					// tiles.
					if (j != 0) {
						ib_lp.leftMargin = margin;
					}

					ll.addView(imageButton, ib_lp);

					imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// These two container ids open the in-layout preview; any other
							// container opens the regular preview. Both receive the whole list and
							// the tapped index.
							if (contentView != null && (contentView.getId() == R.id.ll_summary_enclosure_image || contentView.getId() == R.id.ll_plan_enclosure_image)) {
								AppUtils.previewImagesInLayout(context, contentView, fileUrlList.toArray(new String[l]), index, isShowIcon);
							} else {
								AppUtils.previewImages(context, fileUrlList.toArray(new String[l]), index, isShowIcon);
							}
						}
					});

					imageButton.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							context.onImageLongClick(index);
							// Returning false leaves the long press unconsumed, so the click
							// listener still fires on release.
							return false;
						}
					});
				}
			}
		}
	}

	/**
	 * 附件列表
	 */
	public static void showEnclosureList(final BaseActivity context, List<String> fileUrlList, final LinearLayout contentView, final boolean isShowPreview,
			final OnItemClickListener onItemClickListener) {
		contentView.removeAllViews();
		// fileUrlList must be non-null, because its size is read directly.
		final int l = fileUrlList.size();
		for (int i = 0; i < l; i++) {
			final int position = i;
			final String fileUrl = fileUrlList.get(position);
			View view = View.inflate(context, R.layout.item_enclosure, null);

			final TextView nameText = (TextView) view.findViewById(R.id.tv_name);
			final TextView previewText = (TextView) view.findViewById(R.id.tv_preview);
			// The flag changes only the label; the same callback fires for preview and delete, and
			// the caller tells them apart.
			if (isShowPreview) {
				previewText.setText(R.string.lable_preview);
			} else {
				previewText.setText(R.string.btn_delete);
			}
			final View line = view.findViewById(R.id.line);
			contentView.addView(view);

			final String url = fileUrl;
			final String downloadUrl = url;
			int x = url.lastIndexOf("/");
			final String fileName = FileNameUtils.getFileName(url);
			final String saveFileName = EnclosurePreviewActivity.downloadDir + "/" + fileName;// 缓存路径
			File saveFile = new File(saveFileName);
			// A file already cached under downloadDir shows its local size right away.
			if (saveFile.exists()) {
				nameText.setText(context.getString(R.string.lable_file_name_download_size, fileName, TextFormater.getDataSize(FileSizeUtils.getFileSize(saveFile))));
			} else {
				nameText.setText(fileName);

				// Otherwise the name is shown first. A thread per file then fetches the remote
				// size and posts it to the UI thread, and only a positive length replaces the
				// text.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final long length = CacheCleaner.getSize(downloadUrl);

						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (length > 0) {
									String strSize = FileSizeUtils.formatFileSize(length);
									String name = context.getString(R.string.lable_file_name_download_size, fileName, strSize);
									nameText.setText(name);
								}
							}
						});

					}
				}).start();
			}

			// The divider is hidden under the last row only.
			if (position == l - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}

			previewText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onClick(v, position);
					}
				}
			});
		}
	}

	/**
	 * 参与人头像
	 */
	public static void showParticipantAvatars(BaseActivity context, List<String> list, LinearLayout ll_) {
		ll_.removeAllViews();
		int margin = context.getResources().getDimensionPixelSize(R.dimen.participants_margin);
		// Six columns share the width left after padding and five gaps; for example, 1080 px with
		// 12 px margins and no padding gives 170 px.
		int width = (context.screenWidth - ll_.getPaddingLeft() - ll_.getPaddingRight() - margin * 5) / 6;
		UserManager userManager = UserManager.getInstance(context);
		int maxLength = 6;
		int l = list.size();
		// At most six participants are shown; further ids are ignored.
		for (int i = 0; i < (l > maxLength ? maxLength : l); i++) {
			// The ids are strings, so a non-numeric entry throws NumberFormatException.
			User user = userManager.getUserById(Integer.valueOf(list.get(i)));
			View view = View.inflate(context, R.layout.item_user_grid, null);
			ImageView avatar = (ImageView) view.findViewById(R.id.iv_avatar);
			TextView name = (TextView) view.findViewById(R.id.tv_name);
			name.setText(user.getRemark());
			AvatarLoader.showAvatarById(context, user.getEasemobId(), avatar);
			LayoutParams avatar_lp = new LayoutParams(width, width);
			avatar.setLayoutParams(avatar_lp);
			LayoutParams ll_lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			if (i != 0) {
				ll_lp.leftMargin = margin;
			}
			ll_.addView(view, ll_lp);
		}
	}
}
