/*
 * A mutable holder with one getter and one setter per field and no logic, so any field left unset
 * stays null. Every value is a String, including sizes, durations and image dimensions, so callers
 * turn numbers into text before setting them.
 */
package com.calvevik.date.main.me.data;

/**
 * A greeting template to publish (NewTemplateFragment → DynamicPublishPresenter.publishTemplate):
 * text, an optional voice clip and an optional picture. url is the uploaded voice URL.
 */
public class PublishNewTemplateData {

    private String content;
    /**
     * The five audio fields describe one voice clip, but each is set on its own, and nothing here
     * keeps them consistent with one another.
     */
    private String audioContent;
    private String audioMd5;
    private String audioDur;
    private String audioSize;
    private String audioExt;
    /**
     * The seven image fields describe one picture and, like the audio fields, are set one by one
     * with no check that they agree.
     */
    private String imgCotent;
    private String imgMd5;
    private String imgName;
    private String imgExt;
    /**
     * Width and height are Strings, not numbers, so the caller formats them before setting them.
     */
    private String imgWidth;
    private String imgHeight;
    private String imgSize;
    private String name;
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioContent() {
        return audioContent;
    }

    public void setAudioContent(String audioContent) {
        this.audioContent = audioContent;
    }

    public String getAudioMd5() {
        return audioMd5;
    }

    public void setAudioMd5(String audioMd5) {
        this.audioMd5 = audioMd5;
    }

    public String getAudioDur() {
        return audioDur;
    }

    public void setAudioDur(String audioDur) {
        this.audioDur = audioDur;
    }

    public String getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(String audioSize) {
        this.audioSize = audioSize;
    }

    public String getAudioExt() {
        return audioExt;
    }

    public void setAudioExt(String audioExt) {
        this.audioExt = audioExt;
    }

    public String getImgCotent() {
        return imgCotent;
    }

    public void setImgCotent(String imgCotent) {
        this.imgCotent = imgCotent;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgExt() {
        return imgExt;
    }

    public void setImgExt(String imgExt) {
        this.imgExt = imgExt;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgSize() {
        return imgSize;
    }

    public void setImgSize(String imgSize) {
        this.imgSize = imgSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
