package com.calvevik.date.main.http.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list answer: info = {"list": [...], "total": n, "page": p, ...}.
 */
public class ResultList<T> implements Serializable {
    private List<T> list;
    private int total;
    private int page;
    private int limit;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        return "ResultList{list=" + list + ", total=" + total + ", page=" + page + '}';
    }
}
