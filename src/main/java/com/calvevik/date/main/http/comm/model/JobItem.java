/*
 * Holds one job's numeric id and its name; id reads 0 and name null until set, and toString prints
 * both.
 */
package com.calvevik.date.main.http.comm.model;

import java.io.Serializable;

/** A job under a job category. */
public class JobItem implements Serializable {
    private int id;
    private String name;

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

    @Override
    public String toString() {
        return "JobItem{id=" + id + ", name=" + name + '}';
    }
}
