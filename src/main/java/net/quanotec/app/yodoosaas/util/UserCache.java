/*
 * Turns Easemob chat messages and contact data into display text, plus a few device checks.
 * getNotificationText and getMessageDigest follow the same steps: choose a base text from the
 * message type, replace the raw sender and recipient ids in it with their remarks from
 * UserManager, turn carriage returns into newlines, and put "name: " in front when wanted; both
 * return early for a received location. CMD messages about groups are worded by getCmdMessageText,
 * which the digest path calls. The attribute checks accept a flag stored either as a boolean or as
 * the string "true", and setHeaderLetter sets a contact's index letter.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;

import org.json.JSONArray;

/**
 * 工具类
 */
public class UserCache {
    /**
     * 判断是否有网络
     * 
     * @param ctx
     * @return
     */
    public static boolean isNetworkAvailable(Context ctx) {
        // A null context yields false rather than an exception.
        if (ctx != null)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null)
            {
                // With no active network the result is false; otherwise it is whatever isAvailable
                // reports for that network.
                return activeNetworkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * 检测Sdcard是否存在
     * 
     * @return
     */
    public static boolean isSdCardMounted() {
        // Only full read-write mounting counts; a read-only mount, MEDIA_MOUNTED_READ_ONLY,
        // returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getNotificationText(EMMessage message,Context context) {
        // The generic new-message text is the default: it is returned as is for a null message and
        // for CMD actions other than WORKS.
        String ticker = getResString(context, R.string.has_one_new_message);
        if (null != message) {
            String from = message.getFrom();
            String to = message.getTo();
            UserManager userManager = UserManager.getInstance(context);
            User fromuser = userManager.getUser(from);
            // Both lookups are dereferenced below without a null check, so UserManager must return
            // a user for the sender and the recipient ids.
            User touser = userManager.getUser(to);

            String name = fromuser.getRemark();


            switch (message.getType()) {
            case LOCATION:
                // A received location returns at once: the location_recv text is formatted with
                // the sender name, so the id replacement and the sender prefix are skipped.
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    ticker = getResString(context, R.string.location_recv, name).replaceAll("\r", "\n");
                    return ticker;
                } else {
                    ticker = getResString(context, R.string.location_prefix);
                }
                break;
            case IMAGE: // 图片消息
                ticker = getResString(context, R.string.picture);
                break;
            case VOICE:// 语音消息
                ticker = getResString(context, R.string.voice);
                break;
            case VIDEO: // 视频消息
                ticker = getResString(context, R.string.video);
                break;
            case TXT: // 文本消息

                TextMessageBody txtBody =(TextMessageBody) message.getBody();
                if(isAtUserMessage(message)){
                    ticker = context.getString(R.string.lable_user_at_your);
                }else if(isIndianaMessage(message)){
                    ticker = getResString(context, R.string.indiana);
                }else if(message.getBooleanAttribute("is_voice_call", false)){
                    //语音通话
                    ticker = getResString(context, R.string.voice_call) + txtBody.getMessage();
                }else{
                    // Each bracketed token of two to five characters is replaced by the expression
                    // label; e.g. "ok [smile]" becomes "ok " followed by that label, while "[a]"
                    // is kept because one character is too short.
                    ticker = txtBody.getMessage().replaceAll("\\[.{2,5}\\]", getResString(context, R.string.expression));
                }
                
                break;
            case FILE: // 一般文件消息
                ticker = getResString(context, R.string.file);
                break;

            case CMD:
                String action =((CmdMessageBody) message.getBody()).action;
                // Only the WORKS action produces text, taken from the content attribute with the
                // generic text as fallback; a null or any other action returns the generic text
                // with no sender prefix.
                if(action != null){
                    switch (action) {
                    case "WORKS":
                        ticker = message.getStringAttribute("content",ticker);
                        break;
                    default:
                        EMLog.e("CommonUtils", "error, unknow type");
                        return ticker;

                    }
                }else{
                    return ticker;
                }
                break;
                
            default:
                break;
            }
            
            // from and to act as regex patterns and the remarks as quoted replacements; e.g. with
            // from "u7" and remark "Ann", "u7 shared a file" becomes "Ann shared a file".
            ticker =ticker.replaceAll(from, quoteRemark(name)).replaceAll(to, quoteRemark(touser.getRemark()));
            ticker = ticker.replaceAll("\r", "\n");
            // 发送者id不为-1时，在内容前面加上发送者名称
            if (fromuser.getId()!=-1) {
                ticker = name + ": " + ticker;
            }
        }

        return ticker;
    }
    
