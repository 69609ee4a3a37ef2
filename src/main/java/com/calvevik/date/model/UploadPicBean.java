/*
 * Pairs a local image path with a flag saying whether that image is under audit.
 */
package com.calvevik.date.model;

public class UploadPicBean {

    public String imagePath;

    public boolean isInAudit;
}
