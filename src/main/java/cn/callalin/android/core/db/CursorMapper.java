/*
 * Maps the current Cursor row to one object of type T.
 */
package cn.callalin.android.core.db;

import android.database.Cursor;

public interface CursorMapper<T> {

    public T mapper(Cursor cursor);
}
