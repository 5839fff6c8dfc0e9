package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * 本地数据库：按配置的库名与版本打开，新建时执行配置中的建表语句（以分号分隔）。
 */
public class DatabaseManager extends SQLiteOpenHelper {
	private static DatabaseManager instance;
	private final String config;

	/**
	 * UiHandler.getContext() must already be set before init.
	 */
	private DatabaseManager(String name, int version, String config) {
		super(UiHandler.getContext(), name, null, version);
		this.config = config;
	}

	/**
	 * Each call replaces the instance; getWritableDatabase opens the file now, so onCreate or
	 * onUpgrade runs here.
	 */
	public static synchronized void init(String name, int version, String config) {
		instance = new DatabaseManager(name, version, config);
		instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (TextUtils.isEmpty(config)) {
			return;
		}
		// Plain split: a ';' inside a string literal would cut that statement in two.
		for (String sql : config.split(";")) {
			if (sql.trim().length() > 0) {
				db.execSQL(sql);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades rerun the creation statements on the existing database, so they must succeed
		// when the tables already exist.
		onCreate(db);
	}
}
