/*
 * Reports a batch upload result: the paths that were uploaded, plus counts of successes and
 * failures.
 */
package com.calvevik.date.model;

import java.util.List;

public class UploadPicModel {

    public List<String> uploadedPicPath;

    public int success;

    public int fail;

    @Override
    public String toString() {
        return "UploadPicModel{" +
                "uploadedPicPath=" + uploadedPicPath +
                ", success=" + success +
                ", fail=" + fail +
                '}';
    }
}