    /**
     * 根据消息内容和消息类型获取消息内容提示
     * @param message
     * @param context
     * @return
     */
    public static String getMessageDigest(EMMessage message, Context context,boolean isAddSenderInfo) {
        // A null message gives an empty digest.
        String digest = "";
        if (null != message) {
            String from = message.getFrom();
            String to = message.getTo();
            UserManager userManager = UserManager.getInstance(context);
            User fromuser = userManager.getUser(from);
            User touser = userManager.getUser(to);

            String name = fromuser.getRemark();
            
            switch (message.getType()) {
            case LOCATION:
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest =  getResString(context, R.string.location_recv);
                    // location_recv is formatted with the sender name and returned at once,
                    // skipping id replacement and the prefix, as in getNotificationText.
                    digest = String.format(digest, name).replaceAll("\r", "\n");
                    return digest;
                } else {
                	digest = getResString(context, R.string.location_prefix);
                }
                break;
            case IMAGE: // 图片消息
                ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                // The picture label is followed directly by the image's file name.
                digest = getResString(context, R.string.picture) + imageBody.getFileName();
                break;
            case VOICE:// 语音消息
                digest = getResString(context, R.string.voice);
                break;
            case VIDEO: // 视频消息
                digest = getResString(context, R.string.video);
                break;
            case TXT: // 文本消息
                TextMessageBody txtBody =(TextMessageBody) message.getBody();
                if(message.getBooleanAttribute("is_voice_call", false)){
                    //语音通话
                    digest = getResString(context, R.string.voice_call) + txtBody.getMessage();
                }else{
                    if(isIndianaMessage(message)){
                        digest = getResString(context, R.string.indiana);
                    }else{
                        // Unlike the notification text, plain text is kept as sent, with bracketed
                        // expression tokens left in place.
                        digest = txtBody.getMessage();
                    }
                }
                break;
            case FILE: // 一般文件消息
                digest = getResString(context, R.string.file);
                break;
            case CMD:
                
                // May be empty: getCmdMessageText returns "" when the sender is unknown, the
                // action is empty, or a group-join message's group is not found.
                digest = getCmdMessageText(message,context);

                break;
            default:
                break;
            }
            digest =digest.replaceAll(from, quoteRemark(name)).replaceAll(to, quoteRemark(touser.getRemark()));
            digest = digest.replaceAll("\r", "\n");
            
            // The parameter is reused so CMD digests never get the sender prefix, even when the
            // caller asks for it.
            isAddSenderInfo = isAddSenderInfo && message.getType() != EMMessage.Type.CMD;
            // 需要时在内容前面加上发送者名称（CMD消息除外）
            if (isAddSenderInfo) {
                digest = name + ": " + digest;
            }
        }

