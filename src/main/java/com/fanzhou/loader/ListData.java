/*
 * Holds one page of list results, built by DataParser.parseList: it copies the counts and page
 * numbers from the reply and appends the items to a list that is always present.
 */
package com.fanzhou.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list reply: the total count, this page's number, the number of pages and the
 * page's items.
 */
public class ListData<T> {

    private int allCount;
    private int page;
    private int pageCount;
    /**
     * Starts empty and has no setter, so getList never returns null; DataParser adds items to it
     * in place.
     */
    private List<T> list = new ArrayList<>();

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<T> getList() {
        return list;
    }
}
