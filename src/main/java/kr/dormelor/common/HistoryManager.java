/*
 * Keeps texts in a SQLite table with their insert time and returns them newest first. Adding does
 * not trim; a caller must call trimHistory to cut the table back to the newest MAX_ITEMS rows.
 */
package kr.dormelor.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans and lookups in the app's own SQLite database, newest first, at most MAX_ITEMS kept.
 */
public final class HistoryManager {

  private static final int MAX_ITEMS = 50;
  private static final String TABLE = "history";

  private final SQLiteOpenHelper helper;

  public HistoryManager(Context context) {
    // Version 1 with an empty onUpgrade: the table is created only when the database file is first
    // made.
    helper = new SQLiteOpenHelper(context, "history.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, timestamp INTEGER)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
  }

  public void addHistoryItem(String text) {
    ContentValues values = new ContentValues();
    values.put("text", text);
    values.put("timestamp", System.currentTimeMillis());
    helper.getWritableDatabase().insert(TABLE, null, values);
  }

  public List<Result> getHistoryItems() {
    List<Result> items = new ArrayList<Result>();
    Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] {"text", "timestamp"},
        null, null, null, null, "timestamp DESC, id DESC");
    try {
      while (cursor.moveToNext()) {
        items.add(new Result(cursor.getString(0), cursor.getLong(1)));
      }
    } finally {
      cursor.close();
    }
    return items;
  }

  public void trimHistory() {
    // The subquery picks the newest ids in the same order getHistoryItems uses and deletes the
    // rest: with 53 rows, the 3 oldest go.
    helper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id NOT IN (SELECT id FROM "
        + TABLE + " ORDER BY timestamp DESC, id DESC LIMIT ?)", new Object[] {MAX_ITEMS});
  }

  public void clearHistory() {
    helper.getWritableDatabase().delete(TABLE, null, null);
  }

}
