/*
 * Holds a playOld value and two TvWallBean lists, lockTvWallList and normalTvWallList.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class TvWallRespData {
    public int playOld;
    public List<TvWallBean> lockTvWallList;
    public List<TvWallBean> normalTvWallList;
}
