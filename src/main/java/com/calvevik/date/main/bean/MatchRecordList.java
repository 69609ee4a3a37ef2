/*
 * Wraps a public MatchBean list that stays null until something assigns it.
 */
package com.calvevik.date.main.bean;

import java.util.List;

/**
 * Description:     匹配记录
 */
public class MatchRecordList {

    public List<MatchBean> list;
}
