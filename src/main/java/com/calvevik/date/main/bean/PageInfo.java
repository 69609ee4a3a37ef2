package com.calvevik.date.main.bean;

/**
 * Paging state of a list request: page starts at 1 and moves on by one per loaded page.
 */
public class PageInfo {

    public static final int FIRST_PAGE = 1;

    public int page = FIRST_PAGE;
    public int pageSize = 20;
    public int livePageSize = 20;

    public void nextPage() {
        page++;
    }

    public void reset() {
        page = FIRST_PAGE;
    }

    public boolean isFirstPage() {
        return page == FIRST_PAGE;
    }
}
