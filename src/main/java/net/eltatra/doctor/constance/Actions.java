/*
 * Holds the action strings that senders and receivers of broadcasts share for UI refresh, case
 * changes, messages, connection state and read state. A sender and a receiver only match when the
 * strings are exactly equal, so changing a value here breaks every registered receiver that
 * filters on the old text. Most values use the "net.eltatra.doctor.action." prefix; the exceptions
 * are noted where they occur.
 */
package net.eltatra.doctor.constance;

public class Actions {
	
	/** 更新UI */
	public static final String UPDATE_UI = "net.eltatra.doctor.action.UPDATE_UI";
	/** 病例更新广播 */
    public static final String UPDATE_ILL = "net.eltatra.doctor.action.UPDATE_ILL";
    
    /** 插入新消息 */
    public static final String MESSAGE_ADD_ACTION = "net.eltatra.doctor.action.MESSAGE_ADD";
    
    /**头像更新*/
    public static final String AVATOR_ADD_ACTION = "net.eltatra.doctor.action.QUN_AVATOR_ADD";
    
    /**接收群消息*/
    public static final String GROUPMESSAGE_RECEIVE_ACTION = "net.eltatra.doctor.action.GROUPMESSAGE_RECEIVE_ACTION";
    /**发送群消息*/
    public static final String GROUPMESSAGE_ADD_ACTION = "net.eltatra.doctor.action.GROUPMESSAGE_ADD_ACTION";


    /**
     * These two clinic message actions form a receive/add pair, in the same way as the group
     * message pair above.
     */
    public static final String CLINICMESSAGE_RECEIVE_ACTION = "net.eltatra.doctor.action.CLINICMESSAGE_RECEIVE_ACTION";
    public static final String CLINICMESSAGE_ADD_ACTION = "net.eltatra.doctor.action.CLINICMESSAGE_ADD_ACTION";


    /**状态更新*/
    public static final String INFORMATION_CHAN = "net.eltatra.doctor.action.INFORMATION_CHANGE";

    /**
     * 广播 接受消息
     */
    public static final String ACTION_SHOWMESSAGE = "dp.itrigosun.showMessage";
    /**
     * These actions use the older "dp.itrigosun" and "dp.eltatra" prefixes rather than
     * "net.eltatra.doctor.action". Keep each value exactly as it is, since receivers filter on it.
     */
    public static final String ACTION_SHOWPUSHMESSAGE = "dp.itrigosun.showPushMessage";
    /**
     * These show-message variants share the ACTION_SHOWMESSAGE prefix and differ only in the last
     * word of the value.
     */
    public static final String ACTION_SHOWPROFESSORMESSAGE = "dp.itrigosun.showProfessorMessage";
    public static final String ACTION_SHOWSYSTEMMESSAGE = "dp.itrigosun.showSystemMessage";
    public static final String ACTION_SHOWUSERMESSAGE = "dp.itrigosun.showUserMessage";
    /**
     * The value is lowercase, and it is not the same as the constant name; receivers match on the
     * value.
     */
    public static final String ACTION_SNEDMESSAGE = "dp.eltatra.sendmessage";
    public static final String ACTION_UPDATE_MESSAGE_STATUE = "dp.eltatra.update_message_status";
    public final static String ACTION_SNED_BATCH_MESSAGE = "dp.eltatra.send_batch_message";
    public final static String ACTION_SNED_GROUP_MESSAGE = "dp.eltatra.send_group_message";
    /**
     * These case actions use lowercase, dot-separated suffixes, unlike the uppercase suffixes
     * elsewhere in this class.
     */
    public final static String ACTION_NEWILLCASE = "net.eltatra.doctor.action.newillcase";
    public final static String ACTION_WEBILLCASE_ADD = "net.eltatra.doctor.action.webillcase.add";
    public final static String ACTION_CLEARILLCASE = "net.eltatra.doctor.action.clearillcase";
    public final static String BATCHMESSAGE_ADD_ACTION = "net.eltatra.doctor.action.BATCHMESSAGE_ADD_ACTION";

    public final static String CONNECTION_SUCCESS = "net.eltatra.doctor.action.CONNECTION_SUCCESS";
    public final static String CONNECTION_FAILED = "net.eltatra.doctor.action.CONNECTION_FAILED";
    /**
     * The value ends in "LINGING", which differs from the constant name, so receivers must filter
     * on the value exactly as written.
     */
    public final static String CONNECTION_LINKING = "net.eltatra.doctor.action.CONNECTION_LINGING";

    /**
     * The prefix here is "net.eltatra.action" without "doctor", as it is for MESSAGE_READ_CHANGE.
     * Both must stay identical on the sending and receiving sides.
     */
    public final static String ILLCASE_NEW_CHANGE = "net.eltatra.action.ILLCASE_NEW_CHANGE";
    /**
     * Unlike ILLCASE_NEW_CHANGE, this value keeps the "doctor" segment.
     */
    public final static String ILLCASE_DELETE = "net.eltatra.doctor.action.ILLCASE_DELETE";
    /**
     * The spelling of the value differs from the constant name; match the value exactly.
     */
    public final static String MESSAGE_READ_CHANGE = "net.eltatra.action.meesage_read_change";


}
