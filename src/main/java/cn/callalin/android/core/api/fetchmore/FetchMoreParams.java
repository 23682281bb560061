package cn.callalin.android.core.api.fetchmore;

/**
 * 分页拉取参数：上一页返回的 cursor 与每页条数
 */
public class FetchMoreParams {

    private String cursor;
    private int pageSize;

    public FetchMoreParams(String cursor, int pageSize) {
        this.cursor = cursor;
        this.pageSize = pageSize;
    }

    public String getCursor() {
        return cursor;
    }

    public int getPageSize() {
        return pageSize;
    }
}
