package cn.callalin.android.core.api.fetchmore;

import java.util.List;

/**
 * 分页拉取结果
 */
public class FetchMoreResponse<T> {

    private List<T> itemList;
    private String cursor;
    private boolean hasMore;

    public List<T> getItemList() {
        return itemList;
    }

    public void setItemList(List<T> itemList) {
        this.itemList = itemList;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
