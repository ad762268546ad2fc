/*
 * Plan message request with ids, state flags as strings, a send type and time, and one or more
 * MessageTimeBean schedules with a time cycle.
 */
package np.message.api.dto.req;

import java.util.List;

import lombok.Data;
import np.message.api.dto.MessageTimeBean;

/**
 * 管理计划消息请求，messageId 可为逗号分隔的多个 id
 */
@Data
public class PlanMessageReq {

    private String messageId;
    private String enable;
    private String isDraft;
    private String isRead;
    private String isTiming;
    private String sendTime;
    private List<String> msgType;
    private MessageTimeBean messageTime;
    private List<MessageTimeBean> messageTimeList;
    private Integer timeCycle;
    private String sendType;

}
