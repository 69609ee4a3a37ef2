package com.calvevik.date.model;

/**
 * Event that carries a single action code. The codes skip 0x04 and must stay unique.
 */
public class UserAction {

    public static final int MAKE_FRIENDS_ACTION = 0X01; // me page make friends

    public static final int BASIC_INFO_ACTION = 0X02; // basic info finish

    public static final int DEL_PIC_ACTION = 0X03; // del pic action

    public static final int REAL_IDENTITY_COMPLETE_ACTION = 0X05; // real identity complete action

    public static final int AVATAR_REVIEW_ACTION = 0X06; // avatar review action

    public static final int POST_ACTION = 0X07; // post action

    public static final int AVATAR_AMEND = 0X08; // avatar amend action

    public static final int USER_LABEL_ACTION = 0X09;

    public static final int USER_REAL_AUTH = 0X0A;

    public static final int LIKE_ME_NUM_UPDATE = 0X0B;

    public static final int ADD_PIC_ACTION = 0X0C;

    public static final int DEL_VIDEO_ACTION = 0X0D;

    public static final int UNLIKE_ACTION = 0X0E;

    public int action;

    /**
     * Each call returns a new instance holding the given code, so no two callers share an event
     * object.
     */
    public static UserAction getAction(int action){
        UserAction rAction = new UserAction();
        rAction.action = action;
        return rAction;
    }
}
