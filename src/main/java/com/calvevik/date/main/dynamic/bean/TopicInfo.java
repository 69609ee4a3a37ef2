/*
 * Gson and Serializable bean for one topic. It holds an id and name, an is_top value, a type id
 * and type name, three timestamps, an icon, a text exposed as tips, and a post count. Each field
 * has a plain getter and setter that does no checking.
 */
package com.calvevik.date.main.dynamic.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps the Java serialized form of stored or passed instances
     * readable after fields are added.
     */
    private static final long serialVersionUID = -920206989141424885L;

    private int id;
    private String topic;
    private int is_top;
    private int type_id;
    private long ctime;
    private long mtime;
    private long dtime;
    private String type_name;
    private String icon;
    @SerializedName("copywriting")
    public String tips;
    private int post_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getMtime() {
        return mtime;
    }

    /**
     * The parameter is an int that is widened into the long field; setDtime below has the same
     * shape, unlike setCtime.
     */
    public void setMtime(int mtime) {
        this.mtime = mtime;
    }

    public long getDtime() {
        return dtime;
    }

    public void setDtime(int dtime) {
        this.dtime = dtime;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPost_count() {
        return post_count;
    }

    public void setPost_count(int post_count) {
        this.post_count = post_count;
    }
}
