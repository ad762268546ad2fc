/*
 * Publishes a plan message to the plan exchange by parsing the JSON body into a MessageRequest and
 * sending it with the caller's routing key.
 */
package np.message.producer;

import np.framework.common.util.json.JsonUtils;
import np.message.api.dto.req.MessageRequest;
import np.message.constant.PlanMessageConstants;

import org.springframework.amqp.rabbit.AsyncRabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanProducer {

    @Autowired
    private AsyncRabbitTemplate rabbitTemplate;

    public Boolean send(String messageBodyJson, String routingKey) {
        MessageRequest request = JsonUtils.parseObject(messageBodyJson, MessageRequest.class);
        // The future returned by the asynchronous send-and-receive is not awaited, so the method
        // returns true without waiting for any reply.
        rabbitTemplate.convertSendAndReceive(PlanMessageConstants.EXCHANGE,routingKey, request);
        return true;
    }
}
