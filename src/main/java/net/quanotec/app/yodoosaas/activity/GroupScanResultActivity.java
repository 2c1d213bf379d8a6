/*
 * Shows the result of scanning a group code and lets the user join that group. The intent carries
 * a success flag and the scanned Group; without both, the screen shows a failure and its button
 * closes with RESULT_OK. Joining puts the group into the application's shared group map and asks
 * GroupManager to add the current user. On success a GROUP_ADD_MEMBER command goes to the owner's
 * chat, any open chat screen is closed and the group chat opens. On failure the map entry is taken
 * out again.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 群扫码结果界面
 */
public class GroupScanResultActivity extends BaseActivity implements View.OnClickListener,
        HttpRequest.ResponseCallback<Group> {

    @ViewInject(R.id.iv_group_avatar)
    private ImageView avatarImage;

    @ViewInject(R.id.tv_group_name)
    private TextView groupNameText;

    @ViewInject(R.id.tv_group_count)
    private TextView memberCountText;

    @ViewInject(R.id.tv_prompt)
    private TextView promptText;

    @ViewInject(R.id.btn_join)
    private Button joinButton;

    /**
     * The group's EaseMob id, not its numeric id; it is set only when the scan succeeded.
     */
    private String groupId;

    /**
     * 扫码得到的群，加入成功后放入群列表
     */
    private Group scannedGroup;

    /**
     * 是否已经是群成员
     */
    private boolean alreadyMember;

    /**
     * 扫码是否成功
     */
    private boolean scanSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_scan_result);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitleVisible(false);
        setBackTitleRes(R.string.back);
        Bundle intentBundle = getIntentBundle();
        scanSuccess = intentBundle.getBoolean("group_scan_success", false);
        Group group = (Group) intentBundle.getSerializable("group");
        if (scanSuccess && group != null) {
            joinButton.setText(R.string.btn_join_the_group);
            promptText.setText(R.string.lable_confirm_join_group);
            memberCountText.setVisibility(View.VISIBLE);

            Map<String, Group> groupMap = YodooApplication.getInstance().getGroupMap();
            groupId = group.getEasemobId();
            int memberCount = group.getUserCount();
            String groupName = group.getGroupName();
            // Membership is judged only by whether the shared map already holds this EaseMob id
            // when the screen opens.
            alreadyMember = groupMap.containsKey(groupId);
            if (!alreadyMember) {
                // Keeps the scanned group; it is put into the shared map only for the join, since
                // addMembers looks the group up there, and taken out again if the join fails.
                scannedGroup = group;
            }

            AvatarLoader.showGroupAvatarById(GroupScanResultActivity.this, groupId, avatarImage);
            groupNameText.setText(groupName);
            memberCountText.setText(getString(R.string.lable_group_total_people, memberCount));
        } else {
            // On failure the join button becomes a rescan button and the failure image replaces
            // the avatar.
            joinButton.setText(R.string.btn_rescan);
            promptText.setText(R.string.lable_scan_failure_rescan);
            memberCountText.setVisibility(View.INVISIBLE);
            avatarImage.setImageResource(R.drawable.img_scan_failure);
            groupNameText.setText(R.string.lable_scan_failure);
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join:
                if (scanSuccess) {
                    if (alreadyMember) {
                        // Already a member: nothing is added and the screen stays open.
                        showToast(R.string.toast_join_group_exists_prompt);
                    } else {
                        YodooApplication.getInstance().getGroupMap().put(groupId, scannedGroup);
                        addMembers(new String[]{UserManager.getInstance(self).getCurrentUser().getEasemobId()});
                    }
                } else {
                    // A failed scan closes with RESULT_OK and no data.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void addMembers(String[] newMembers) {
        // The progress is closed again in both onSuccess and onFailure.
        showProgress(self, R.string.being_added).show();
        GroupManager.getInstance(self).addMembers(groupId, newMembers, this);
    }

    @Override
    public void onSuccess(Group group) {
        dismissProgress();
        UserManager userManager = UserManager.getInstance(this);
        // The command goes to the chat id built from the owner's id and lists only the current
        // user as added.
        GroupManager.getInstance(this).sendMembersCommand("GROUP_ADD_MEMBER", userManager.buildChatId(group.getOwnerId()), groupId, new String[]{userManager.getCurrentUser().getEasemobId()});
        // An open chat screen is finished first, so only the new group chat stays open.
        if (ChatActivity.currentInstance != null) {
            ChatActivity.currentInstance.finish();
        }
        ChatLauncher.startChat(self, groupId, EMMessage.ChatType.GroupChat);
        finish();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        dismissProgress();
        // Undoes the put made before the join, so the shared map does not keep a group the user
        // did not join.
        YodooApplication.getInstance().getGroupMap().remove(groupId);
    }

}