        return digest;
    }
    
    /**
     * Words a CMD message by its action string: group rename, owner change, added members, removed
     * members, group join and member quit each have their own text. Message direction mostly picks
     * between "you" wording and the sender's remark. The result is "" for a null message, an
     * unknown sender or an empty action.
     */
    public static String getCmdMessageText(EMMessage message,Context context){
        String text = "";
        if (null != message) {
            String from = message.getFrom();
            UserManager userManager = UserManager.getInstance(context);
            User fromuser =userManager.getUser(from);
             if(fromuser!= null){
                
                String action =((CmdMessageBody) message.getBody()).action;
                if(!TextUtils.isEmpty(action)){
                    if(action.equals("MODIFY_GROUP_NAME")){
                        String name = message.getStringAttribute("groupName", null);
                        if (message.direct == EMMessage.Direct.SEND) {
                            text = context.getString(R.string.lable_your_modify_group_name_message, name);
                        }else{
                            text = context.getString(R.string.lable_user_modify_group_name_message, fromuser.getRemark(), name);
                        }
                    }else if(action.equals("MODIFY_GROUP_OWNER")){
                        String uId = message.getStringAttribute("ownerId", null);
                        String newName = userManager.getUser(uId).getRemark();
                        if (message.direct == EMMessage.Direct.SEND) {
                            text = context.getString(R.string.lable_your_modify_group_owner_message, newName);
                        }else{
                            // For a received owner change, the new owner being the current user
                            // selects the wording addressed to them.
                            if(uId.equals(userManager.getCurrentUserId())){
                                text = context.getString(R.string.lable_your_modify_group_owner_message_to_you);
                            }else{
                                text = context.getString(R.string.lable_your_modify_group_owner_message, newName);
                            }
                        }
                    }else if(action.equals("GROUP_ADD_MEMBER")){
                        StringBuffer buffer = new StringBuffer();
                        // The ownerId attribute is read as the inviter.
                        String inviterId = message.getStringAttribute("ownerId", null);
                        try {
                            JSONArray jsonArray = message.getJSONArrayAttribute("members");
                            // members holds user ids; a missing or malformed array is caught and
                            // printed, and the text is still built from whatever names were added
                            // before the failure.
                            int len = jsonArray.length();
                            for(int i=0; i<len; i++){
                                String uId = (String) jsonArray.get(i);
                                // Names are joined with "、"; e.g. ids [current user, u2] give the
                                // lable_your text, then "、", then u2's remark.
                                if(i!=0){
                                    buffer.append("、");
                                }
                                if(uId.equals(userManager.getCurrentUserId())){
                                    buffer.append(context.getString(R.string.lable_your));
                                }else{
                                    buffer.append(userManager.getUser(uId).getRemark());
                                }
                                
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A present inviter id decides the wording regardless of direction; only
                        // without it does direction choose.
                        if(!TextUtils.isEmpty(inviterId)) {
                            if(!inviterId.equals(userManager.getCurrentUserId())){
                                text = context.getString(R.string.lable_user_invite_users_prompt, userManager.getUser(inviterId).getRemark(), buffer);
                            }else{
                                text = context.getString(R.string.lable_your_invite_users_prompt, buffer);
                            }
                        }else{
                            if (message.direct == EMMessage.Direct.SEND) {
                                text = context.getString(R.string.lable_your_invite_users_prompt, buffer);
                            }else{
                                text = context.getString(R.string.lable_user_invite_users_prompt, fromuser.getRemark(), buffer);
                            }
                        }
                    }else if(action.equals("GROUP_REMOVE_MEMBER")){
                        StringBuffer buffer = new StringBuffer();
                        try {
                            JSONArray jsonArray = message.getJSONArrayAttribute("members");
                            int len = jsonArray.length();
                            for(int i=0; i<len; i++){
                                String uId = (String) jsonArray.get(i);
                                if(i!=0){
                                    buffer.append("、");
                                }
                                buffer.append(userManager.getUser(uId).getRemark());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (message.direct == EMMessage.Direct.SEND) {
                            text = context.getString(R.string.lable_your_remove_users_prompt, buffer);
                        }else{
                            // Here the removed names come first and the remover's remark second,
                            // the reverse of the invite prompt.
                            text = context.getString(R.string.lable_user_remove_users_prompt, buffer, fromuser.getRemark());
                        }
                    }else if(action.equals("GROUP_INVITER_JOIN")){
                        // For a sender with id -1 the group is looked up by the message's to id,
                        // and its owner, converted with buildChatId, is compared with the current
                        // user. An unknown group gives an empty text.
                        if(fromuser.getId()==-1){
                            GroupManager groupManager = GroupManager.getInstance(context);
                            
                            Group group = groupManager.getGroup2(message.getTo());
                            if(group!=null){
                                String id =userManager.buildChatId(group.getOwnerId());
                                if(!TextUtils.isEmpty(id) && id.equals(userManager.getCurrentUserId())){
                                    text = context.getString(R.string.you_create_a_group_chat);
                                }else{
                                    text = context.getString(R.string.Invite_you_to_join_a_group_chat,group.getOwnerName());
                                }
                            }else{
                                text = "";
                            }
                        }else{
                            if(from.equals(userManager.getCurrentUserId())){
                                text = context.getString(R.string.you_create_a_group_chat);
                            }else{
                                text  =context.getString(R.string.Invite_you_to_join_a_group_chat,fromuser.getRemark());
                            }
                        }
                    }else if(action.equals("GROUP_MEMBER_QUIT")){
                        // When the current user quit, the remark comes from getCurrentUser rather
                        // than the sender lookup.
                        if(from.equals(userManager.getCurrentUserId())){
                            text = context.getString(R.string.user_quite_a_group_chat,userManager.getCurrentUser().getRemark());
                        }else{
                            text = context.getString(R.string.user_quite_a_group_chat,fromuser.getRemark());
                        }
                    }else{
                        // Any other non-empty action falls here, including unrecognised ones, and
                        // is worded as a withdrawn message.
                        if (message.direct == EMMessage.Direct.SEND) {
                            text = context.getString(R.string.lable_your_withdraw_message);
                        }else{
                            text = context.getString(R.string.lable_user_withdraw_message, fromuser.getRemark());
                        }
                    }
                }
            }
        }
        
        return text;
    }
    
    /**
     * With format arguments the resource string is formatted; the two-argument overload is picked
     * when no arguments are passed.
     */
    static String getResString(Context context, int resId, Object... formatArgs){
        return context.getResources().getString(resId, formatArgs);
    }

    static String getResString(Context context, int resId){
        return context.getResources().getString(resId);
    }
    
    @SuppressWarnings("deprecation")
    public static String getTopActivityName(Context context) {
        ActivityManager runningActivity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the single most recent task; on newer Android versions getRunningTasks returns
        // only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = runningActivity.getRunningTasks(1);
        if (null != runningTaskInfo){
            return (runningTaskInfo.get(0).topActivity).getClassName();
        }
        // Empty string when the task list is null.
        return "";
    }
    
    /**
     * 是否为事务消息
     *
     * @param message
     * @return
     */
    public static boolean isAffairsMessage(EMMessage message) {
        boolean isAffairsMessage = false;
        if (null != message) {
            // The flag is read first as a boolean; if that is false or absent, a string value
            // equal to "true" in any case, e.g. "TRUE", also counts.
            isAffairsMessage = message.getBooleanAttribute("affairsMessage", false);
            if (!isAffairsMessage) {
                String text = message.getStringAttribute("affairsMessage", "false");
                isAffairsMessage = text.equalsIgnoreCase("true");
            }
        }
        return isAffairsMessage;
    }
    
    /**
     * 是否为indiana消息
     *
     * @param message
     * @return
     */
    public static boolean isIndianaMessage(EMMessage message) {
        boolean isIndianaMessage = false;
        if (null != message) {
            // Same two-form check as isAffairsMessage, on the indiana attribute.
            isIndianaMessage = message.getBooleanAttribute("indiana", false);
            if (!isIndianaMessage) {
                String text = message.getStringAttribute("indiana", "false");
                isIndianaMessage = text.equalsIgnoreCase("true");
            }
        }
        return isIndianaMessage;
    }
    
    /**
     * 是否为@用户消息
     *
     * @param message
     * @return
     */
    public static boolean isAtUserMessage(EMMessage message) {
        boolean isAtUserMessage = false;
        // Only CMD messages whose action is AT_USER can qualify; the isAtUser attribute then gets
        // the same boolean-or-string check.
        if (null != message &&  message.getType() == EMMessage.Type.CMD) {
            String action = ((CmdMessageBody) message.getBody()).action;
            if (!TextUtils.isEmpty(action) && action.equals("AT_USER")) {
                isAtUserMessage = message.getBooleanAttribute("isAtUser", false);
                if (!isAtUserMessage) {
                    String text = message.getStringAttribute("isAtUser", "false");
                    isAtUserMessage = text.equalsIgnoreCase("true");
                }
            }
        }
        return isAtUserMessage;
    }

    /**
     * 设置header属性（联系人名称的首字母，无法识别时为#）
     *
     * @param username
     * @param user
     */
    public static void setHeaderLetter(String username, User user) {
        String headerName = user.getRemark();
        // The item_groups username gets an empty header; other users are keyed by their remark,
        // not by username.
        if (username.equals("item_groups")) {
            user.setHeader("");
        } else if (!TextUtils.isEmpty(headerName) && Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            String headerStr;
            try {
                // Only the first character is converted; e.g. a token with target "zhang" gives
                // "Z". A null or empty remark throws inside the try and falls back to "#".
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(headerName.substring(0, 1));
                if(tokens != null && tokens.size() != 0){
                    headerStr = tokens.get(0).target.substring(0, 1).toUpperCase(Locale.getDefault());
                }else{
                    headerStr = "#";
                }
            } catch (Exception e) {
                e.printStackTrace();
                headerStr = "#";
            }
            user.setHeader(headerStr);

            // Any header whose lower-cased first character is outside a to z, such as punctuation,
            // is replaced by "#".
            char header = headerStr.toLowerCase(Locale.getDefault()).charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
            
        }
    }

    /** A remark as a literal replacement; null stays null, as replaceAll was given before. */
    private static String quoteRemark(String remark) {
        // quoteReplacement escapes $ and \, so a remark such as "A$1" is inserted literally
        // instead of as a group reference.
        return remark == null ? null : Matcher.quoteReplacement(remark);
    }
}
