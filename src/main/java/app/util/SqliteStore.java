/*
 * Reads string values by key from a single-table SQLite database named jsb.sqlite. It opens the
 * database lazily and keeps the handle in a static field for reuse across calls. getItemValue is
 * the only public entry point. DbHelper creates the data table on first open and only logs on
 * upgrade. Errors are logged and give a null result.
 */
package app.util;

import app.logging.SdkLogger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * SQLite 数据库存储工具类
 * 提供访问内部存储的键值对数据库功能
 */
public class SqliteStore {

  private static SQLiteDatabase database;

  /**
   * 根据键获取存储的值
   *
   * @param context 上下文
   * @param key     要查询的键
   * @return 对应键的值，不存在则返回 null
   */
  public static String getItemValue(Context context, String key) {
    // A null or empty key returns null without opening the database.
    if (TextUtils.isEmpty(key)) {
      SdkLogger.logDebug(
          "COM-SqliteUtil",
          "" + key);
      return null;
    }
    String value = null;
    try {
      // The database is reopened whenever the cached handle is missing or closed; the context is
      // used only in that case.
      if (database == null || !database.isOpen()) {
        DbHelper helper = new DbHelper(context);
        database = helper.getWritableDatabase();
        if (database == null || !database.isOpen()) {
          return null;
        }
        SdkLogger.logDebug("COM-SqliteUtil",
            "getItemValue, \u6210\u529f\u6253\u5f00\u6570\u636e\u5e93,mDatabase = " + database);
      }
      // try-with-resources closes the cursor even if reading throws.
      try (final Cursor cursor = database.rawQuery("select value from data where key=?",
          new String[]{key})) {
        // The loop keeps reading until it holds a non-null value; if another row follows, it stops
        // there. Because key is the primary key, normally at most one row matches.
        while (cursor.moveToNext()) {
          if (value != null) {
            SdkLogger.logDebug("COM-SqliteUtil",
                "\u8fd9\u4e2akey\u5bf9\u5e94\u7684value\u6709\u591a\u4e2a,\u53ea\u53d6\u975e\u7a7a\u7684\u7b2c\u4e00\u4e2a.");
            break;
          }
          value = cursor
              .getString(
                  cursor.getColumnIndex("value"));
        }
      }
    } catch (Exception e) {
      // Any exception, such as a failed open or query, is logged, and the method returns whatever
      // value was read before it, usually null.
      SdkLogger.logDebug("COM-SqliteUtil",
          "" + e.getMessage());
    }
    return value;
  }

  /**
   * 数据库助手类
   * 管理 SQLite 数据库的创建和版本升级
   */
  private static class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
      super(context, "jsb.sqlite", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // key is the primary key, so each key can hold at most one row.
      db.execSQL("CREATE TABLE IF NOT EXISTS data(key TEXT PRIMARY KEY,value TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
        int newVersion) {
      // This only logs; no table is dropped or altered.
      SdkLogger.logDebug("COM-SqliteUtil",
          "Upgrading database from version " +
              oldVersion +
              "" +
              newVersion +
              ", which will destroy all old data");
    }
  }
}
