package com.calvevik.date.main.http.user.model;

import com.calvevik.date.main.bean.SumBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list answer: info = {"list": [...], "total": n, "page": p, "end_time": cursor,
 * "data": [...] (a second list some answers carry), "sum": [...] (totals of income lists)}.
 */
public class ResultList<T> implements Serializable {
    private List<T> list;
    private List<T> data;
    private int total;
    private int page;
    private int limit;
    private long end_time;
    public List<SumBean> sum;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    /** Cursor of the next page. */
    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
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
