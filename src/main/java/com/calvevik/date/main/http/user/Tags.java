/*
 * Holds one label's int id and its name, with no logic; toString prints both, and id reads 0 until
 * set.
 */
package com.calvevik.date.main.http.user;

import java.io.Serializable;

/** A personal label. */
public class Tags implements Serializable {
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
        return "Tags{id=" + id + ", name=" + name + '}';
    }
}
