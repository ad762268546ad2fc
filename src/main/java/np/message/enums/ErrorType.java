/*
 * Maps fixed error codes to English messages for message requests and sending. The constant names
 * serve as the codes, and getDescByCode turns a code string returned elsewhere into its message.
 */
package np.message.enums;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;
import java.util.Optional;

public enum ErrorType {

    C001("Request cannot be null !"),
    C002("The appCode of message cannot be empty !"),
    C003("The appCode of message is invalid !"),
    C004("The messageContent of message cannot be empty !"),
    C005("The senderCode of message cannot be empty !"),
    C006("The sendTime of message cannot be empty !"),
    C007("Please check sendTime and set the format to [yyyy-MM-dd HH:mm:ss] !"),
    C008("Please check sendDelayTime and set the format to [yyyy-MM-dd HH:mm] !"),
    C009("The topicList of message cannot be empty !"),
    C010("Message failed to send !"),
    C011("Part of the messages failed to send !"),
    C012("The message has been sent !"),
    C013("The message does not exist !"),
    C014("Unsupported persistentFlag !"),
    C999(""),
    ;

    private String desc;

    ErrorType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans every constant and compares its name with code, so "C010" yields "Message failed to
     * send !". An unknown or null code yields the empty string, as C999 does.
     */
    public static String getDescByCode(String code) {
        Optional<ErrorType> optional = Arrays.stream(ErrorType.values())
                .filter(type -> StrUtil.equals(type.toString(), code))
                .findFirst();
        if (optional.isPresent()) {
            return optional.get().getDesc();
        }
        return "";
    }
}
