/*
 * Models one feed post: the author (a flat user_id and name plus a nested FromBean), text and
 * topic, media, counters, viewer-relative flags, visibility settings and vote state. Apart from
 * toString, every member is a plain accessor except three helpers. getPostId and isVIP alias getId
 * and isVip, and getFromUserId picks the author id from the nested author, with a fallback.
 * Nothing is validated, and lists are returned as stored.
 */
package com.calvevik.date.main.http.dynamic.model;

import java.io.Serializable;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.calvevik.date.main.dynamic.bean.VoteOptionsResult;
import java.util.List;

/** A post of the dynamic feed. */
public class Post implements Serializable {
    private int id;
    private String user_id;
    private String name;
    /**
     * Author details; may be null, which getFromUserId handles by falling back to user_id.
     */
    private FromBean from;
    private String text;
    private String topic;
    /**
     * The topic text and topic_id are stored separately; nothing here checks that they agree.
     */
    private int topic_id;
    private String location;
    /**
     * Creation time as a long; this class neither converts nor checks it.
     */
    private long ctime;
    /**
     * images, audio and video are independent fields, so a post can carry any mix of them, each
     * null when absent.
     */
    private List<ImageBean> images;
    private AudioInfo audio;
    private DynamicVideoInfo video;
    /**
     * Playback position kept on the post itself, next to audio; the class only stores it and never
     * resets it.
     */
    private long currentAudioTime;
    /**
     * The four counters are ints; they widen to long without loss if passed to
     * CountFormatter.format.
     */
    private int comment_count;
    private int like_count;
    private int reward_count;
    private int share_count;
    /**
     * is_like, is_follow and is_self are Strings, while is_love, is_reward, is_top, is_identified
     * and is_real_auth are ints, so checks must compare text for the first three and numbers for
     * the rest.
     */
    private String is_like;
    private String is_follow;
    private String is_self;
    private int is_love;
    private int is_reward;
    private int is_top;
    private int is_identified;
    private int is_real_auth;
    private boolean vip;
    /**
     * specificUserIds is a single String that this class neither splits nor parses; accessType is
     * stored as a plain int.
     */
    private int accessType;
    private String specificUserIds;
    /**
     * Vote state: voteId, voteType, voteTotal and hadVoted read 0 until set, and voteOptions stays
     * null until set.
     */
    private int voteId;
    private int voteType;
    private int voteTotal;
    private int hadVoted;
    private VoteOptionsResult voteOptions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FromBean getFrom() {
        return from;
    }

    public void setFrom(FromBean from) {
        this.from = from;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    public AudioInfo getAudio() {
        return audio;
    }

    public void setAudio(AudioInfo audio) {
        this.audio = audio;
    }

    public DynamicVideoInfo getVideo() {
        return video;
    }

    public void setVideo(DynamicVideoInfo video) {
        this.video = video;
    }

    public long getCurrentAudioTime() {
        return currentAudioTime;
    }

    public void setCurrentAudioTime(long currentAudioTime) {
        this.currentAudioTime = currentAudioTime;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getReward_count() {
        return reward_count;
    }

    public void setReward_count(int reward_count) {
        this.reward_count = reward_count;
    }

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getIs_self() {
        return is_self;
    }

    public void setIs_self(String is_self) {
        this.is_self = is_self;
    }

    public int getIs_love() {
        return is_love;
    }

    public void setIs_love(int is_love) {
        this.is_love = is_love;
    }

    public int getIs_reward() {
        return is_reward;
    }

    public void setIs_reward(int is_reward) {
        this.is_reward = is_reward;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getIs_identified() {
        return is_identified;
    }

    public void setIs_identified(int is_identified) {
        this.is_identified = is_identified;
    }

    public int getIs_real_auth() {
        return is_real_auth;
    }

    public void setIs_real_auth(int is_real_auth) {
        this.is_real_auth = is_real_auth;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public String getSpecificUserIds() {
        return specificUserIds;
    }

    public void setSpecificUserIds(String specificUserIds) {
        this.specificUserIds = specificUserIds;
    }

    public int getVoteId() {
        return voteId;
    }

    public void setVoteId(int voteId) {
        this.voteId = voteId;
    }

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    public int getVoteTotal() {
        return voteTotal;
    }

    public void setVoteTotal(int voteTotal) {
        this.voteTotal = voteTotal;
    }

    public int getHadVoted() {
        return hadVoted;
    }

    public void setHadVoted(int hadVoted) {
        this.hadVoted = hadVoted;
    }

    public VoteOptionsResult getVoteOptions() {
        return voteOptions;
    }

    public void setVoteOptions(VoteOptionsResult voteOptions) {
        this.voteOptions = voteOptions;
    }

    /**
     * Returns the same value as getId; both accessors read id, so changing that field changes
     * both.
     */
    public int getPostId() {
        return id;
    }

    /** The author's id: the one in "from" when given, else user_id. */
    public String getFromUserId() {
        // Example: a from whose user_id is "42" gives "42"; a null from, or a from with a null
        // user_id, gives this post's user_id, which may itself be null.
        return from != null && from.getUser_id() != null ? from.getUser_id() : user_id;
    }

    /**
     * A second name for isVip; both read vip.
     */
    public boolean isVIP() {
        return vip;
    }

    @Override
    public String toString() {
        // Lists every private field; nested objects and lists print through their own toString,
        // and null fields print as null.
        return "Post{id=" + id + ", user_id=" + user_id + ", name=" + name + ", from=" + from + ", text=" + text + ", topic=" + topic + ", topic_id=" + topic_id + ", location=" + location + ", ctime=" + ctime + ", images=" + images + ", audio=" + audio + ", video=" + video + ", currentAudioTime=" + currentAudioTime + ", comment_count=" + comment_count + ", like_count=" + like_count + ", reward_count=" + reward_count + ", share_count=" + share_count + ", is_like=" + is_like + ", is_follow=" + is_follow + ", is_self=" + is_self + ", is_love=" + is_love + ", is_reward=" + is_reward + ", is_top=" + is_top + ", is_identified=" + is_identified + ", is_real_auth=" + is_real_auth + ", vip=" + vip + ", accessType=" + accessType + ", specificUserIds=" + specificUserIds + ", voteId=" + voteId + ", voteType=" + voteType + ", voteTotal=" + voteTotal + ", hadVoted=" + hadVoted + ", voteOptions=" + voteOptions + '}';
    }
}
