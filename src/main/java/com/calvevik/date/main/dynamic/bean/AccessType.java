/*
 * Pairs a visibility type id with its display name and, for the chosen-users type, can carry the
 * selected user ids. Only specificIds can change after construction, and it stays null until set.
 */
package com.calvevik.date.main.dynamic.bean;

import java.util.List;

public class AccessType {

    private int type;
    private List<String> specificIds;
    private String typeName;

    public AccessType() {
    }

    public AccessType(int type, String typeName) {
        this.type = type;
        this.typeName = typeName;
    }

    public int getType() {
        return type;
    }

    public List<String> getSpecificIds() {
        return specificIds;
    }

    public void setSpecificIds(List<String> specificIds) {
        this.specificIds = specificIds;
    }

    public String getTypeName() {
        return typeName;
    }
}
