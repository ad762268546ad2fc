/*
 * Base class of the integration tests. It turns off the three cron jobs so that tests trigger
 * sending themselves. It gives subclasses a builder for a MessageRequest that passes the checks,
 * JDBC helpers that read a message's status and row counts, a WebSocket client that collects
 * server texts in a queue, and a polling wait for asynchronous results.
 */
package np.message;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.function.BooleanSupplier;

import np.message.api.dto.req.MessageRequest;
import np.message.api.dto.req.TopicRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * One application context for all tests, on the real MariaDB, Redis and RabbitMQ of this machine:
 * its own database (emptied at start) and Redis database, and the cron jobs left to the tests.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/message_test?createDatabaseIfNotExist=true",
        "spring.sql.init.schema-locations=classpath:schema.sql,classpath:reset.sql",
        "spring.data.redis.database=1",
        "messageConfig.delay.scheduled.sendMessageCron=-",
        "messageConfig.delay.scheduled.refreshRedisCacheCron=-",
        "messageConfig.delay.scheduled.sendPatientMessageCron=-"})
public abstract class IntegrationTest {

    // MINUTES matches the sendDelayTime format and SECONDS the sendTime format.
    protected static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    protected static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @LocalServerPort
    protected int port;

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * A request that checkMessage accepts, for one topic; sendDelayTime null sends at once.
     */
    protected MessageRequest request(String id, String sendType, String sendDelayTime) {
        MessageRequest req = new MessageRequest();
        req.setMessageId(id);
        // POM is the app code every test request uses; MessageApiTest shows that another code is
        // refused.
        req.setAppCode("POM");
        req.setSenderCode("s1");
        // sendTime is the current time to the second.
        req.setSendTime(LocalDateTime.now().format(SECONDS));
        req.setSendDelayTime(sendDelayTime);
        // The content is a map that holds only sendType, as a string such as "1".
        req.setMessageContent(Map.of("sendType", sendType));
        req.setTimeCycle(1);
        TopicRequest topic = new TopicRequest();
        topic.setTopicName("adl.plan");
        // The recipient id is built from the message id, so each test message has its own
        // recipient, r- followed by the id.
        topic.setRecipientUniqueId("r-" + id);
        req.setTopicList(List.of(topic));
        return req;
    }

    protected String status(String messageId) {
        // queryForList is used so that a missing row yields null; queryForObject would throw
        // instead.
        List<String> list = jdbc.queryForList("SELECT status FROM message_info WHERE id = ?", String.class, messageId);
        return list.isEmpty() ? null : list.getFirst();
    }

    protected int count(String table, String messageId) {
        // COUNT(*) always returns one row, so no matching row gives 0 rather than an exception.
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE message_id = ?", Integer.class, messageId);
    }

    /**
     * Opens /websocket/{account}; every text the server sends lands in received.
     */
    protected WebSocket connect(String account, BlockingQueue<String> received) {
        // One text frame can arrive over several onText calls with last false. The parts are
        // joined here and added to received only on the last one.
        StringBuilder text = new StringBuilder();
        return HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + port + "/websocket/" + account), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        text.append(data);
                        if (last) {
                            received.add(text.toString());
                            text.setLength(0);
                        }
                        // Asks for the next message; without it the listener stops receiving after
                        // the first.
                        webSocket.request(1);
                        // Returning null lets the WebSocket reuse data at once, which is fine
                        // because it was already copied into text.
                        return null;
                    }
                }).join();
    }

    protected void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Polls every 100 ms at most seconds * 10 times, so waitFor(c, 10) waits about 10 seconds
        // and stops early once c holds.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning silently.
        assertThat(condition.getAsBoolean()).isTrue();
    }
}
