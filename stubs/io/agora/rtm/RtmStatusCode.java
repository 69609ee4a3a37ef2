// Stand-in for Agora RTM 1.x io.agora.rtm.RtmStatusCode: the state and error codes of the real SDK.
package io.agora.rtm;

public class RtmStatusCode {
    public static class ConnectionState {
        public static final int CONNECTION_STATE_DISCONNECTED = 1;
        public static final int CONNECTION_STATE_CONNECTING = 2;
        public static final int CONNECTION_STATE_CONNECTED = 3;
        public static final int CONNECTION_STATE_RECONNECTING = 4;
        public static final int CONNECTION_STATE_ABORTED = 5;
    }

    public static class ConnectionChangeReason {
        public static final int CONNECTION_CHANGE_REASON_LOGIN = 1;
        public static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        public static final int CONNECTION_CHANGE_REASON_LOGIN_FAILURE = 3;
        public static final int CONNECTION_CHANGE_REASON_LOGIN_TIMEOUT = 4;
        public static final int CONNECTION_CHANGE_REASON_INTERRUPTED = 5;
        public static final int CONNECTION_CHANGE_REASON_LOGOUT = 6;
        public static final int CONNECTION_CHANGE_REASON_BANNED_BY_SERVER = 7;
        public static final int CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 8;
    }

    public static class LoginError {
        public static final int LOGIN_ERR_OK = 0;
        public static final int LOGIN_ERR_UNKNOWN = 1;
        public static final int LOGIN_ERR_REJECTED = 2;
        public static final int LOGIN_ERR_INVALID_ARGUMENT = 3;
        public static final int LOGIN_ERR_INVALID_APP_ID = 4;
        public static final int LOGIN_ERR_INVALID_TOKEN = 5;
        public static final int LOGIN_ERR_TOKEN_EXPIRED = 6;
        public static final int LOGIN_ERR_NOT_AUTHORIZED = 7;
        public static final int LOGIN_ERR_ALREADY_LOGIN = 8;
        public static final int LOGIN_ERR_TIMEOUT = 9;
        public static final int LOGIN_ERR_TOO_OFTEN = 10;
        public static final int LOGIN_ERR_NOT_INITIALIZED = 101;
    }

    public static class LogoutError {
        public static final int LOGOUT_ERR_OK = 0;
        public static final int LOGOUT_ERR_REJECTED = 1;
        public static final int LOGOUT_ERR_NOT_INITIALIZED = 101;
        public static final int LOGOUT_ERR_USER_NOT_LOGGED_IN = 102;
    }

    /**
     * The SDK's PeerMessageError also has codes this stub lacks, such as the one for a message
     * cached by the server for an offline peer.
     */
    public static class PeerMessageError {
        public static final int PEER_MESSAGE_ERR_OK = 0;
        public static final int PEER_MESSAGE_ERR_FAILURE = 1;
        public static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
        public static final int PEER_MESSAGE_ERR_INVALID_USERID = 6;
        public static final int PEER_MESSAGE_ERR_INVALID_MESSAGE = 8;
        public static final int PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public static class JoinChannelError {
        public static final int JOIN_CHANNEL_ERR_OK = 0;
        public static final int JOIN_CHANNEL_ERR_FAILURE = 1;
        public static final int JOIN_CHANNEL_ERR_INVALID_ARGUMENT = 3;
        public static final int JOIN_CHANNEL_ERR_ALREADY_JOINED = 6;
        public static final int JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public static class LeaveChannelError {
        public static final int LEAVE_CHANNEL_ERR_OK = 0;
        public static final int LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL = 5;
        public static final int LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public static class ChannelMessageError {
        public static final int CHANNEL_MESSAGE_ERR_OK = 0;
        public static final int CHANNEL_MESSAGE_ERR_FAILURE = 1;
        public static final int CHANNEL_MESSAGE_ERR_INVALID_MESSAGE = 3;
        public static final int CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public static class AttributeOperationError {
        public static final int ATTRIBUTE_OPERATION_ERR_OK = 0;
        public static final int ATTRIBUTE_OPERATION_ERR_NOT_READY = 1;
        public static final int ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT = 2;
        public static final int ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public static class RenewTokenError {
        public static final int RENEW_TOKEN_ERR_OK = 0;
        public static final int RENEW_TOKEN_ERR_INVALID_ARGUMENT = 2;
        public static final int RENEW_TOKEN_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public static class PeerOnlineState {
        public static final int ONLINE = 0;
        public static final int UNREACHABLE = 1;
        public static final int OFFLINE = 2;
    }
}
