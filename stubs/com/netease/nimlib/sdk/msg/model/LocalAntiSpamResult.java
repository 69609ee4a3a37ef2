// Stand-in for NetEase NIM's LocalAntiSpamResult: the verdict of the local word filter
// (0 pass, 1 replaced, 2 refused, 3 send to server check).
package com.netease.nimlib.sdk.msg.model;

public class LocalAntiSpamResult {
    private final int operator;
    private final String content;

    public LocalAntiSpamResult(int operator, String content) {
        this.operator = operator;
        this.content = content;
    }

    public int getOperator() {
        return operator;
    }

    public String getContent() {
        return content;
    }
}
