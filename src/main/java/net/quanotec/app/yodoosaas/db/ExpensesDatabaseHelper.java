/*
 * Opens a per-user SQLite database through ORMLite and keeps one shared helper for it. The file
 * name is built from the current user id when the helper is constructed, so the helper stays tied
 * to that user until close() clears the singleton. The first open creates nine entity tables. An
 * upgrade drops all nine tables and creates them again. Only the ExpensesDetail DAO is cached
 * here, and close() discards it together with the singleton.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.entity.BillStandard;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.entity.Supplier;

public class ExpensesDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Shared helper. It is reset to null by close(), so the next getInstance builds a new helper
     * with a freshly computed database name.
     */
    private static ExpensesDatabaseHelper instance;
    private Dao<ExpensesDetail, Integer> expensesDetailDao;

    private ExpensesDatabaseHelper(Context context) {
        // getDbName() runs once here, so the database file is fixed for the life of this helper;
        // schema version 1 is passed.
        super(context, getDbName(), null, 1);
    }

    public static ExpensesDatabaseHelper getInstance(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to a
        // caller's activity.
        context = context.getApplicationContext();
        // Double-checked: the lock is taken only while no helper exists, and the second check
        // inside it stops two racing callers from building two helpers.
        if (instance == null) {
            synchronized (ExpensesDatabaseHelper.class) {
                if (instance == null) {
                    instance = new ExpensesDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Every entity table is created in one try block, so a failure stops the remaining
            // tables from being created.
            TableUtils.createTable(connectionSource, ExpensesDetail.class);
            TableUtils.createTable(connectionSource, ServerAddress.class);
            TableUtils.createTable(connectionSource, Currency.class);
            TableUtils.createTable(connectionSource, Supplier.class);
            TableUtils.createTable(connectionSource, City.class);
            TableUtils.createTable(connectionSource, PostFile.class);
            TableUtils.createTable(connectionSource, ExpensesStandard.class);
            TableUtils.createTable(connectionSource, BillStandard.class);
            TableUtils.createTable(connectionSource, CitySortModel.class);
            Log.e(getClass().getSimpleName(), "创建成功！");
        } catch (Exception e) {
            // Failures are only logged and printed; nothing is rethrown to the framework.
            Log.e(getClass().getSimpleName(), "创建失败！");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors for tables that are missing. Every upgrade discards all
            // stored rows rather than migrating them.
            TableUtils.dropTable(connectionSource, ExpensesDetail.class, true);
            TableUtils.dropTable(connectionSource, ServerAddress.class, true);
            TableUtils.dropTable(connectionSource, Currency.class, true);
            TableUtils.dropTable(connectionSource, Supplier.class, true);
            TableUtils.dropTable(connectionSource, City.class, true);
            TableUtils.dropTable(connectionSource, PostFile.class, true);
            TableUtils.dropTable(connectionSource, ExpensesStandard.class, true);
            TableUtils.dropTable(connectionSource, BillStandard.class, true);
            TableUtils.dropTable(connectionSource, CitySortModel.class, true);
            // The tables are created again with the same onCreate used for a new database.
            onCreate(db, connectionSource);
            Log.e(getClass().getSimpleName(), "更新成功！");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "更新失败！");
            e.printStackTrace();
        }
    }

    /**
     * Lazily created on first call and then reused; a failing getDao throws SQLException to the
     * caller and leaves the field null.
     */
    public Dao<ExpensesDetail, Integer> getExpensesDetailDao() throws SQLException {
        if (expensesDetailDao == null) {
            expensesDetailDao = getDao(ExpensesDetail.class);
        }
        return expensesDetailDao;
    }

    @Override
    public void close() {
        super.close();
        // Clearing the cached DAO and the singleton makes the next getInstance reopen the
        // database, with the name taken from whichever user is current then.
        expensesDetailDao = null;
        instance = null;
    }

    private static String getDbName() {
        // For example, a current user id of 42 gives the file "42_expenses.db", so each user gets
        // a separate database.
        return AppController.getInstance().getCurrentUserId() + "_expenses.db";
    }


}
