/*
 * Drives the admin message endpoints over HTTP and checks their effects in the database and Redis.
 * It covers creating a message, planning messages from message_extend_info rows, cancelling and
 * rescheduling delayed messages, and batch cancel. Plan rows are inserted directly with JDBC. Each
 * test uses fresh random ids, so tests that share the one database do not see each other's rows.
 */
package np.message.controller;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import np.framework.common.pojo.CommonResult;
import np.framework.common.util.date.DateUtils;
import np.framework.common.util.object.BeanUtils;
import np.message.IntegrationTest;
import np.message.api.dto.req.DelayMessageModifyRequest;
import np.message.api.dto.req.MessageRequest;
import np.message.controller.admin.vo.MessageSaveReqVO;
import np.message.dal.dataobject.message.MessageCollectDO;
import np.message.util.RedisUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

class MessageControllerTest extends IntegrationTest {

    @Autowired
    private RedisUtil redisUtil;

    /**
     * One day ahead, to the minute, used as sendDelayTime so that messages stay pending and can
     * still be cancelled.
     */
    private final String later = LocalDateTime.now().plusDays(1).format(MINUTES);

    @Test
    void createStoresTheMessageAndRefusesOneWithoutTitle() {
        String id = IdUtil.fastSimpleUUID();
        // Every field the create call needs is filled, and senderEmailPwd carries a marker value
        // that is checked below.
        MessageSaveReqVO vo = new MessageSaveReqVO().setMessageId(id).setSender("s1").setTitle("title").setMessageBody("body")
                .setMessageLevel("1").setIsDraft("0").setIsTiming("0").setNeedClaimant("0").setIsRead("0").setIsCollect("0").setEnable("1")
                .setSenderEmailPwd("mail-secret");
        assertThat(rest.postForObject("/message/create", vo, CommonResult.class).getData()).isEqualTo(id);
        assertThat(jdbc.queryForObject("SELECT title FROM message WHERE message_id = ?", String.class, id)).isEqualTo("title");
        // Neither the VO's toString nor its copy into MessageCollectDO may contain the password
        // marker.
        assertThat(vo.toString() + BeanUtils.toBean(vo, MessageCollectDO.class)).doesNotContain("mail-secret");

        String refused = IdUtil.fastSimpleUUID();
        // The same VO with a new id and no title must be refused with 400 Bad Request.
        assertThat(rest.postForEntity("/message/create", vo.setMessageId(refused).setTitle(null), String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
        // Nothing was stored for the refused id.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM message WHERE message_id = ?", Integer.class, refused)).isZero();
    }

    @Test
    void createMessagePlansEachIdThatHasExtendInfo() {
        String planned = IdUtil.fastSimpleUUID(), unknown = IdUtil.fastSimpleUUID();
        LocalDateTime joined = LocalDateTime.now();
        // Only planned gets an extend-info row; unknown has none.
        extendInfo(planned, joined);
        // Both ids go in one comma-separated messageId, and the call still returns true although
        // one id has no plan row.
        assertThat(createMessage(planned + "," + unknown)).isEqualTo(true);

        // A one-off plan with start_time 1 and unit day is due one day after task_join_time. If
        // the task joined at 10:15 today, it is due at 10:15 tomorrow, cut to the minute.
        String sendAt = joined.plusDays(1).format(MINUTES);
        assertThat(count("message_time", planned)).isEqualTo(1);
        assertThat(status(planned)).isEqualTo("NO_SEND");
        assertThat(jdbc.queryForObject("SELECT send_delay_time FROM message_delay WHERE message_id = ?", LocalDateTime.class, planned)
                .format(MINUTES)).isEqualTo(sendAt);
        // The cache maps the id to the due time in epoch milliseconds, computed in the system zone
        // from the minute-precision text.
        assertThat(redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class).get(planned))
                .isEqualTo(DateUtils.of(DateUtils.parseDate(sendAt, "yyyy-MM-dd HH:mm")).getTime());
        // The id without extend info gets no schedule, no delay and no message_info row.
        assertThat(count("message_time", unknown) + count("message_delay", unknown)).isZero();
        assertThat(status(unknown)).isNull();

        // already in message_delay: skipped, not stored a second time
        assertThat(createMessage(planned)).isEqualTo(true);
        // An empty id list gives null data instead of true or false.
        assertThat(createMessage("")).isNull();
    }

    @Test
    void createMessageKeepsNoRowsOfARequestThatFails() {
        String planned = IdUtil.fastSimpleUUID(), badUnit = IdUtil.fastSimpleUUID();
        extendInfo(planned, LocalDateTime.now());
        // A second plan row whose time_unit is year; with it in the same request, the call returns
        // false.
        jdbc.update("INSERT INTO message_extend_info (id, message_id, start_time, time_cycle, time_unit, task_join_time, valid_flag)"
                + " VALUES (?, ?, 1, 1, 'year', ?, 1)", UUID.randomUUID().toString(), badUnit, LocalDateTime.now());

        assertThat(createMessage(planned + "," + badUnit)).isEqualTo(false);
        // The valid id's rows are gone too, so the request succeeds or fails as a whole.
        assertThat(count("message_time", planned) + count("message_delay", planned)).isZero();
        assertThat(status(planned)).isNull();
    }

    @Test
    void createMessageSendsAtOnceWhenTheTimeHasCome() {
        String due = IdUtil.fastSimpleUUID();
        // Joined two days ago, a one-day plan fell due yesterday, so the message is sent at once
        // instead of delayed.
        extendInfo(due, LocalDateTime.now().minusDays(2));
        assertThat(createMessage(due)).isEqualTo(true);
        assertThat(status(due)).isEqualTo("SENT");
        assertThat(count("message_send_record", due)).isEqualTo(1);
        assertThat(count("message_delay", due)).isZero();
    }

    @Test
    void cancelRemovesOnlyAMessageNotYetSent() {
        String delayed = IdUtil.fastSimpleUUID(), sent = IdUtil.fastSimpleUUID();
        // One message is delayed by a day and the other is sent at once.
        rest.postForObject("/message/api/send", request(delayed, "1", later), CommonResult.class);
        rest.postForObject("/message/api/send", request(sent, "1", null), CommonResult.class);

        // Action -1 cancels a pending message, removing its info and delay rows.
        assertThat(modify(delayed, -1, null)).isEqualTo("SUCCESS");
        assertThat(status(delayed)).isNull();
        assertThat(count("message_delay", delayed)).isZero();
        // A second cancel finds nothing and reports FAILURE, and so does cancelling a message
        // already sent, which keeps SENT.
        assertThat(modify(delayed, -1, null)).isEqualTo("FAILURE");
        assertThat(modify(sent, -1, null)).isEqualTo("FAILURE");
        assertThat(status(sent)).isEqualTo("SENT");
    }

    @Test
    void rescheduleCancelsThenSendsTheGivenMessage() {
        String old = IdUtil.fastSimpleUUID(), replacement = IdUtil.fastSimpleUUID();
        rest.postForObject("/message/api/send", request(old, "1", later), CommonResult.class);

        // Action 1 cancels old and sends the given request, replying with the replacement's id;
        // with a later delay time the replacement stays NO_SEND with one delay row.
        assertThat(modify(old, 1, request(replacement, "1", later))).isEqualTo(replacement);
        assertThat(status(old)).isNull();
        assertThat(status(replacement)).isEqualTo("NO_SEND");
        assertThat(count("message_delay", replacement)).isEqualTo(1);
    }

    @Test
    void cancelBatchMessageCancelsEachId() {
        String first = IdUtil.fastSimpleUUID(), second = IdUtil.fastSimpleUUID();
        rest.postForObject("/message/api/send", request(first, "1", later), CommonResult.class);
        rest.postForObject("/message/api/send", request(second, "1", later), CommonResult.class);

        // The body is a map under messageIds, the shape of BatchMessageReq, and the reply is the
        // fixed success text.
        assertThat(rest.postForObject("/message/cancelBatchMessage", Map.of("messageIds", List.of(first, second)), CommonResult.class)
                .getData()).isEqualTo("取消成功");
        assertThat(status(first)).isNull();
        assertThat(status(second)).isNull();
        assertThat(count("message_delay", first) + count("message_delay", second)).isZero();
    }

    /**
     * A one-off plan row: sent one day after the task joined.
     */
    private void extendInfo(String messageId, LocalDateTime taskJoinTime) {
        // start_time 1, time_cycle 0, time_unit day and valid_flag 1 make a one-off plan; the row
        // id is a random UUID.
        jdbc.update("INSERT INTO message_extend_info (id, message_id, start_time, time_cycle, time_unit, task_join_time, valid_flag)"
                + " VALUES (?, ?, 1, 0, 'day', ?, 1)", UUID.randomUUID().toString(), messageId, taskJoinTime);
    }

    private Object createMessage(String messageIds) {
        // messageId carries the ids joined by commas; the data comes back as true, false or null.
        return rest.postForObject("/message/createMessage", Map.of("messageId", messageIds), CommonResult.class).getData();
    }

    private Object modify(String messageId, int action, MessageRequest message) {
        DelayMessageModifyRequest req = new DelayMessageModifyRequest();
        req.setMessageId(messageId);
        req.setAction(action);
        req.setMessage(message);
        // The data is SUCCESS, FAILURE or the replacement message id.
        return rest.postForObject("/message/updateOrCancelDelayMessage", req, CommonResult.class).getData();
    }
}
