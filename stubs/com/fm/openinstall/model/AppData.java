// Stand-in for OpenInstall com.fm.openinstall.model.AppData: the channel and parameters an install came with.
package com.fm.openinstall.model;

public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }

    public boolean isEmpty() {
        return (channel == null || channel.isEmpty()) && (data == null || data.isEmpty());
    }
}
