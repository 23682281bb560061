/*
 * Holds one SQL string with an ordered list of string bind parameters. It is built by create or by
 * chained addParam calls, and the parameters are read back as an array. copy and clone give an
 * instance with its own parameter list.
 */
package cn.callalin.android.core.db;

import cn.callalin.android.core.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SqlStatement {

    private String sql;
    private List<String> params = new ArrayList<String>();


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public SqlStatement(String sql) {
        this.sql = sql;
    }

    public static SqlStatement create(String sql, String... params) {
        SqlStatement ss = new SqlStatement(sql);
        for (String p : params) {
            ss.addParam(p);
        }
        return ss;
    }

    public SqlStatement copy() {
        SqlStatement ss = new SqlStatement(sql);
        // The new list means params added to the copy do not reach this statement; only the
        // immutable sql string is shared.
        ss.params = new ArrayList<String>(params);
        return ss;
    }

    public SqlStatement addParams(List<String> params) {
        this.params.addAll(params);
        return this;
    }

    public SqlStatement addParam(String param) {
        this.params.add(param);
        return this;
    }

    public String getSql() {
        return sql;
    }

    public String[] getParams() {
        // Returns a fresh array on every call, so a caller editing it leaves the stored list
        // unchanged.
        return params.toArray(new String[params.size()]);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(sql);
        if (CollectionUtils.isNotEmpty(params)) {
            sb.append(" | ").append(params);
        }
        return sb.toString();
    }
}
