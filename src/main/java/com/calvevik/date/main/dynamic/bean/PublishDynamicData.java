/*
 * Gathers what a new post can carry before it is sent: text, local images, a video, a voice clip,
 * a vote, a location with latitude and longitude strings, an access type and a topic id. Each
 * field is a plain getter and setter pair with no checks. Any mix of media can be set at once and
 * any field can stay null, and callers decide which parts are used.
 */
package com.calvevik.date.main.dynamic.bean;

import com.calvevik.date.model.PostPublishData;
import java.util.ArrayList;
import java.util.List;

public class PublishDynamicData {

    private DynamicVideoInfo videoInfo;
    private AudioInfo audioInfo;
    /**
     * Holds local image paths. imageUrls is a separate list of PostPublishData set through
     * setImageUrls, and nothing here keeps the two lists in step.
     */
    private ArrayList<String> images;
    private VoteInfo voteInfo;
    private List<PostPublishData> imageUrls;
    private String text;
    private String location;
    /**
     * Coordinates are kept as strings, so no number parsing or range check happens here.
     */
    private String latitude;
    private String longitude;
    /**
     * Stays null until set; this class applies no default visibility.
     */
    private AccessType accessType;
    private String topicId;

    public DynamicVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public VoteInfo getVoteInfo() {
        return voteInfo;
    }

    public void setImageUrls(List<PostPublishData> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getText() {
        return text;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public String getTopicId() {
        return topicId;
    }

    public List<PostPublishData> getImageUrls() {
        return imageUrls;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setVideoInfo(DynamicVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAccessType(AccessType accessType) {
        this.accessType = accessType;
    }

    public void setVoteInfo(VoteInfo voteInfo) {
        this.voteInfo = voteInfo;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
