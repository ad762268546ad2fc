/*
 * Body of the delay-modify call; action is a primitive int, so a request without it reads as 0.
 */
package np.message.api.dto.req;

import lombok.Data;

/**
 * 延时消息修改：action -1 取消，1 取消后重新发送 message
 */
@Data
public class DelayMessageModifyRequest {

    private String messageId;
    private int action;
    private MessageRequest message;

}
