/*
 * Carries the outcome of one music operation together with the track it concerns: success flag,
 * list position and error details alongside the track's id, favourite state, action type, local
 * folder and file name, URL, name, tag, duration, cover and a flag for the video-edit screen.
 */
package com.calvevik.date.main.home.viewmodel;

public class MusicAction {

    public boolean success;
    public int position;
    /**
     * Starts at -1 and keeps that value until a caller assigns a real code.
     */
    public int errorCode = -1;
    public String errorMsg;

    public String musicId;
    public boolean isFavor;
    public int actionType;
    public String localFileFolder;
    public String localFileName;
    public String url;
    public String musicName;
    public String musicTag;
    public long duration;
    public String cover;
    public boolean isFromVideoEditAct;

    @Override
    public String toString() {
        // Builds a single-line debug string from the fields, quoting the string values.
        return "MusicAction{" +
                "success=" + success +
                ", position=" + position +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", musicId='" + musicId + '\'' +
                ", isFavor=" + isFavor +
                ", actionType=" + actionType +
                ", localFileFolder='" + localFileFolder + '\'' +
                ", localFileName='" + localFileName + '\'' +
                ", url='" + url + '\'' +
                ", duration='" + duration + '\'' +
                ", cover='" + cover + '\'' +
                ", isFromVideoEditAct='" + isFromVideoEditAct + '\'' +
                '}';
    }
}
