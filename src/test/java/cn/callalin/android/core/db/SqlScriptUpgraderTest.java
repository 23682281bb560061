/*
 * Tests that SqlScriptUpgrader runs the files prefix + version + ".sql" for each version after the
 * old one up to the new one. Statements are split only on semicolons outside quotes and comments,
 * and a whole upgrade commits or rolls back together. The scripts are written to the application's
 * files directory and run on an in-memory database.
 */
package cn.callalin.android.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SqlScriptUpgraderTest {

    private final String prefix = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db_").getPath();

    private void script(int version, String sql) throws Exception {
        Files.write(Paths.get(prefix + version + ".sql"), sql.getBytes("UTF-8"));
    }

    @Test
    public void scriptsAfterOldUpToNewRunInOneTransaction() throws Exception {
        // This script would fail, so a passing upgrade from 1 shows scripts start after
        // oldVersion; version 3 has no file and is passed over.
        script(1, "insert into missing values(1);");
        // The semicolons in the comment and in the quoted value must not split statements.
        script(2, "create table t(v text);\n-- one; comment\ninsert into t values('a;b');");
        // A "--" comment ends at the newline, even in the middle of a statement.
        script(4, "insert into t--add c\nvalues('c');");
        // Version 5 lies past newVersion 4, so "d" must not be inserted.
        script(5, "insert into t values('d');");
        SQLiteDatabase db = SQLiteDatabase.create(null);
        SqlScriptUpgrader upgrader = new SqlScriptUpgrader(prefix);
        upgrader.onUpgrade(db, 1, 4);
        String rows = "select group_concat(v, ',') from t";
        assertEquals("a;b,c", DatabaseUtils.stringForQuery(db, rows, null));

        // Upgrading 4 to 6 runs version 5's insert and then this failing script.
        script(6, "insert into missing values(1);");
        try {
            upgrader.onUpgrade(db, 4, 6);
            fail("a failed script must fail the upgrade");
        } catch (RuntimeException expected) {
        }
        // "d" is missing after the failure, so version 5's insert was rolled back with the rest of
        // the upgrade.
        assertEquals("a;b,c", DatabaseUtils.stringForQuery(db, rows, null));
    }
}
