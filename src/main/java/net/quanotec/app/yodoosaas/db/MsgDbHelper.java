/*
 * Opens a per-user SQLite message database whose file name comes from the current user id, so user
 * "chat42" gets "chat42_yodoomsg.db". It creates the single table fkb_sys_msg in it. One shared
 * instance is kept until closeDatabase closes the connection and clears it, so the next
 * getInstance opens the file of whoever is current then.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.quanotec.app.yodoosaas.controller.AppController;

public class MsgDbHelper extends SQLiteOpenHelper {

	private static MsgDbHelper instance;

	private static final int DATABASE_VERSION = 10;

	private MsgDbHelper(Context context) {
		super(context, getDbName(), null, DATABASE_VERSION);
	}

	public static MsgDbHelper getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the shared helper outlives no single Activity.
			instance = new MsgDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getDbName() {
		return AppController.getInstance().getCurrentUserId() + "_yodoomsg.db";
	}

	private static final String COLUMN_NAME_ID = "msgid";
	private static final String COLUMN_NAME_TYPE = "type";
	private static final String COLUMN_NAME_TITLE = "title";
	private static final String COLUMN_NAME_URL = "url";
	private static final String COLUMN_NAME_PICURL = "picurl";
	private static final String COLUMN_NAME_CONTENT = "content";
	private static final String COLUMN_NAME_USERNAME = "username";
	private static final String COLUMN_NAME_PUSHTIME = "pushtime";
	private static final String COLUMN_NAME_STATUS = "status";

	private static final String fkb_sys_msg = "fkb_sys_msg";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// msgid is an autoincrement primary key. DatabaseManager writes rows with replace, so
		// saving a message again under the same msgid overwrites the old row.
		String fkbMsgTableSql = "CREATE TABLE " + fkb_sys_msg + " ("
				+ COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME_USERNAME + " TEXT, "
				+ COLUMN_NAME_TYPE + " INTEGER, "
				+ COLUMN_NAME_TITLE + " TEXT, "
				+ COLUMN_NAME_PUSHTIME + " TEXT, "
				+ COLUMN_NAME_URL + " TEXT, "
				+ COLUMN_NAME_PICURL + " TEXT, "
				+ COLUMN_NAME_CONTENT + " TEXT, "
				+ COLUMN_NAME_STATUS + " INTEGER); ";

		db.execSQL(fkbMsgTableSql);
	}

	/**
	 * Left empty, so raising DATABASE_VERSION runs no migration and the existing table stays as it
	 * is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void closeDatabase() {

		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				if (db.isOpen()) db.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}
