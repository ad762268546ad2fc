/*
 * Checks the app-message push job while it runs on its own schedule against a live database and
 * WebSocket endpoint. Messages and receivers are inserted directly with SQL, and one account opens
 * a socket. The test then polls the tables until the job's effects appear. It expects a current
 * non-draft message to be pushed to its connected receiver, with each other receiver's outcome
 * recorded in its own row. Drafts are left enabled and untouched, while a message with no
 * receivers and one created three days ago are disabled without any push.
 */
package np.message.job;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import np.message.IntegrationTest;

import org.junit.jupiter.api.Test;

/**
 * Waits for AppSendJob's own ten-second trigger to push.
 */
class AppSendJobTest extends IntegrationTest {

    @Test
    void pushesEnabledAppMessagesToTheirReceiversAndRecordsEachOutcome() throws InterruptedException {
        String account = IdUtil.fastSimpleUUID();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        connect(account, received);
        // The first frame on a new socket is the server's connect greeting; reading it here keeps
        // it from being taken for a push later.
        assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("连接成功");

        // app is the message meant to be pushed; draft is inserted with is_draft "1", empty never
        // gets a receiver, and old is created three days back.
        String app = IdUtil.fastSimpleUUID(), draft = IdUtil.fastSimpleUUID(), empty = IdUtil.fastSimpleUUID(), old = IdUtil.fastSimpleUUID();
        // offline and spent use fresh accounts that open no socket; spent starts at os_try_times
        // 3, and ward is of receiver_type "3" rather than "1".
        String online = receiver(app, account, "1", null), offline = receiver(app, IdUtil.fastSimpleUUID(), "1", null);
        String spent = receiver(app, IdUtil.fastSimpleUUID(), "1", 3), ward = receiver(app, "W1", "3", null);
        String ofDraft = receiver(draft, account, "1", null), ofOld = receiver(old, account, "1", null);
        message(draft, "1", LocalDateTime.now());
        message(empty, "0", LocalDateTime.now());
        message(old, "0", LocalDateTime.now().minusDays(3));
        message(app, "0", LocalDateTime.now());

        // Waiting on all three conditions together makes the assertions below run only after the
        // job has handled the pushed message and disabled both the empty and the old one.
        waitFor(() -> "1".equals(receiverRow(online).get("is_os_success"))
                && "0".equals(enable(empty)) && "0".equals(enable(old)), 25);

        assertThat(received.poll(5, TimeUnit.SECONDS)).contains(app);
        // os_try_times comes back as a Short, so the expected value is cast; a plain int 1 would
        // not be equal to it.
        assertThat(receiverRow(online)).containsEntry("os_try_times", (short) 1).containsEntry("enable", "0");
        // The unreachable receiver is marked "0" after one try and, unlike the online and spent
        // ones, stays enabled.
        assertThat(receiverRow(offline)).containsEntry("is_os_success", "0").containsEntry("os_try_times", (short) 1).containsEntry("enable", "1");
        // A receiver whose try count was already 3 gets "2" and is disabled.
        assertThat(receiverRow(spent)).containsEntry("is_os_success", "2").containsEntry("enable", "0");
        assertThat(receiverRow(ward).get("is_os_success")).isNull();
        assertThat(jdbc.queryForObject("SELECT send_time FROM message WHERE message_id = ?", LocalDateTime.class, app)).isNotNull();

        assertThat(enable(draft)).isEqualTo("1");
        assertThat(receiverRow(ofDraft).get("is_os_success")).isNull();
        assertThat(receiverRow(ofOld).get("is_os_success")).isNull();
        // No further frame means nothing from the draft or old message reached the account those
        // receivers share with online.
        assertThat(received.poll(1, TimeUnit.SECONDS)).isNull();
    }

    /**
     * Every seeded message has msg_type "2", enable "1" and is_timing "0"; only is_draft and
     * create_time vary between cases.
     */
    private void message(String id, String isDraft, LocalDateTime createTime) {
        jdbc.update("INSERT INTO message (message_id, title, msg_type, enable, is_draft, is_timing, create_time)"
                + " VALUES (?, 'title', '2', '1', ?, '0', ?)", id, isDraft, createTime);
    }

    /**
     * Returns the generated row id used for later lookups; a null osTryTimes leaves the column
     * NULL.
     */
    private String receiver(String messageId, String receiver, String type, Integer osTryTimes) {
        String id = IdUtil.fastSimpleUUID();
        jdbc.update("INSERT INTO receiver (id, message_id, receiver, receiver_type, enable, is_read, os_try_times)"
                + " VALUES (?, ?, ?, ?, '1', '0', ?)", id, messageId, receiver, type, osTryTimes);
        return id;
    }

    private Map<String, Object> receiverRow(String id) {
        return jdbc.queryForMap("SELECT is_os_success, os_try_times, enable FROM receiver WHERE id = ?", id);
    }

    private String enable(String messageId) {
        return jdbc.queryForObject("SELECT enable FROM message WHERE message_id = ?", String.class, messageId);
    }
}
