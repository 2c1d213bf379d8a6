/*
 * Keeps two SQLite databases behind one shared object. The contact database from EasemobDbHelper
 * holds the users, pref and new_friends_msgs tables. The per-user message database from
 * MsgDbHelper holds fkb_sys_msg. init must run before any table method, because every method
 * dereferences the helpers it sets. Most public methods are synchronized on this single instance,
 * so reads and writes from different threads run one at a time. Each method maps cursor rows by
 * hand to and from EasemobUser, ContactRequest and FkbSysMessage.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quanotec.app.yodoosaas.domain.ContactRequest;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.entity.FkbSysMessage;

public class DatabaseManager {

	/**
	 * Created eagerly, so getInstance never returns null, but both helpers stay null until init
	 * runs.
	 */
	private static DatabaseManager instance = new DatabaseManager();

	private EasemobDbHelper dbHelper;
	private MsgDbHelper msgDbHelper;

	/**
	 * Package-private and must run first; without it the first call on dbHelper or msgDbHelper
	 * throws a NullPointerException.
	 */
	void init(Context context) {
		dbHelper = EasemobDbHelper.getInstance(context);
		msgDbHelper = MsgDbHelper.getInstance(context);
	}

	public static synchronized DatabaseManager getInstance() {
		return instance;
	}

	/*************************** users 表操作  *****************************/

	/**
	 * 保存好友list
	 *
	 * @param contactList
	 */
	public synchronized void replaceUsers(List<EasemobUser> contactList) {
		// The whole users table is cleared first, so afterwards it holds exactly the given list,
		// and an empty list leaves it empty. A null nick or token is simply not put, so that
		// column keeps its default. The token is written to the avatar column.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("users", null, null);
			for (EasemobUser user : contactList) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				if (user.getNick() != null) {
					values.put("nick", user.getNick());
				}
				if (user.getAccountToken() != null) {
					values.put("avatar", user.getAccountToken());
				}
				// replace inserts the row, or overwrites the existing row when it conflicts on a
				// unique column instead of failing.
				db.replace("users", null, values);
			}
		}
	}

	/**
	 * 获取contactlist
	 *
	 * @return
	 */
	public synchronized Map<String, EasemobUser> getUsersMap() {
		// Rebuilds every users row into a map keyed by username; it is a HashMap, so the result
		// carries no order.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, EasemobUser> users = new HashMap<String, EasemobUser>();
		if (db.isOpen()) {
			String sql = "select * from users";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex("username"));
				String nick = cursor.getString(cursor.getColumnIndex("nick"));
				String token = cursor.getString(cursor.getColumnIndex("avatar"));
				EasemobUser user = new EasemobUser();
				user.setUsername(username);
				user.setNick(nick);
				user.setAccountToken(token);
				// The header letter is taken from the nick when it is non-empty, otherwise from
				// the username.
				String headerName = null;
				if (!TextUtils.isEmpty(user.getNick())) {
					headerName = user.getNick();
				} else {
					headerName = user.getUsername();
				}
				// The four built-in list entries get an empty header instead of a letter.
				if (username.equals("item_new_friends") || username.equals("item_groups")
						|| username.equals("item_chatroom") || username.equals("item_robots")) {
					user.setAccountName("");
				} else if (Character.isDigit(headerName.charAt(0))) {
					user.setAccountName("#");
				} else {
					// Otherwise the first character goes through HanziToPinyin and the first
					// letter of its target is upper-cased, so a nick of "anna" gives "A".
					user.setAccountName(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase(Locale.getDefault()));
					char header = user.getAccountName().toLowerCase(Locale.getDefault()).charAt(0);
					// Anything outside a to z after lower-casing, such as punctuation, falls back
					// to "#".
					if (header < 'a' || header > 'z') {
						user.setAccountName("#");
					}
				}
				users.put(username, user);
			}
			cursor.close();
		}

		return users;
	}

	public synchronized void deleteUser(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes the rows whose username matches; an unknown name deletes nothing.
			db.delete("users", "username = ?", new String[]{username});
		}
	}

	/**
	 * Unlike replaceUsers, this writes one row and leaves the rest of the table alone.
	 */
	public synchronized void saveUser(EasemobUser user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		if (user.getNick() != null) {
			values.put("nick", user.getNick());
		}
		if (user.getAccountToken() != null) {
			values.put("avatar", user.getAccountToken());
		}
		if (db.isOpen()) {
			db.replace("users", null, values);
		}
	}

	/**
	 * 保存屏蔽群组
	 *
	 * @param groups
	 */
	public void saveDisabledGroups(List<String> groups) {
		// Stored in the disabled_groups column of the pref row and read back by getDisabledGroups.
		savePref("disabled_groups", groups);
	}

	/**
	 * 获取屏蔽群组
	 *
	 * @return
	 */
	public List<String> getDisabledGroups() {

		return loadPref("disabled_groups");
	}

	/**
	 * 获取屏蔽的 ID
	 *
	 * @return
	 */
	public List<String> getDisabledIds() {

		return loadPref("disabled_ids");
	}

	private synchronized void savePref(String column, List<String> ids) {
		// Joins the ids with commas, so ["g1","g2"] becomes "g1,g2". An empty list becomes "",
		// which loadPref later returns as null.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			if (i != 0) {
				builder.append(",");
			}
			builder.append(ids.get(i));
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(column, builder.toString());

			// The update has no where clause, so it rewrites this column in every pref row. Only
			// when pref has no rows at all does replace add the first one.
			boolean c = prefExists(column);
			if (c) {
				db.update("pref", values, null, null);
			} else {
				db.replace("pref", null, values);
			}
		}
	}

	/**
	 * Although it selects one column, it only tests whether pref has any row, so the result is the
	 * same for every valid column name.
	 */
	private synchronized boolean prefExists(String column) {
		boolean c = true;
		// The column name is joined into the SQL, so it must be a real column of pref or rawQuery
		// fails.
		String sql = "select " + column + " from pref";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			c = true;
		} else {
			c = false;
		}
		try {
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Reads the column from the first pref row and splits it on commas, so "g1,g2" yields [g1,
	 * g2]. It returns null, not an empty list, when there is no row or the value is null or empty.
	 */
	private synchronized List<String> loadPref(String column) {
		String sql = "select " + column + " from pref";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String ids = cursor.getString(cursor.getColumnIndex(column));
			if (!TextUtils.isEmpty(ids)) {
				cursor.close();
				String[] idList = ids.split(",");
				if (idList.length > 0) {
					List<String> l = new ArrayList<>();
					Collections.addAll(l, idList);
					return l;
				}
			}
		} else {
			cursor.close();
		}
		return null;
	}

	/**
	 * 保存 contact request
	 *
	 * @param contact
	 */
	synchronized public Integer saveFriendRequest(ContactRequest contact) {

		// requestId is stored in username, fromUser in groupid, toUser in groupname and remark in
		// reason, and getFriendRequests reads them back the same way. Status is stored as the enum
		// ordinal, so reordering RequestStatus changes the meaning of rows already saved.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("username", contact.getRequestId());
			values.put("groupid", contact.getFromUser());
			values.put("groupname", contact.getToUser());
			values.put("reason", contact.getRemark());
			values.put("time", contact.getCreatedTime());
			values.put("status", contact.getStatus().ordinal());
			db.insert("new_friends_msgs", null, values);
			// last_insert_rowid gives the id of the row just inserted on this connection. The
			// method returns -1 when no row comes back or the database is not open.
			String sql = "select last_insert_rowid() from new_friends_msgs";
			Cursor cursor = db.rawQuery(sql, null);
			Integer id = -1;
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
			return id;
		}
		return -1;
	}

	/**
	 * 更新好友请求
	 */
	synchronized public void updateFriendRequest(int id, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Only the row whose id matches changes; values may set any column of
			// new_friends_msgs.
			db.update("new_friends_msgs", values, "id = ?", new String[]{String.valueOf(id)});
		}
	}

	/**
	 * 获取好友请求
	 *
	 * @return
	 */
	public synchronized List<ContactRequest> getFriendRequests() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ContactRequest> msgs = new ArrayList<>();
		if (db.isOpen()) {
			String sql = "select * from new_friends_msgs desc";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {

				ContactRequest contact = new ContactRequest();

				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String username = cursor.getString(cursor.getColumnIndex("username"));
				String fromId = cursor.getString(cursor.getColumnIndex("groupid"));
				String toId = cursor.getString(cursor.getColumnIndex("groupname"));
				String reason = cursor.getString(cursor.getColumnIndex("reason"));
				long time = cursor.getLong(cursor.getColumnIndex("time"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				// The row id goes into requestType, which is where the object keeps the id that
				// updateFriendRequest filters on.
				contact.setRequestType(id);
				contact.setRequestId(username);
				contact.setFromUser(fromId);
				contact.setToUser(toId);
				contact.setRemark(reason);
				contact.setCreatedTime(time);

				// Maps the stored ordinal back to its constant. A value matching none of the six
				// listed leaves the status as ContactRequest starts it.
				if (status == ContactRequest.RequestStatus.BEINVITEED.ordinal()) {
					contact.setStatus(ContactRequest.RequestStatus.BEINVITEED);
				}
				else if (status == ContactRequest.RequestStatus.BEAGREED.ordinal()) {
					contact.setStatus(ContactRequest.RequestStatus.BEAGREED);
				}
				else if (status == ContactRequest.RequestStatus.BEREFUSED.ordinal()) {
					contact.setStatus(ContactRequest.RequestStatus.BEREFUSED);

				}
				else if (status == ContactRequest.RequestStatus.AGREED.ordinal()) {
					contact.setStatus(ContactRequest.RequestStatus.AGREED);
				}
				else if (status == ContactRequest.RequestStatus.REFUSED.ordinal()) {
					contact.setStatus(ContactRequest.RequestStatus.REFUSED);
				}
				else if (status == ContactRequest.RequestStatus.BEAPPLYED.ordinal()) {
					contact.setStatus(ContactRequest.RequestStatus.BEAPPLYED);
				}
				msgs.add(contact);
			}
			cursor.close();
		}
		return msgs;
	}

	/**
	 * 删除好友请求
	 */
	synchronized public void deleteFriendRequests(String contactId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Matches the username column, which holds the request id written by
			// saveFriendRequest.
			db.delete("new_friends_msgs", "username = ?", new String[]{contactId});
		}
	}

	/**
	 * Releases the contact helper and closes the message database. MsgDbHelper.closeDatabase also
	 * clears its singleton, so the next MsgDbHelper.getInstance, such as the one in init, builds a
	 * helper named after whichever user is current then.
	 */
	synchronized public void closeDatabases() {
		if (dbHelper != null) {
			dbHelper.release();
		}
		if (msgDbHelper != null) {
			msgDbHelper.closeDatabase();
		}
	}

	/**
	 * 获取消息列表
	 * @param userId
	 * @return
	 */
	synchronized public List<FkbSysMessage> getSysMessages(String userId) {

		SQLiteDatabase db = msgDbHelper.getReadableDatabase();
		List<FkbSysMessage> msgList = new ArrayList<FkbSysMessage>();
		// 参数为 null 时没有匹配的记录
		if(db.isOpen() && userId != null) {
			// Rows come newest first by pushtime; that column is TEXT, so values compare as
			// strings.
			String sql = "select * from fkb_sys_msg where username = ? order by pushtime desc";
			Cursor cursor = db.rawQuery(sql, new String[]{userId});
			while(cursor.moveToNext()){
				int msgId = cursor.getInt(cursor.getColumnIndex("msgid"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String pushtime = cursor.getString(cursor.getColumnIndex("pushtime"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String picUrl = cursor.getString(cursor.getColumnIndex("picurl"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				FkbSysMessage msg = new FkbSysMessage();
				msg.setMsgId(msgId);
				msg.setType(type);
				msg.setTitle(title);
				msg.setPushTime(pushtime);
				msg.setUrl(url);
				msg.setPicUrl(picUrl);
				msg.setMsgContent(content);
				msg.setStatus(status);
				msgList.add(msg);
			}
			cursor.close();

		}
		return msgList;
	}

	/**
	 * 获取消息列表
	 * @param userId
	 * @param type
	 * @return
	 */
	synchronized public List<FkbSysMessage> getSysMessagesByType(String userId, String type) {

		SQLiteDatabase db = msgDbHelper.getReadableDatabase();
		List<FkbSysMessage> msgList = new ArrayList<FkbSysMessage>();
		// 参数为 null 时没有匹配的记录
		if(db.isOpen() && userId != null && type != null) {
			String sql = "select * from fkb_sys_msg where username = ? and type = ? order by pushtime desc";
			Cursor cursor = db.rawQuery(sql, new String[]{userId, type});
			while(cursor.moveToNext()){
				int msgId = cursor.getInt(cursor.getColumnIndex("msgid"));
				int msgType = cursor.getInt(cursor.getColumnIndex("type"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String pushtime = cursor.getString(cursor.getColumnIndex("pushtime"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String picUrl = cursor.getString(cursor.getColumnIndex("picurl"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				FkbSysMessage msg = new FkbSysMessage();
				msg.setMsgId(msgId);
				msg.setType(msgType);
				msg.setTitle(title);
				msg.setPushTime(pushtime);
				msg.setUrl(url);
				msg.setPicUrl(picUrl);
				msg.setMsgContent(content);
				msg.setStatus(status);
				msgList.add(msg);
			}
			cursor.close();

		}
		return msgList;
	}

	/**
	 * 保存消息列表
	 * @param msgList
	 * @param userId
	 */
	synchronized public void saveSysMessages(List<FkbSysMessage> msgList, String userId) {
		SQLiteDatabase db = msgDbHelper.getWritableDatabase();
		if(db.isOpen()){

			// Each message is stored under the given userId with status forced to 0. msgid is the
			// primary key, so replace overwrites a message saved earlier under the same id and
			// resets its status to 0 as well.
			for (FkbSysMessage msg : msgList) {
				ContentValues values = new ContentValues();
				values.put("msgid", msg.getMsgId());
				values.put("username", userId);
				values.put("type", msg.getType());
				values.put("title", msg.getTitle());
				values.put("url", msg.getUrl());
				values.put("picurl", msg.getPicUrl());
				values.put("content", msg.getMsgContent());
				values.put("pushtime", msg.getPushTime());
				values.put("status", 0);
				db.replace("fkb_sys_msg", null, values);
			}
		}
	}

	/**
	 * 删除消息
	 * @param msgId
	 */
	synchronized public void deleteSysMessage(String msgId) {
		SQLiteDatabase db = msgDbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes at most one row, since msgid is the table's primary key.
			db.delete("fkb_sys_msg", "msgid = ?", new String[]{msgId});
		}
	}

	/**
	 * 按类型删除消息
	 * @param userId
	 * @param type
	 */
	synchronized public void deleteSysMessagesByType(String userId, String type) {
		SQLiteDatabase db = msgDbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every message of that type, but only for the given user.
			db.delete("fkb_sys_msg", "username = ? and type =?", new String[]{userId, type});
		}
	}

	/**
	 * 修改消息
	 * @param msgId
	 * @param values
	 */
	synchronized public void updateSysMessage(int msgId, ContentValues values) {

		SQLiteDatabase db = msgDbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update("fkb_sys_msg", values, "msgid = ?", new String[]{String.valueOf(msgId)});
		}
	}
}
