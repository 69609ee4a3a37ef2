/*
 * Read-only list of VoteOption entries; it is null until filled.
 */
package com.calvevik.date.main.dynamic.bean;

import java.util.List;

public class VoteOptionsResult {

    private List<VoteOption> list;

    public List<VoteOption> getList() {
        return list;
    }
}
