/*
 * Groups the parts of a push request: target platform, audience, notification, message and
 * options.
 */
package np.message.api.dto;

import lombok.Data;

/**
 * 极光推送请求体，字段名即极光接口的字段名
 */
@Data
public class JGBean {

    private String platform;

    /**
     * "all" 或 JgAudiBean
     */
    private Object audience;

    private JgNotificationBean notification;

    private JgMessageBean message;

    private JgOptionsBean options;

}
