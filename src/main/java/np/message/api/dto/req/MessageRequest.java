/*
 * Carries a message from a business system: sender, content, times as text, whether to store it,
 * and the topics and recipients it goes to.
 */
package np.message.api.dto.req;

import java.util.List;

import lombok.Data;

/**
 * 业务系统发给消息中心的消息请求
 */
@Data
public class MessageRequest {

    private String messageId;
    private String appCode;
    private Object messageContent;
    private String senderCode;
    private String senderName;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String sendTime;
    /**
     * yyyy-MM-dd HH:mm，为空时实时发送
     */
    private String sendDelayTime;
    private String validTime;
    /**
     * 0 存储消息，1 不存储
     */
    private int persistentFlag;
    private List<TopicRequest> topicList;
    private String structuredData;
    private Integer timeCycle;

}
