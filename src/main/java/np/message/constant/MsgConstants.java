/*
 * Holds string codes for message channel, SMS kind and timing repetition. Values repeat across
 * families, for example "3" is both mail type and verification-code SMS type, so a code is
 * meaningful only alongside the field it is compared with.
 */
package np.message.constant;

public class MsgConstants {


    /**
     * 0 短信
     */
    public static final String MSG_TYPE_SMS = "0";
    /**
     * 1 pc站内信
     */
    public static final String MSG_TYPE_PC = "1";
    /**
     * 2 app 推送消息
     */
    public static final String MSG_TYPE_APP = "2";
    /**
     * 3 邮件消息
     */
    public static final String MSG_TYPE_MAIL = "3";


    /**
     * 3 验证码
     */
    public static final String SMS_TYPE_VERCODE = "3";

    /**
     * Default SMS kind, used when the SMS is not a verification code.
     */
    public static final String SMS_TYPE_DEFAULT = "0";


    /**
     * 1 一次性
     */
    public static final String TIMING_TYPE_ONCE = "1";

    /**
     * 2 每天
     */
    public static final String TIMING_TYPE_DAILY = "2";
    /**
     * 3 每周
     */
    public static final String TIMING_TYPE_WEEK = "3";
    /**
     * 4 每月
     */
    public static final String TIMING_TYPE_MONTH = "4";

}
