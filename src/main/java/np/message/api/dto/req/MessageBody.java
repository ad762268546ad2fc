/*
 * Per-recipient copy of a message request: app code, content, id and valid time, plus one
 * recipient's id and name.
 */
package np.message.api.dto.req;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 发到消息队列的消息体，每个接收方一条
 */
@Data
public class MessageBody {

    private String appCode;
    private Object messageContent;
    private String messageId;
    private LocalDateTime validTime;
    private String recipientId;
    private String recipientName;

}
