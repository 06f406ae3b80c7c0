/*
 * Opens the SQLite file huatangji.db through ORMLite and creates the draft table the first time
 * the file is created. getHelper builds the helper lazily under the class lock and then keeps it
 * for the whole process, built on the application context. Changing the version makes onUpgrade
 * drop tb_draft and create it again, which deletes every saved draft.
 */
package com.qualazo.huatangji.activity.draft;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库(草稿箱), 整个应用共用一个实例
 */
public class ORMDataBaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "huatangji.db";
	/**
	 * Raising this value runs onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1;

	private static ORMDataBaseHelper instance;

	private ORMDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized ORMDataBaseHelper getHelper(Context context) {
		if (instance == null) {
			// Built on the application context, so the shared instance holds no reference to the
			// calling activity.
			instance = new ORMDataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, DraftBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, DraftBean.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
