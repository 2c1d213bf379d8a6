/*
 * Manages chat groups for the signed-in user by combining the app's server API, the group map held
 * by the application object, the local GroupDao and the Easemob chat SDK. Methods that change a
 * group call YodooApi first. They update the map, the Group object or the DAO only inside the
 * success callback, and then forward the result or the error to the caller's callback. Group
 * lookups go through getGroup2, which tries the app map, then the SDK, then a placeholder. Pin
 * times are kept in SharedPreferences opened at construction, mute state is kept in the SDK chat
 * options and the session model, and command messages go out over the SDK with one retry.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.YodooHXSDKModel;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager.AffairsType;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.controller.AppController.AccountCallback;
import net.quanotec.app.yodoosaas.controller.ChatMessageStore;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.model.DefaultHXSDKModel;

import org.json.JSONArray;

public class GroupManager {
    /**
     * Created on first getInstance and dropped by clearInstance; the context and preferences of
     * the first caller are kept until then.
     */
    private static GroupManager instance;

    private Context context;

    /**
     * Null when no current user id existed at construction; every pin method checks for that.
     */
    private SharedPreferences preferences;
    private YodooApplication app;

    private GroupManager(Context context) {
        this.context = context;
        app = YodooApplication.getInstance();

        // Opened only once, so preferences for a different user need clearInstance and a new
        // instance.
        preferences = getPreferences();
    }

    public static void clearInstance() {
        instance = null;
    }

    public static GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager(context);
        }
        return instance;
    }

    /**
     * 拼成组名
     *
     * @param username  当前用户的用户名
     * @param usernames 成员用户名集合，最多取前两个
     * @return 组名
     */
    public String joinRemarks(String username, String[] usernames) {
        // The current user's remark starts the name, and member remarks follow after commas.
        User user = UserManager.getInstance(context).getUser(username);
        String remark = user.getRemark();

        StringBuilder builder = new StringBuilder();
        builder.append(remark);

        if (usernames != null) {
            UserManager userManager = UserManager.getInstance(context);
            final int COUNT = 2;
            int length = usernames.length;
            // Caps the members used. For example, with five usernames only usernames[0] and
            // usernames[1] are added, giving "me,a,b".
            if (length > COUNT) length = COUNT;
            for (int i = 0; i < length; i++) {
                User userItem = userManager.getUser(usernames[i]);
                builder.append(",").append(userItem.getRemark());
            }
        }
        return builder.toString();
    }

    public void createGroup(String[] usernames, final HttpRequest.ResponseCallback<Group> callback) {
        User user = app.getCurrentUser();
        // The default group name is derived from remarks through the current user's Easemob id;
        // the description is empty.
        String groupName = joinRemarks(user.getEasemobId(), usernames);
        createGroupOnServer(user.getId(), groupName, "", usernames, callback);
    }

    public void createGroupOnServer(final int ownerId, final String groupName, String description,
                                    String[] usernames, final HttpRequest.ResponseCallback<Group> callback) {
        // Stays null when usernames is null or empty, so the server call then receives null as the
        // member list.
        int memberIds[] = null;
        if (usernames != null) {
            int usernamesLength = usernames.length;
            if (usernamesLength > 0) {
                memberIds = new int[usernamesLength];
                for (int i = 0; i < usernamesLength; i++) {
                    User user = UserManager.getInstance(context).getUser(usernames[i]);
                    memberIds[i] = user.getId();
                }
            }
        }
        YodooApi.getInstance(context).createGroup(ownerId, groupName, description, memberIds,
                new HttpRequest.ResponseCallback<Group>() {
                    @Override
                    public void onSuccess(Group group) {
                        // On success the new group is stored in the app map and in the DAO under
                        // its Easemob id before the caller is notified.
                        Map<String, Group> groupMap = app.getGroupMap();
                        groupMap.put(group.getEasemobId(), group);
                        app.setGroupMap(groupMap);

                        GroupDao groupDao = new GroupDao(context);
                        groupDao.saveGroup(group);

                        if (callback != null) {
                            callback.onSuccess(group);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg);
                        }
                    }
                });
    }

    public Group getGroup2(String username) {
        Group group = null;

        if (!TextUtils.isEmpty(username)) {
            // The app map is checked first.
            group = app.getGroupMap().get(username);
        }
        if (!TextUtils.isEmpty(username) && (group == null)) {
            // Only when the map has no entry is the chat SDK asked for a group with that id.
            EMGroup emGroup = EMGroupManager.getInstance().getGroup(username);
            if (emGroup != null) {
                group = new Group();
                // Id 0 marks a group known only to the SDK and not to the server-backed map.
                group.setId(0);
                group.setEasemobId(username);
                group.setGroupName(emGroup.getGroupName());
            }
        }
        if (group == null) {
            group = new Group();
            // Id -1 marks a placeholder whose name is just the id; callers that pass group.getId()
            // to the server send 0 or -1 in these fallback cases.
            group.setId(-1);
            group.setEasemobId(username);
            group.setGroupName(username);
        }

        return group;
    }

    /**
     * 同getGroup2
     */
    public Group getGroup(String username) {
        // Same lookup as getGroup2.
        return getGroup2(username);
    }

    public Group findGroup(String username) {
        // Same lookup as getGroup2.
        return getGroup2(username);
    }

    public List<Group> getGroups() {
        List<Group> groups = new ArrayList<Group>();

        Map<String, Group> groupMap = app.getGroupMap();
        // Always returns a new list, empty when the map is null or empty.
        if (groupMap != null && groupMap.size() > 0) {
            Collection<Group> values = groupMap.values();
            groups.addAll(values);
        }

        return groups;
    }

    public void loadGroups(HttpRequest.ResponseCallback<List<Group>> callback) {
        loadGroups(true, callback);
    }

    public void loadGroups(boolean notify, final HttpRequest.ResponseCallback<List<Group>> callback) {
        // With notify true, cached groups are delivered at once when there are any, so the
        // callback can receive onSuccess twice: now and after the sync.
        if (notify) {
            if (callback != null) {
                List<Group> groups = getGroups();
                if (groups != null && groups.size() > 0) {
                    callback.onSuccess(groups);
                }
            }
        }

        final AppController appController = AppController.getInstance();
        // A one-shot account listener reports the synced map, or error 500 when the sync state
        // change reports failure.
        appController.addAccountCallback(new AccountCallback() {
            @Override
            public void onStateChanged(boolean success) {
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(getGroups());
                    } else {
                        callback.onFailure(500,
                                ActivityStack.ErrorMessages.getMessage(500));
                    }
                }
                // Unregisters itself after the first state change, so later syncs do not call this
                // callback again.
                appController.removeAccountCallback(this);
            }
        });

        // The sync is posted only after the listener is registered, so the state change it causes
        // can reach that listener.
        MainActivity.postSyncGroups();
    }

    public void quitGroup(int memId, final String easemobId, final HttpRequest.ResponseCallback<List<Group>> callback) {
        Group group = getGroup2(easemobId);

        // Sends memId and the resolved group id to transferGroupOwner; on success the groups are
        // reloaded with notify true.
        YodooApi.getInstance(context).transferGroupOwner(memId, group.getId(), new HttpRequest.ResponseCallback<String>() {
            @Override
            public void onSuccess(String value) {
                loadGroups(callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }
        });
    }

    public void dismissGroup(final String easemobId, final HttpRequest.ResponseCallback<Group> callback) {
        final Group group = getGroup2(easemobId);
        // Calls the server's quitGroup with the resolved id; the local cleanup below happens only
        // on success.
        YodooApi.getInstance(context).quitGroup(group.getId(),
                new HttpRequest.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String value) {
                        if (callback != null) {
                            // The caller is notified before the conversation is cleared, the DAO
                            // row deleted by id and the map entry removed.
                            callback.onSuccess(group);
                        }

                        clearConversation2(easemobId);
                        GroupDao groupDao = new GroupDao(context);
                        groupDao.deleteGroup(group.getId());
                        app.getGroupMap().remove(easemobId);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg);
                        }
                    }
                });
    }

    public void addMembers(final String easemobId, final String[] easemobIds, final HttpRequest.ResponseCallback<Group> callback) {
        // A null or empty id array skips the server call and falls through to the 500 failure
        // below.
        if (easemobIds != null) {
            int usernamesLength = easemobIds.length;
            if (usernamesLength > 0) {
                final int usersIds[] = new int[usernamesLength];
                for (int i = 0; i < usernamesLength; i++) {
                    User userItem = UserManager.getInstance(context).
                            getUser(easemobIds[i]);
                    // Each Easemob id is turned into a server user id through UserManager, in the
                    // same order.
                    usersIds[i] = userItem.getId();
                }

                final Group group = getGroup2(easemobId);
                YodooApi.getInstance(context).addGroupUsers(group.getId(), usersIds,
                        new HttpRequest.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String value) {
                                // On success the group's member list is changed in memory and its
                                // count set from the new size; nothing is written to the DAO.
                                List<String> users = group.getUserIms();
                                if (users == null) {
                                    users = new ArrayList<String>();
                                }
                                // Ids already present are appended again, and the count includes
                                // them.
                                users.addAll(Arrays.asList(easemobIds));
                                group.setUserIms(users);
                                group.setUserCount(users.size());
                                if (callback != null) {
                                    callback.onSuccess(group);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                if (callback != null) {
                                    callback.onFailure(errorCode, errorMsg);
                                }
                            }
                        });

                // Returns here so the 500 failure below is sent only for missing input.
                return;
            }
        }

        if (callback != null) {
            callback.onFailure(500,
                    ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    public void removeMember(final String easemobId, final String username, final HttpRequest.ResponseCallback<Group> callback) {
        // The username is turned into a server user id before the group is resolved.
        User user = UserManager.getInstance(context).getUser(username);

        final Group group = getGroup2(easemobId);
        YodooApi.getInstance(context).deleteGroupUser(group.getId(), user.getId(),
                new HttpRequest.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String value) {
                        List<String> users = group.getUserIms();
                        if (users == null) {
                            users = new ArrayList<String>();
                        }
                        // List.remove drops only the first matching entry.
                        users.remove(username);
                        group.setUserIms(users);
                        group.setUserCount(users.size());
                        if (callback != null) {
                            callback.onSuccess(group);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg);
                        }
                    }
                });
    }

    public void removeMembers(final String easemobId, final String[] usernames, final HttpRequest.ResponseCallback<Group> callback) {
        // Filled alongside the id array so the success callback can remove the same names from the
        // member list.
        final List<String> usernameList = new ArrayList<String>();

        if (usernames != null) {
            final int usernamesLength = usernames.length;
            if (usernamesLength > 0) {
                int userIds[] = new int[usernames.length];
                for (int i = 0; i < usernamesLength; i++) {
                    String username = usernames[i];
                    usernameList.add(username);

                    User userItem = UserManager.getInstance(context).
                            getUser(username);
                    userIds[i] = userItem.getId();
                }

                final Group group = getGroup2(easemobId);
                YodooApi.getInstance(context).deleteGroupUsers(group.getId(), userIds,
                        new HttpRequest.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String v) {
                                List<String> users = group.getUserIms();
                                if (users == null) {
                                    users = new ArrayList<String>();
                                }
                                // Each requested name removes at most one entry; names not in the
                                // list are ignored.
                                for (String username : usernameList) {
                                    users.remove(username);
                                }
                                group.setUserIms(users);
                                group.setUserCount(users.size());
                                if (callback != null) {
                                    callback.onSuccess(group);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                if (callback != null) {
                                    callback.onFailure(errorCode, errorMsg);
                                }
                            }
                        });

                return;
            }
        }

        // Reached only when usernames is null or empty.
        if (callback != null) {
            callback.onFailure(500,
                    ActivityStack.ErrorMessages.getMessage(500));
        }
    }

    public void updateGroupInfo(final String easemobId, final String groupName, final String description,
                                final HttpRequest.ResponseCallback<Group> callback) {
        final Group group = getGroup2(easemobId);

        YodooApi.getInstance(context).updateGroup(group.getId(), groupName, description,
                new HttpRequest.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String v) {
                        // On success the group is marked renamed, its name and description
                        // replaced, and it is stored in the app map again under the same id.
                        group.setRenamed(true);
                        group.setGroupName(groupName);
                        group.setDescription(description);
                        Map<String, Group> groupMap = app.getGroupMap();
                        groupMap.put(easemobId, group);
                        app.setGroupMap(groupMap);

                        if (callback != null) {
                            callback.onSuccess(group);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg);
                        }
                    }
                });
    }

    public void getScheduleGroup(int scheduleId, long startTime, final HttpRequest.ResponseCallback<Group> callback) {
        // Asks the server to create or update the schedule work group with this schedule id and
        // start time.
        YodooApi.getInstance(context).createOrUpdateWorkGroup(AffairsType.Schedule, scheduleId,
                startTime, null, new HttpRequest.ResponseCallback<Group>() {
                    @Override
                    public void onSuccess(Group value) {
                        final String easemobId = value.getEasemobId();
                        // Reloads without notify, so the caller never receives the cached list and
                        // sees only the state after the sync.
                        loadGroups(false, new HttpRequest.ResponseCallback<List<Group>>() {
                            @Override
                            public void onSuccess(List<Group> groups) {
                                Map<String, Group> groupMap = app.getGroupMap();

                                if (callback != null) {
                                    // When the group the server returned is still missing from the
                                    // map, loadGroup syncs once more and reports 500 if it stays
                                    // missing.
                                    if (groupMap.containsKey(easemobId)) {
                                        callback.onSuccess(getGroup2(easemobId));
                                    } else {
                                        loadGroup(easemobId, callback);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                if (callback != null) {
                                    callback.onFailure(errorCode, errorMsg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg);
                        }
                    }
                });
    }

    public void loadGroup(final String easemobId, final HttpRequest.ResponseCallback<Group> callback) {
        loadGroups(false, new HttpRequest.ResponseCallback<List<Group>>() {
            @Override
            public void onSuccess(List<Group> groups) {
                Map<String, Group> groupMap = app.getGroupMap();

                if (callback != null) {
                    // A group is returned only when the synced map contains the id; otherwise
                    // error 500 is reported.
                    if (groupMap.containsKey(easemobId)) {
                        callback.onSuccess(getGroup2(easemobId));
                    } else {
                        callback.onFailure(500,
                                ActivityStack.ErrorMessages.getMessage(500));
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }
        });
    }

    public void clearConversation2(String username) {
        // Clears the local SDK conversation for this id; nothing on the server changes.
        EMChatManager.getInstance().clearConversation(username);
    }

    public void toggleMuted(String username) {
        EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
        // The SDK options are first overwritten with the model's disabled list, so the toggle
        // starts from the stored state.
        List<String> groupIds = ((DefaultHXSDKModel)AppSession.getInstance().getModel()).getDisabledGroups();
        chatOptions.setGroupsOfNotificationDisabled(groupIds);
        List<String> list = chatOptions.getGroupsOfNotificationDisabled();
        if (list == null) {
            list = new ArrayList<String>();
        }

        // Adds the id when it is not muted and removes it when it is, so two calls restore the
        // first state.
        if (!isMuted(username)) {
            list.add(username);
        } else {
            list.remove(username);
        }

        // The new list is written to the SDK options and to the model, keeping both the same.
        chatOptions.setGroupsOfNotificationDisabled(list);

        YodooHXSDKModel model = (YodooHXSDKModel) AppController.getInstance().getModel();
        model.setDisabledGroups(list);
    }

    public boolean isMuted(String username) {
        EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
        List<String> groupIds = ((DefaultHXSDKModel)AppSession.getInstance().getModel()).getDisabledGroups();
        // Also reseeds the SDK options from the model on every call before checking membership.
        chatOptions.setGroupsOfNotificationDisabled(groupIds);
        List<String> list = chatOptions.getGroupsOfNotificationDisabled();
        return list != null && list.contains(username);
    }

    public void toggleTop(String username) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Pinning stores the current time under "top" plus the id; unpinning stores 0 instead
            // of removing the key.
            if (!isTop(username)) {
                long time = System.currentTimeMillis();
                editor.putLong("top" + username, time);
            } else {
                editor.putLong("top" + username, 0L);
            }
            // apply() writes asynchronously; values read back from this instance already show the
            // change.
            editor.apply();
        }
    }

    public boolean isTop(String username) {
        // A group counts as pinned only when its stored time is above 0, and never when there are
        // no preferences.
        return preferences != null && preferences.getLong("top" + username, 0L) > 0L;
    }

    public SharedPreferences getPreferences() {
        String uId = UserManager.getInstance(context).getCurrentUserId();
        // The file is named "data_" plus the current user id; with no id there are no preferences
        // and pinning is off.
        if (!TextUtils.isEmpty(uId)) {
            return context.getSharedPreferences("data_" + uId,
                    Context.MODE_APPEND);
        }

        return null;
    }

    public long getTopTime(String username) {
        if (preferences != null) {
            return preferences.getLong("top" + username, 0L);
        }
        // Unpinned groups and missing preferences both report 0.
        return 0;
    }

    public void sendGroupCommand(final String action, final String groupName,
                                 final String ownerId, final String revertId) {
        // Public calls allow one retry; the retry passes false, so there is never a second retry.
        sendGroupCommand(action, groupName, ownerId, revertId, true);
    }

    private void sendGroupCommand(final String action, final String groupName,
                                  final String ownerId, final String revertId, final boolean retry) {
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);

        // Each attribute is set only when its source argument is non-empty.
        if (!TextUtils.isEmpty(revertId)) {
            message.setAttribute("ownerId", revertId);
        }

        if (!TextUtils.isEmpty(ownerId)) {
            message.setAttribute("groupName", ownerId);
        }

        CmdMessageBody body = new CmdMessageBody(action);
        message.addBody(body);
        // The groupName argument is used as the message recipient.
        message.setReceipt(groupName);

        try {
            // The send time is stamped just before sending.
            message.setMsgTime(new Date().getTime());
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // The message is stored locally only after the SDK reports success.
                    ChatMessageStore.addGroupMessage(context, message);
                }

                @Override
                public void onError(int code, String error) {
                    // Resends once with the same arguments after the first error.
                    if (retry) {
                        sendGroupCommand(action, groupName, ownerId, revertId, false);
                    }
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        } catch (Exception e) {
            // An exception thrown by sendMessage itself is only printed and is not retried.
            e.printStackTrace();
        }
    }

    public void sendMembersCommand(final String command, final String ownerId,
                                   final String groupId, final String[] usernames) {
        // Public calls allow one retry, as in sendGroupCommand.
        sendMembersCommand(command, ownerId, groupId, usernames, true);
    }

    private void sendMembersCommand(final String command, final String ownerId,
                                    final String groupId, final String[] usernames,
                                    final boolean retry) {
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);

        CmdMessageBody body = new CmdMessageBody(command);
        message.addBody(body);
        message.setReceipt(groupId);

        if (!TextUtils.isEmpty(ownerId)) {
            message.setAttribute("ownerId", ownerId);
        }

        // When usernames is given, the members are sent as a JSON array under "members"; an empty
        // array is still attached.
        if (usernames != null) {
            JSONArray array = new JSONArray();
            for (String username : usernames) {
                array.put(username);
            }
            message.setAttribute("members", array);
        }

        try {
            message.setMsgTime(new Date().getTime());
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Unlike sendGroupCommand, a successful send is stored through
                    // addGroupMessageCopy.
                    ChatMessageStore.addGroupMessageCopy(context, message);
                }

                @Override
                public void onError(int code, String error) {
                    // Retries once, just like sendGroupCommand.
                    if (retry) {
                        sendMembersCommand(command, ownerId, groupId, usernames, false);
                    }
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMembersCommand(final String command, final String groupId,
                                   final String[] usernames) {
        // Omits the owner, so no ownerId attribute is set.
        sendMembersCommand(command, null, groupId, usernames);
    }
}
