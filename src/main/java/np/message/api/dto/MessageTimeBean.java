package np.message.api.dto;

import lombok.Data;

/**
 * 消息发送时间：sendType 1.单次 2.每天 3.每周 4.每月
 */
@Data
public class MessageTimeBean {

    /**
     * A string code, so compare it with "1", not the number 1.
     */
    private String sendType;
    private String sendDate;
    private String sendTime;

}
