/*
 * Holds a category's int id and name and its JobItem list, with no logic; id defaults to 0 and
 * items to null when not set.
 */
package com.calvevik.date.main.http.comm.model;

import java.io.Serializable;
import java.util.List;

/** A job category with its jobs (global config "job"); also the user's job. */
public class Job implements Serializable {
    private int id;
    private String name;
    /**
     * getItems returns this list itself, not a copy, so changes made through it show in this Job.
     */
    private List<JobItem> items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JobItem> getItems() {
        return items;
    }

    public void setItems(List<JobItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "Job{id=" + id + ", name=" + name + ", items=" + items + '}';
    }
}
