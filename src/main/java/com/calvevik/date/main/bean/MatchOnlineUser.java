/*
 * Wraps a public list of strings that is null until assigned.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class MatchOnlineUser {

    public List<String> list;
}
