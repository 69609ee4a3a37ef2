// Stand-in for Agora RTM 1.x io.agora.rtm.SendMessageOptions: options of a peer message.
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
