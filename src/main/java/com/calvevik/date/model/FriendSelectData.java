/*
 * Keeps one shared instance holding two lists of selected user ids, a general list and a
 * group-join list, edited by a status flag. getInstance creates the instance on first use under
 * the class lock.
 */
package com.calvevik.date.model;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectData {
    private static FriendSelectData instance;
    private List<String> mSelectDatas = new ArrayList<>();
    private List<String> mSelectGroupDatas = new ArrayList<>();

    public static synchronized FriendSelectData getInstance(){
        if(instance == null){
            instance = new FriendSelectData();
        }
        return instance;
    }

    /**
     * A true status adds the id if absent and false removes it if present, so this method never
     * puts duplicates in the list.
     */
    public void setSelectDatas(String userId , boolean status){
        if(status){
            if(!mSelectDatas.contains(userId)){
                mSelectDatas.add(userId);
            }
        } else {
            if(mSelectDatas.contains(userId)){
                mSelectDatas.remove(userId);
            }
        }
    }

    /**
     * Returns the live list, so changes made by callers alter the shared selection.
     */
    public List<String> getSelectDatas(){
        return mSelectDatas;
    }

    /**
     * Clears only the general list; group selections are cleared by clearSelectGroupDatas.
     */
    public void clearDatas(){
        mSelectDatas.clear();
    }
    //加入群的userId
    public void setSelectGroupDatas(String userId , boolean status){
        if(status){
            if(!mSelectGroupDatas.contains(userId)){
                mSelectGroupDatas.add(userId);
            }
        } else {
            if(mSelectGroupDatas.contains(userId)){
                mSelectGroupDatas.remove(userId);
            }
        }
    }

    public List<String> getSelectGroupDatas(){
        return mSelectGroupDatas;
    }

    public void clearSelectGroupDatas(){
        mSelectGroupDatas.clear();
    }
}
