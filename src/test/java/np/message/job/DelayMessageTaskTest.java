/*
 * Exercises the scheduled delayed-message tasks against the database, the Redis caches reached
 * through RedisUtil and RabbitMQ. Messages are created through the send API with a send time one
 * day ahead, leaving a message_delay row and an entry in DELAY_MESSAGE_KEY_CACHE, a map from
 * message id to epoch milliseconds. Tests then rewrite that entry's time to make the message due
 * or stale and call sendDelayMessageTask directly, checking the published AMQP message, message
 * status, send records and what is left in the caches. Other tests cover rebuilding the key cache,
 * storageMode 1 where the delay lives only in Redis, and concurrent writes to both caches.
 */
package np.message.job;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.IntStream;

import np.framework.common.pojo.CommonResult;
import np.framework.common.util.date.DateUtils;
import np.message.IntegrationTest;
import np.message.constant.PlanMessageConstants;
import np.message.dal.dataobject.message.MessageDelayDO;
import np.message.service.DelayMessageService;
import np.message.service.message.MessageService;
import np.message.util.MessageUtil;
import np.message.util.RedisUtil;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class DelayMessageTaskTest extends IntegrationTest {

    @Autowired
    private DelayMessageTask delayMessageTask;

    @Autowired
    private MessageUtil messageUtil;

    @Autowired
    private MessageService messageService;

    @Autowired
    private DelayMessageService delayMessageService;

    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private AmqpAdmin amqpAdmin;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Send time for every message created here; it is formatted with MINUTES before being sent, so
     * later comparisons are at that precision.
     */
    private final LocalDateTime later = LocalDateTime.now().plusDays(1);

    @Test
    void sendsADueOneOffMessageAndKeepsOneNotYetDue() {
        String due = delayed("1"), notDue = delayed("1");
        // Moving only the cache entry to a minute ago makes due overdue while its message_delay
        // row still says tomorrow, and notDue keeps tomorrow's time.
        messageUtil.refreshDelayMessageKeyCache(due, System.currentTimeMillis() - 60_000);
        // The queue is bound before the task runs, since a queue declared after publishing would
        // miss the message.
        Queue queue = listenOn(due);

        delayMessageTask.sendDelayMessageTask();

        Message published = rabbitTemplate.receive(queue.getName(), 5000);
        assertThat(new String(published.getBody())).contains(due);
        // The routing key is "adl.plan." plus the message id, the same key listenOn binds with.
        assertThat(published.getMessageProperties().getReceivedRoutingKey()).isEqualTo("adl.plan." + due);
        assertThat(jdbc.queryForObject("SELECT status FROM message_send_record WHERE message_id = ?", String.class, due))
                .isEqualTo("SEND_SUCCESS");
        assertThat(status(due)).isEqualTo("SENT");
        // For a one-off message, the delay row is deleted once sent.
        assertThat(count("message_delay", due)).isZero();
        Map<String, Long> cache = redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class);
        assertThat(cache).doesNotContainKey(due).containsKey(notDue);
        assertThat(status(notDue)).isEqualTo("NO_SEND");
    }

    @Test
    void setsTheNextTimeOfADailyMessage() {
        String daily = delayed("2");
        messageUtil.refreshDelayMessageKeyCache(daily, System.currentTimeMillis() - 60_000);

        delayMessageTask.sendDelayMessageTask();

        // A daily message (send type "2") is expected to move one day past its first time; for
        // example, tomorrow 09:30 becomes the day after at 09:30.
        String next = later.plusDays(1).format(MINUTES);
        assertThat(status(daily)).isEqualTo("NO_CYCLE_END");
        assertThat(jdbc.queryForObject("SELECT send_delay_time FROM message_delay WHERE message_id = ?", LocalDateTime.class, daily)
                .format(MINUTES)).isEqualTo(next);
        // One send record is written even though the message stays scheduled.
        assertThat(count("message_send_record", daily)).isEqualTo(1);
        assertThat(redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class)).doesNotContainKey(daily);
    }

    @Test
    void keepsButDoesNotSendAMessageOverdueBeyondTheReservedHours() {
        String stale = delayed("1");
        // An entry 25 hours in the past lies beyond the reserved window, so the task should fail
        // the message instead of publishing it.
        messageUtil.refreshDelayMessageKeyCache(stale, System.currentTimeMillis() - 25 * 3600_000L);
        Queue queue = listenOn(stale);

        delayMessageTask.sendDelayMessageTask();

        // A one-second wait is enough to show that nothing was published to this message's key.
        assertThat(rabbitTemplate.receive(queue.getName(), 1000)).isNull();
        assertThat(status(stale)).isEqualTo("FAIL_SEND");
        assertThat(jdbc.queryForObject("SELECT status FROM message_send_record WHERE message_id = ?", String.class, stale))
                .isEqualTo("SEND_FAILURE");
    }

    @Test
    void refreshRebuildsTheKeyCacheFromDelaysWithinTheKeepHours() {
        String soon = IdUtil.fastSimpleUUID(), far = IdUtil.fastSimpleUUID();
        // withNano(0) keeps the stored time and the expected epoch milliseconds equal after the
        // database round trip.
        LocalDateTime soonTime = LocalDateTime.now().plusHours(1).withNano(0);
        jdbc.update("INSERT INTO message_delay (message_id, send_delay_time) VALUES (?, ?)", soon, soonTime);
        jdbc.update("INSERT INTO message_delay (message_id, send_delay_time) VALUES (?, ?)", far, LocalDateTime.now().plusHours(3));
        // "gone" has a cache entry but no message_delay row, so a rebuild must drop it.
        messageUtil.refreshDelayMessageKeyCache("gone", 1L);

        delayMessageTask.refreshDelayMessageKeyTask();

        Map<String, Long> cache = redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class);
        // Only soon, one hour ahead, is kept while far, three hours ahead, is not, which places
        // the keep window between those two offsets.
        assertThat(cache.get(soon)).isEqualTo(DateUtils.of(soonTime).getTime());
        assertThat(cache).doesNotContainKeys(far, "gone");
    }

    @Test
    void storageModeOneKeepsTheDelayInRedisAndSendsItWhenDue() {
        // Both services read storageMode, so both are switched; the finally block sets them back
        // to 2 so tests sharing these beans are unaffected.
        ReflectionTestUtils.setField(messageService, "storageMode", 1);
        ReflectionTestUtils.setField(delayMessageService, "storageMode", 1);
        try {
            String id = delayed("1");
            // Formatting later to minutes and parsing it back gives the minute-truncated epoch
            // milliseconds that the delay cache is looked up by.
            long at = DateUtils.of(DateUtils.parseDate(later.format(MINUTES), "yyyy-MM-dd HH:mm")).getTime();
            MessageDelayDO delay = messageUtil.getDelayMessageCache(id, at);
            assertThat(delay.getMessageRequest()).contains(id);
            // In this mode the delay is held only in Redis, and the cached request carries the
            // message id.
            assertThat(count("message_delay", id)).isZero();

            // the same delay, a minute overdue
            messageUtil.deleteDelayMessageCache(id, at);
            messageUtil.addDelayMessageCache(delay.setSendDelayTime(LocalDateTime.now().minusMinutes(1).withNano(0)));
            // The key cache is rebuilt from the moved delay before sending, so the send pass sees
            // it as due.
            delayMessageTask.refreshDelayMessageKeyTask();
            delayMessageTask.sendDelayMessageTask();

            assertThat(status(id)).isEqualTo("SENT");
            assertThat(redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class)).doesNotContainKey(id);
            // After sending, the delay cache entry at its new time is removed too.
            assertThat(messageUtil.getDelayMessageCache(id, DateUtils.of(delay.getSendDelayTime()).getTime())).isNull();
        } finally {
            ReflectionTestUtils.setField(messageService, "storageMode", 2);
            ReflectionTestUtils.setField(delayMessageService, "storageMode", 2);
        }
    }

    @Test
    void concurrentCacheWritesKeepEveryEntry() throws InterruptedException {
        // Clearing the delay cache first means only this test's writes are checked.
        redisUtil.remove("DELAY_MESSAGE_CACHE");
        long at = System.currentTimeMillis() + 86_400_000L;
        List<String> ids = IntStream.range(0, 20).mapToObj(i -> IdUtil.fastSimpleUUID()).toList();

        // Eight threads over twenty ids make the writes overlap; each cache sits under a single
        // Redis key shared by all ids, so updates overwriting each other would drop ids.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        pool.invokeAll(ids.stream().map(id -> (Callable<Object>) () -> {
            messageUtil.refreshDelayMessageKeyCache(id, at);
            messageUtil.addDelayMessageCache(new MessageDelayDO().setMessageId(id).setSendDelayTime(DateUtils.of(new Date(at))));
            return null;
        }).toList());
        // invokeAll has already waited for every task, so the assertions below see all writes.
        pool.shutdown();

        assertThat(redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class)).containsKeys(ids.toArray());
        ids.forEach(id -> assertThat(messageUtil.getDelayMessageCache(id, at)).isNotNull());
    }

    /**
     * A message sent through the API to go out in a day: stored in message_delay and the key cache.
     */
    private String delayed(String sendType) {
        String id = IdUtil.fastSimpleUUID();
        // The response is ignored; the message's effects are checked in the tables and caches.
        rest.postForObject("/message/api/send", request(id, sendType, later.format(MINUTES)), CommonResult.class);
        return id;
    }

    /**
     * A queue of the test's own that receives what is published to EXCHANGE_PLAN for this message.
     */
    private Queue listenOn(String messageId) {
        // declareQueue() with no arguments creates a server-named, exclusive, auto-delete queue,
        // so each test's queue disappears with its connection.
        Queue queue = amqpAdmin.declareQueue();
        amqpAdmin.declareBinding(new Binding(queue.getName(), Binding.DestinationType.QUEUE, PlanMessageConstants.EXCHANGE,
                "adl.plan." + messageId, null));
        return queue;
    }
}
