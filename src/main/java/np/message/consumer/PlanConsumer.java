/*
 * Listens on the plan queue and converts each raw AMQP message back into a MessageRequest with the
 * shared JSON converter. It then hands the request to MessageApi.send, so queued plan messages
 * follow the same send path as direct API calls.
 */
package np.message.consumer;

import jakarta.annotation.Resource;

import np.message.api.MessageApi;
import np.message.api.dto.req.MessageRequest;
import np.message.constant.PlanMessageConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RabbitListener(queues = PlanMessageConstants.QUEUE)
public class PlanConsumer {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private MessageConverter messageConverter;

    @Resource
    private MessageApi messageApi;

    /**
     * As the default handler it receives every message on the queue as a raw Message, whatever its
     * payload type.
     */
    @RabbitHandler(isDefault = true)
    public void onPlanMessage(Message message) {
        // <1> 解析消息内容
        MessageRequest request = (MessageRequest) messageConverter.fromMessage(message);
        // <2> 真正处理
        logger.info("[onMessage][线程编号:{} 消息内容：{}]", Thread.currentThread().getId(), request);
        // The send result is discarded; an exception thrown here, or by the cast above when the
        // body is not a MessageRequest, propagates to the listener container.
        messageApi.send(request);

    }

}
