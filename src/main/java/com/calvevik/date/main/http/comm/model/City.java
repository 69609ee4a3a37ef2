/*
 * Holds one province's code, name and city list, with no logic; getItems returns the stored list
 * itself, so edits made through it change this object.
 */
package com.calvevik.date.main.http.comm.model;

import java.io.Serializable;
import java.util.List;

/** A province with its cities (global config "city"). */
public class City implements Serializable {
    private String code;
    private String name;
    /**
     * Null until set; because City is Serializable, it can be serialized only while this list
     * object and its CityItem entries can be.
     */
    private List<CityItem> items;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityItem> getItems() {
        return items;
    }

    public void setItems(List<CityItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "City{code=" + code + ", name=" + name + ", items=" + items + '}';
    }
}
