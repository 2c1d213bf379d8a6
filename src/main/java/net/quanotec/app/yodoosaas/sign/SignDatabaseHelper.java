/*
 * Process-wide ORMLite helper for the "SignDb.db" SQLite file holding the UserMySignData and
 * SignRemark tables. Callers get the single instance through getInstance and then obtain DAOs,
 * which are created on first request and cached in fields.
 */
package net.quanotec.app.yodoosaas.sign;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.quanotec.app.yodoosaas.entity.SignRemark;
import net.quanotec.app.yodoosaas.entity.UserMySignData;

public class SignDatabaseHelper extends OrmLiteSqliteOpenHelper{
	private static SignDatabaseHelper instance;

	// 数据库版本号
	private static int version = 1;

	private Dao<UserMySignData, Integer> userSignDao;
	private Dao<SignRemark, Integer> signRemarkDao;

	private SignDatabaseHelper(Context context) {
		super(context, "SignDb.db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		// Errors are only printed, so a failed table creation leaves the database without that
		// table.
		try {//创建两个表
			TableUtils.createTable(connectionSource, UserMySignData.class);
			TableUtils.createTable(connectionSource, SignRemark.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Upgrade drops tables and rebuilds them through onCreate, so stored data is not kept
		// across versions.
		try {
			TableUtils.dropTable(connectionSource, UserMySignData.class, true);
			TableUtils.dropTable(connectionSource, UserMySignData.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first caller's context builds the instance; contexts passed by later callers are
	 * ignored.
	 */
	public static synchronized SignDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (SignDatabaseHelper.class) {
				if (instance == null) {
					instance = new SignDatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	public Dao<UserMySignData, Integer> getUserSignDao() throws SQLException {
		if (userSignDao == null) {
			userSignDao = getDao(UserMySignData.class);
		}
		return userSignDao;
	}
	/**
	 * Created on first call and then reused until close resets the cached field.
	 */
	public Dao<SignRemark, Integer> getSignRemarkDao() throws SQLException {
		if (signRemarkDao == null) {
			signRemarkDao = getDao(SignRemark.class);
		}
		return signRemarkDao;
	}

	/**
	 * After closing, the user-sign DAO field is cleared so the next getUserSignDao call builds a
	 * new one.
	 */
	@Override
	public void close() {
		super.close();
		userSignDao = null;
	}
}
