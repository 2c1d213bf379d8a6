/*
 * Opens a per-user SQLite database of chat contacts, friend-request messages, preference lists and
 * robot accounts, held as a lazily created process-wide singleton. The file name is fixed when the
 * first getInstance call builds the helper, so a change of user only takes effect after release()
 * clears the cached instance. onCreate builds the full version-4 schema at once, while onUpgrade
 * replays only the steps an older file lacks.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.quanotec.app.yodoosaas.controller.AppController;

public class EasemobDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for existing files, so each new step must
     * go into onUpgrade as well as onCreate.
     */
    private static final int version = 4;
    private static EasemobDbHelper instance;

    private EasemobDbHelper(Context context) {
        super(context, databaseName(), null, version);
    }

    public static EasemobDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EasemobDbHelper(context.getApplicationContext());
        }

        return instance;
    }

    private static String databaseName() {
        // The current user's id prefixes the file name, e.g. id u42 gives u42_easemob.db, so each
        // account gets its own file.
        String userId = AppController.getInstance().getCurrentUserId();
        return userId + "_easemob.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE users (nick TEXT, avatar TEXT, username TEXT PRIMARY KEY);");
        db.execSQL("CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ");
        db.execSQL("CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);");
        db.execSQL("CREATE TABLE robots (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // The checks are cumulative, not else-if: a version-2 file runs both the pref and the
        // robots steps.
        if (oldVer < 2) {
            db.execSQL("ALTER TABLE users ADD COLUMN avatar TEXT ;");
        }
        if (oldVer < 3) {
            db.execSQL("CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);");
        }
        if (oldVer < 4) {
            db.execSQL("CREATE TABLE robots (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT);");
        }
    }

    /**
     * Closes the database and drops the singleton so the next getInstance reopens under the
     * then-current user's file name; a close failure is only printed, and the instance is cleared
     * either way.
     */
    public void release() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

}
