/*
 * Stores per-thread download progress in the filedownlog table, with one row per path and thread
 * id holding bytes done and the total file size. A single lazily created instance wraps
 * DownloadDbOpenHelper. destory closes it and clears the instance, so the next getInstance opens a
 * fresh one. Rows are written once with insertLogs, advanced with updateLogs and removed with
 * delete.
 */
package cn.callalin.android.core.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

class DownloadDbHelper {

    private DownloadDbOpenHelper dbHelper;

    private static DownloadDbHelper instance;

    public static DownloadDbHelper getInstance() {

        if (instance == null) {
            instance = new DownloadDbHelper(AppConfig.getContext());
        }

        return instance;
    }

    private DownloadDbHelper(Context context) {
        this.dbHelper = new DownloadDbOpenHelper(context);
    }

    public void destory() {
        LogUtils.info("info", "destory");
        dbHelper.close();
        instance = null;
    }

    /**
     * Returns a map from thread id to downloaded length for the path. An unknown path yields an
     * empty map.
     */
    public Map<Integer, Integer> queryThreadProgress(String path) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select threadid, downlength from filedownlog " +
                "where downpath=?", new String[]{path});
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while (cursor.moveToNext()) {
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return data;
    }

    public void insertLogs(String path, Map<Integer, Integer> threadProgressMap, int fileSize) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All rows for a download are inserted in one transaction, so a failure leaves none of
        // them behind.
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : threadProgressMap.entrySet()) {
                db.execSQL("insert into filedownlog(downpath, threadid, downlength," +
                                "filelength) values(?,?,?,?)",
                        new Object[]{path, entry.getKey(), entry.getValue(), fileSize});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateLogs(String path, Map<Integer, Integer> threadProgress) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : threadProgress.entrySet()) {
                // Matches on both path and thread id. An entry with no existing row changes
                // nothing, so insertLogs must have run first.
                db.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?",
                        new Object[]{entry.getValue(), path, entry.getKey()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(String path) {
        // Null or empty paths are ignored, so nothing is deleted for them.
        if (StringUtils.isNotEmpty(path)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("delete from filedownlog where downpath=?", new Object[]{path});
        }
    }
}
