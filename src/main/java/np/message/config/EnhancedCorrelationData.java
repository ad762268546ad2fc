/*
 * Extends Spring AMQP's CorrelationData with a final body string next to the id; getBody returns
 * it unchanged.
 */
package np.message.config;

import org.springframework.amqp.rabbit.connection.CorrelationData;

/**
 * 携带消息内容的 CorrelationData，供发送确认回调记录
 */
public class EnhancedCorrelationData extends CorrelationData {

    private final String body;

    public EnhancedCorrelationData(String id, String body) {
        super(id);
        this.body = body;
    }

    public String getBody() {
        return body;
    }

}
