/*
 * Holds the string keys used to tag tracking events: ids, names, actions, categories, labels and
 * params. Each is a compile-time constant whose value is the snake_case form of its own name. The
 * class has no state and cannot be instantiated, so callers only read its static fields.
 */
package com.calvevik.common.config;

/**
 * Event ids, names, categories and labels passed to LogHelper.log.
 */
public final class TrackConstants {

    /**
     * Private, so the class works only as a namespace for its constants and nothing can create an
     * instance.
     */
    private TrackConstants() {
    }

    /**
     * Holds the same value as the lower-case action field further down, so either name gives the
     * key "action"; CATEGORY and category match in the same way.
     */
    public static final String ACTION = "action";
    /**
     * Most features come as an _EVENT_ID and _EVENT_NAME pair whose values differ only in the last
     * word, e.g. beauty_event_id and beauty_event_name.
     */
    public static final String BEAUTY_EVENT_ID = "beauty_event_id";
    public static final String BEAUTY_EVENT_NAME = "beauty_event_name";
    public static final String CATEGORY = "category";
    public static final String CHAT_EVENT_ID = "chat_event_id";
    public static final String CHAT_EVENT_NAME = "chat_event_name";
    public static final String EVENT_ATTENTION_LIVE_ID = "event_attention_live_id";
    public static final String EVENT_ATTENTION_LIVE_NAME = "event_attention_live_name";
    /**
     * These three keys for random matching and groups drop the id/name pairing: the first two
     * stand alone and the join-group one carries a _LABEL suffix.
     */
    public static final String EVENT_CLICK_RANDOM_MATCH = "event_click_random_match";
    public static final String EVENT_JOIN_GROUP = "event_join_group";
    public static final String EVENT_JOIN_GROUP_LABEL = "event_join_group_label";
    public static final String EVENT_LIVE_SCAN_ID = "event_live_scan_id";
    public static final String EVENT_LIVE_SCAN_NAME = "event_live_scan_name";
    public static final String EVENT_PARAM_RANDOM_MATCH = "event_param_random_match";
    public static final String FEE_SETTING_EVENT_ID = "fee_setting_event_id";
    public static final String FEE_SETTING_EVENT_NAME = "fee_setting_event_name";
    public static final String FOLLOW_EVENT_ID = "follow_event_id";
    public static final String FOLLOW_EVENT_NAME = "follow_event_name";
    public static final String GIFT_RECHARGE_EVENT = "gift_recharge_event";
    public static final String GIFT_RECHARGE_LABEL = "gift_recharge_label";
    public static final String HOME_FILTER_EVENT_ID = "home_filter_event_id";
    public static final String HOME_FILTER_EVENT_NAME = "home_filter_event_name";
    public static final String HOME_RECORD_EVENT_ID = "home_record_event_id";
    public static final String HOME_RECORD_EVENT_NAME = "home_record_event_name";
    /**
     * The invite keys use a _TAG and _MSG suffix instead of the id/name suffixes used elsewhere.
     */
    public static final String INVITE_LOG_MSG = "invite_log_msg";
    public static final String INVITE_LOG_TAG = "invite_log_tag";
    public static final String JOIN_GROUP_EVENT_ID = "join_group_event_id";
    public static final String JOIN_GROUP_EVENT_NAME = "join_group_event_name";
    public static final String LIVE_APPLY_EVENT = "live_apply_event";
    public static final String LIVE_APPLY_LABEL = "live_apply_label";
    public static final String ME_INFO_EVENT = "me_info_event";
    public static final String ME_INFO_PARAM = "me_info_param";
    /**
     * The PK keys pair an _ACTION with a _CATEGORY for each of answer, invite and reward.
     */
    public static final String PK_ANSWER_ACTION = "pk_answer_action";
    public static final String PK_ANSWER_CATEGORY = "pk_answer_category";
    public static final String PK_INVITE_ACTION = "pk_invite_action";
    public static final String PK_INVITE_CATEGORY = "pk_invite_category";
    public static final String PK_REWARD_ACTION = "pk_reward_action";
    public static final String PK_REWARD_CATEGORY = "pk_reward_category";
    public static final String SCAN_EVENT_ID = "scan_event_id";
    public static final String SCAN_EVENT_NAME = "scan_event_name";
    public static final String SWITCH_CAMERA_EVENT_ID = "switch_camera_event_id";
    public static final String SWITCH_CAMERA_EVENT_NAME = "switch_camera_event_name";
    public static final String TO_PRIVATE_EVENT_ID = "to_private_event_id";
    public static final String TO_PRIVATE_EVENT_NAME = "to_private_event_name";
    /**
     * Lower-camel names start here. action and category repeat the strings already held by ACTION
     * and CATEGORY, but they are separate fields, so editing one value leaves the other unchanged.
     */
    public static final String action = "action";
    public static final String applyTrackEvent = "apply_track_event";
    public static final String applyTrackLabel = "apply_track_label";
    public static final String category = "category";
    /**
     * The One and Two variants share a prefix and differ only in the trailing word of the value.
     */
    public static final String eventIdOne = "event_id_one";
    public static final String eventIdTwo = "event_id_two";
    public static final String eventNameOne = "event_name_one";
    public static final String eventNameTwo = "event_name_two";
    public static final String inviteTrackEvent = "invite_track_event";
    public static final String inviteTrackLabel = "invite_track_label";
}
