package cn.callalin.android.core.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载进度数据库：每个下载线程一行
 */
class DownloadDbOpenHelper extends SQLiteOpenHelper {

    DownloadDbOpenHelper(Context context) {
        super(context, "core__download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, "
                + "downpath varchar(500), threadid INTEGER, downlength INTEGER, filelength INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
