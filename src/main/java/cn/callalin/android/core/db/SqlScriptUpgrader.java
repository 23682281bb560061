/*
 * Upgrades a SQLite database by running one SQL script for each version step, all inside a single
 * transaction. onUpgrade hands the version range to runMigrations. For each version, runMigrations
 * loads the script named prefix plus version plus .sql, splits it into statements and runs them in
 * order. A version whose text is empty is skipped.
 */
package cn.callalin.android.core.db;

import android.database.sqlite.SQLiteDatabase;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.List;

/**
 * 通过脚本实现数据库更改的升级
 */
public class SqlScriptUpgrader implements Db.UpgradeListener{

    protected String prefix;

    public SqlScriptUpgrader(String prefix){
        this.prefix = prefix;
    }

    public void runMigrations(SQLiteDatabase db, int oldVersion, int newVersion) throws Exception {
        try {
            db.beginTransaction();
            // With oldVersion 2 and newVersion 4, scripts 3 and then 4 run. A failing statement
            // skips setTransactionSuccessful, so endTransaction rolls back every step.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                String content = loadSqlContent(i);
                if (StringUtils.isNotEmpty(content)) {
                    executeSqlContent(db, content);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    protected void executeSqlContent(SQLiteDatabase db, String content) throws Exception{
        List<String> scripts = Db.splitSqlStatements(content);
        if(!CollectionUtils.isEmpty(scripts)){
            for(String sql : scripts){
                db.execSQL(sql);
            }
        }
    }

    protected String loadSqlContent(int version) {
        return FileUtils.readText(prefix + version + ".sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            runMigrations(db, oldVersion, newVersion);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            // This override declares no checked exceptions, so failures are wrapped in an
            // unchecked exception and the upgrade aborts instead of returning normally.
            throw new RuntimeException(e);
        }
    }
}
