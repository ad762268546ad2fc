/*
 * One recipient of a message, with its read, collect and received flags. For each of ws, os, sms
 * and mail it holds a success flag and a try count. Flags are strings and the counts are Short
 * values.
 */
package np.message.api.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 消息接收人
 */
@Data
public class ReceiverBean {

    private String id;
    private String receiver;
    private String receiverName;
    private String receiverType;
    private String messageId;
    private String isRead;
    private String isCollect;
    private LocalDateTime receiveTime;
    private String parentReceiverId;
    private String enable;
    private String isReceived;
    private String isWsSuccess;
    private String isOsSuccess;
    private String isSmsSuccess;
    private String phoneNo;
    private String email;
    private Short smsTryTimes;
    private Short wsTryTimes;
    private Short osTryTimes;
    private String isMailSuccess;
    private Short mailTryTimes;

}
