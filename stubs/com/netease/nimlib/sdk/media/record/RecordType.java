// Stand-in for NetEase NIM's audio record type (the IM SDK is a host service that can't be had here).
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC(".aac"), AMR(".amr");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
