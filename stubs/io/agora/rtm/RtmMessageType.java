// Stand-in for Agora RTM 1.x io.agora.rtm.RtmMessageType: the kinds of RTM messages.
package io.agora.rtm;

public class RtmMessageType {
    public static final int UNDEFINED = 0;
    public static final int TEXT = 1;
    public static final int RAW = 2;
    public static final int FILE = 4;
    public static final int IMAGE = 5;
}
