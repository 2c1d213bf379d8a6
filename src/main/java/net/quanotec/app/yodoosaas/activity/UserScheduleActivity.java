/*
 * Shows the schedules of colleagues the current user may see, building on ScheduleActivity's month
 * view. At start it asks YodooApi for the see-user list, maps each entry to an easemobId through
 * the local cache, and queries their schedules for currentMonthKey. Two arrays hold the state:
 * allEasemobIds holds everyone and easemobIds the current selection, which UserSelectPopup narrows
 * to one user or resets. Status 1004 opens the colleague picker under code 63, and the picked ids
 * are posted with createSeeUsers, whose reply lands in the same listener.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.MySchedule;
import net.quanotec.app.yodoosaas.entity.SeeUser;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.view.UserSelectPopup;

/**
 * @描述: 用户日程界面
 */
public class UserScheduleActivity extends ScheduleActivity implements UserSelectPopup.OnUserSelectedListener {

	/** 改气泡 */
	private UserSelectPopup userPopup;

	/** 选择的联系人 */
	private String[] easemobIds;

	/** 多个时切换*/
	private String[] allEasemobIds;

	/** 专门处理气泡选择日程 */
	private boolean rightClicked;

	/** 联系人 */
	private HttpRequest.ResponseCallback<List<SeeUser>> seeUsersListener = new HttpRequest.ResponseCallback<List<SeeUser>>() {

		@Override
		public void onSuccess(List<SeeUser> response) {
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < response.size(); i++) {
				int userid=response.get(i).getSeeUserId();
				// See-users not yet in the local DB are skipped, since getUserById returns null.
				User user = UserManager.getInstance(self).getUserById(userid);
				if (user != null) {
					ids.add(user.getEasemobId());
				}
			}
			// The selection starts as everyone; both arrays are built from the same id list.
			easemobIds = ids.toArray(new String[ids.size()]);
			allEasemobIds = ids.toArray(new String[ids.size()]);
			userPopup.setEasemobIds(allEasemobIds);
			onRefresh();
		}

		@Override
		public void onFailure(int statusCode, String response) {
			// Status 1004 opens the picker instead of showing an error toast.
			if (statusCode == 1004) {
				ContactPicker.startChooseColleagues(self, 63);
			} else {
				// When no message is mapped for the code, a generic unknown-error toast is shown
				// instead.
				String error = ActivityStack.ErrorMessages.getMessage(statusCode);
				if (error != null) {
					UserScheduleActivity.this.showToast(error);
				} else {
					UserScheduleActivity.this.showToast(R.string.quanotec_toast_unknown_exception);
				}
			}
		}

	};

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		userPopup = new UserSelectPopup(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		setTitle(R.string.title_user_schedule);
		setBackTitleRes(R.string.back);
		getRightImageButton().setImageResource(R.drawable.btn_user_schedule);
		// Hides the parent layout's navigation bar.
		findViewById(R.id.ll_nav_bar).setVisibility(View.GONE);
		YodooApi.getInstance(self).querySeeUsers(seeUsersListener);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		userPopup.setOnUserSelectedListener(this);
	}

	@Override
	public void onRightIbClick(View v) {
		// Stops onActivityResult from closing the screen after a picker opened from this button is
		// cancelled.
		rightClicked = true;
		if ((easemobIds == null) || easemobIds.length == 0 || (allEasemobIds == null) || allEasemobIds.length == 0) {
			showToast(R.string.toast_not_schedule_none_prompt);
			ContactPicker.startChooseColleagues(self, 63);
		} else {
			userPopup.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && null != data) {
			if (requestCode == 63) {
				String[] selectedIds = ContactPicker.getNewMembers(data);
				if (selectedIds != null && selectedIds.length > 0) {
					// The picked ids stand as the selection until the createSeeUsers reply
					// replaces them with the cached-user mapping.
					easemobIds = selectedIds;
					YodooApi.getInstance(self).createSeeUsers(easemobIds, seeUsersListener);
				} else {
					showToast(R.string.toast_schedule_none_prompt);
				}
			}
		}

		// Example: start, status 1004, picker opens, user cancels. Both arrays are still null and
		// rightClicked is false, so the screen finishes.
		if ((easemobIds == null || easemobIds.length == 0) && (allEasemobIds == null || allEasemobIds.length == 0) && !rightClicked) {
			finish();
		}

	}

	@Override
	public void onRefresh() {
		// Null means nothing has loaded yet, so no query is made.
		if (easemobIds != null) {
			// One id titles the screen with that user's remark; zero or several ids, or an id
			// missing from the cache, give the generic title.
			if (easemobIds.length == 1) {
				updateTitle(UserDao.getInstance(this).getUserByEasemobId(easemobIds[0]));
			} else {
				updateTitle((User) null);
			}
			YodooApi.getInstance(self).queryUsersSchedules(easemobIds, currentMonthKey, this);
		}
	}

	@Override
	public void onSuccess(List<MySchedule> data) {
		super.onSuccess(data);
		// Stops the refresh indicator after the parent has handled the result, on success and on
		// failure alike.
		stopRefreshing();
	}

	@Override
	public void onFailure(int status, String error) {
		super.onFailure(status, error);
		stopRefreshing();
	}

	@Override
	public void onUserSelected(User user) {

		// A null user means "show everyone" and restores the full list.
		if (user == null) {
			easemobIds = allEasemobIds;
		} else {
			easemobIds = new String[] { user.getEasemobId() };
		}

		onRefresh();
	}

	/** 根据选中的用户设置标题 */
	private void updateTitle(User user) {

		if (user == null) {
			super.setTitle(R.string.title_user_schedule);
		} else {
			// The title is built from the user's remark.
			super.setTitle(getString(R.string.title_someone_schedule, user.getRemark()));
		}

	};

}
