/*
 * ORMLite helper for the per-user database holding users, groups and schedules, cached as one
 * process-wide instance. The file name comes from the current user id when the instance is first
 * built, so switching users needs release() before the next getInstance. Schema errors are logged
 * and swallowed, not rethrown.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.User;

public class YodooDbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Any existing file below 16 has its group table rebuilt in onUpgrade.
     */
    private static final int version = 16;
    private static YodooDbHelper instance;

    private YodooDbHelper(Context context) {
        super(context, databaseName(), null, version);
    }

    public static YodooDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new YodooDbHelper(context.getApplicationContext());
        }

        return instance;
    }

    private static String databaseName() {
        String userId = AppController.getInstance().getCurrentUserId();
        return userId + "_yodoo.db";
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Group.class);
            TableUtils.createTable(connectionSource, Schedule.class);

            Log.e(getClass().getSimpleName(), "创建成功！");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "创建失败！");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Drops and recreates only the Group table, losing stored groups; User and Schedule
            // keep their rows and columns. This one check covers every older version, e.g. an
            // upgrade from 9 or from 15 does the same thing.
            if (oldVer < 16) {
                TableUtils.dropTable(connectionSource, Group.class, true);
                TableUtils.createTable(connectionSource, Group.class);
            }
            Log.e(getClass().getSimpleName(), "更新成功！");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "更新失败！");
            e.printStackTrace();
        }
    }

    /**
     * Closes the cached helper and clears it; objects still holding a reference, such as
     * YodooDbManager's dbHelper, keep the closed helper.
     */
    public void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

}
