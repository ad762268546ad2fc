/*
 * Message as sent to a receiver: title, body, alert text, type and claimant fields, times as
 * strings, and the receiver and attachment lists.
 */
package np.message.api.dto.res;

import java.util.List;

import lombok.Data;
import np.message.api.dto.MessageFileBean;
import np.message.api.dto.ReceiverBean;

/**
 * 推送给接收方的消息
 */
@Data
public class SendMessageRes {

    private String messageId;
    private String title;
    private String messageBody;
    private String alertContent;
    private String msgType;
    private String needClaimant;
    private String claimant;
    private String createTime;
    private String updateTime;
    private String messageType;
    private List<ReceiverBean> receiverList;
    private List<MessageFileBean> messageFileList;

}
