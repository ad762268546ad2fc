/*
 * Publishes requests straight to the plan exchange, routed with key adl.plan.<id>. It checks that
 * the listener passes them on to sending, and that a message the listener cannot use is discarded
 * rather than left on the queue.
 */
package np.message.consumer;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import np.message.IntegrationTest;
import np.message.api.dto.req.MessageRequest;
import np.message.constant.PlanMessageConstants;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.beans.factory.annotation.Autowired;

class PlanConsumerTest extends IntegrationTest {

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private AmqpAdmin amqpAdmin;

    @Autowired
    private RabbitListenerEndpointRegistry listenerRegistry;

    @Test
    void handsWhatArrivesOnThePlanQueueToSend() throws InterruptedException {
        String id = IdUtil.fastSimpleUUID();
        publish(request(id, "1", null));
        // Consumption is asynchronous, so the status is polled for up to 10 seconds.
        waitFor(() -> "SENT".equals(status(id)), 10);
    }

    @Test
    void dropsAMessageItCannotUseInsteadOfRequeueingIt() throws InterruptedException {
        String broken = IdUtil.fastSimpleUUID(), good = IdUtil.fastSimpleUUID();
        MessageRequest unusable = request(broken, "1", null);
        // passes checkMessage's lenient parse, then fails when send converts it
        unusable.setSendTime(unusable.getSendTime() + "x");
        publish(unusable);
        // The good message is published after the broken one, so waiting until it is SENT also
        // gives the broken one time to be consumed.
        publish(request(good, "1", null));
        waitFor(() -> "SENT".equals(status(good)), 10);

        // Stopping the listeners means nothing consumes while the queue depth is read; a requeued
        // broken message would show as a count above zero.
        listenerRegistry.stop();
        try {
            assertThat(amqpAdmin.getQueueInfo(PlanMessageConstants.QUEUE).getMessageCount()).isZero();
        } finally {
            // Restarted in finally because later tests share the application context and this
            // listener.
            listenerRegistry.start();
        }
        // The broken request left no message_info row.
        assertThat(status(broken)).isNull();
    }

    private void publish(MessageRequest request) {
        rabbitTemplate.convertAndSend(PlanMessageConstants.EXCHANGE, "adl.plan." + request.getMessageId(), request);
    }
}
