/*
 * Declares the RabbitMQ pieces for plan messages: a durable queue and topic exchange bound by a
 * wildcard routing key, a JSON message converter, and an async template built on the shared
 * RabbitTemplate. The callbacks installed on that RabbitTemplate log broker confirms and returned
 * messages. Because the template is a shared bean, these callbacks apply to every send made
 * through it, not only async ones.
 */
package np.message.config;

import np.message.constant.PlanMessageConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.AsyncRabbitTemplate;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MessageRabbitMQConfiguration {

    private Logger logger = LoggerFactory.getLogger(getClass());


    @Bean
    public AsyncRabbitTemplate asyncRabbitTemplate(RabbitTemplate rabbitTemplate) {

        // 消息发送到交换机确认机制,是否确认回调
        rabbitTemplate.setConfirmCallback((correlationData, ack, cause) -> {
            // Fallback id logged when the correlation data is absent or is not an
            // EnhancedCorrelationData, so the log line still has a value.
            String messageId = "1";
            if (correlationData instanceof  EnhancedCorrelationData) {
                messageId = ((EnhancedCorrelationData) correlationData).getBody();
            }
            // Only debug logs are written either way, so a failed confirm is visible only when
            // debug logging is on.
            if (ack) {
                logger.debug("消息发送到交换机成功:correlationData={},message_id={} ", correlationData, messageId);
            } else {
                logger.debug("消息发送到交换机失败:cause={},message_id={}", cause, messageId);
            }
        });
        // 消息发送到Queue\路由队列失败回调
        rabbitTemplate.setReturnsCallback(returnedMessage -> {
            Message amqpMessage = returnedMessage.getMessage();
            int replyCode = returnedMessage.getReplyCode();
            String replyText = returnedMessage.getReplyText();
            String exchange = returnedMessage.getExchange();
            String routingKey = returnedMessage.getRoutingKey();
            // Returned messages are logged at error level with the broker's reply code and text,
            // the exchange and routing key, and the message itself.
            logger.error("消息发送失败，应答码{}，原因{}，交换机{}，路由键{},消息{}", replyCode, replyText, exchange, routingKey, amqpMessage.toString());
        });
        // The async template wraps the RabbitTemplate configured above, so its sends share the
        // confirm and return callbacks.
        return new AsyncRabbitTemplate(rabbitTemplate);
    }

    @Bean
    public Queue planQueue() {
        // Durable, not exclusive and not auto-deleted, so the queue and its messages outlive
        // broker restarts and consumer disconnects.
        return new Queue(PlanMessageConstants.QUEUE, true, false, false);
    }


    /**
     * 创建 Topic Exchange
     *
     * @return Topic Exchange
     */
    @Bean
    public TopicExchange planExchange() {
        // Durable and not auto-deleted, so the exchange stays declared when no queue is bound.
        return new TopicExchange(PlanMessageConstants.EXCHANGE, true, false);
    }

    /**
     * 创建 Binding，将 QUEUE 和 EXCHANGE 绑定
     *
     * @return Binding
     */
    @Bean
    public Binding queueToExchangeBinding() {
        // Within a @Configuration class, these method calls return the same singleton beans. The
        // topic key matches exactly one word after the prefix: "adl.plan.daily" is routed,
        // "adl.plan.a.b" is not.
        return BindingBuilder.bind(planQueue()).to(planExchange()).with(PlanMessageConstants.ROUTING_KEY);
    }


    /**
     * 消息转换器
     *
     * @return Jackson2JsonMessageConverter
     */
    @Bean
    public MessageConverter createMessageConverter() {
        // JSON converter; PlanConsumer relies on it to turn message bodies back into
        // MessageRequest, so that package is trusted.
        return new Jackson2JsonMessageConverter("np.message.api.dto.req");
    }

}
