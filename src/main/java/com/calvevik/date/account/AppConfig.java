package com.calvevik.date.account;

import com.calvevik.date.R;
import com.netease.nimlib.sdk.media.record.RecordType;

/**
 * Settings of the IM layer (AppCore): cache folders, load mode, voice recording and message
 * bubbles. Not the same as business.AppConfig (picker data).
 */
public class AppConfig {

    /** Root folder of the IM caches. */
    public String rootPath;
    /** Folder for notification and app caches; null uses rootPath. */
    public String appCacheDir;
    /** Only chat rooms: no user provider, recent contacts or message observers. */
    public boolean chatRoomOnly;
    /** Load the message cache on a worker thread. */
    public boolean asyncLoad;
    /** Voice messages: format and longest duration in seconds. */
    public RecordType recordType = RecordType.AAC;
    public int maxDuration = 60;
    /** Read receipts for P2P messages. */
    public boolean messageReceiptEnabled = true;
    public boolean receiptEnabled = true;
    /** Bubble backgrounds (drawable ids; 0 leaves the item without one). */
    public int sentBubbleBackground = R.drawable.nim_message_bubble_sent;
    public int receivedBubbleBackground = R.drawable.nim_message_item_round_bg;
    /** @-mentions in the input box; in teams the mention list is the team's members. */
    public boolean mentionEnabled = true;
    public boolean teamMentionEnabled = true;
    /** Offer "mention all" in the list. */
    public boolean mentionOption = true;
}
