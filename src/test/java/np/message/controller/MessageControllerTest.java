package np.message.controller;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import np.framework.common.pojo.CommonResult;
import np.framework.common.util.date.DateUtils;
import np.message.IntegrationTest;
import np.message.controller.admin.vo.MessageSaveReqVO;
import np.message.util.RedisUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class MessageControllerTest extends IntegrationTest {

    @Autowired
    private RedisUtil redisUtil;

    private final String later = LocalDateTime.now().plusDays(1).format(MINUTES);

    @Test
    void createStoresTheMessageAndRefusesOneWithoutTitle() {
        String id = IdUtil.fastSimpleUUID();
        MessageSaveReqVO vo = new MessageSaveReqVO().setMessageId(id).setSender("s1").setTitle("title").setMessageBody("body")
                .setMessageLevel("1").setIsDraft("0").setIsTiming("0").setNeedClaimant("0").setIsRead("0").setIsCollect("0").setEnable("1");
        assertThat(rest.postForObject("/message/create", vo, CommonResult.class).getData()).isEqualTo(id);
        assertThat(jdbc.queryForObject("SELECT title FROM message WHERE message_id = ?", String.class, id)).isEqualTo("title");

        String refused = IdUtil.fastSimpleUUID();
        assertThat(rest.postForEntity("/message/create", vo.setMessageId(refused).setTitle(null), String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM message WHERE message_id = ?", Integer.class, refused)).isZero();
    }

    @Test
    void createMessagePlansEachIdThatHasExtendInfo() {
        String planned = IdUtil.fastSimpleUUID(), unknown = IdUtil.fastSimpleUUID();
        LocalDateTime joined = LocalDateTime.now();
        extendInfo(planned, joined);
        assertThat(createMessage(planned + "," + unknown)).isEqualTo(true);

        String sendAt = joined.plusDays(1).format(MINUTES);
        assertThat(count("message_time", planned)).isEqualTo(1);
        assertThat(status(planned)).isEqualTo("NO_SEND");
        assertThat(jdbc.queryForObject("SELECT send_delay_time FROM message_delay WHERE message_id = ?", LocalDateTime.class, planned)
                .format(MINUTES)).isEqualTo(sendAt);
        assertThat(redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class).get(planned))
                .isEqualTo(DateUtils.of(DateUtils.parseDate(sendAt, "yyyy-MM-dd HH:mm")).getTime());
        assertThat(count("message_time", unknown) + count("message_delay", unknown)).isZero();
        assertThat(status(unknown)).isNull();

        // already in message_delay: skipped, not stored a second time
        assertThat(createMessage(planned)).isEqualTo(true);
        assertThat(createMessage("")).isNull();
    }

    @Test
    void createMessageSendsAtOnceWhenTheTimeHasCome() {
        String due = IdUtil.fastSimpleUUID();
        extendInfo(due, LocalDateTime.now().minusDays(2));
        assertThat(createMessage(due)).isEqualTo(true);
        assertThat(status(due)).isEqualTo("SENT");
        assertThat(count("message_send_record", due)).isEqualTo(1);
        assertThat(count("message_delay", due)).isZero();
    }

    @Test
    void cancelRemovesOnlyAMessageNotYetSent() {
        String delayed = IdUtil.fastSimpleUUID(), sent = IdUtil.fastSimpleUUID();
        rest.postForObject("/message/api/send", request(delayed, "1", later), CommonResult.class);
        rest.postForObject("/message/api/send", request(sent, "1", null), CommonResult.class);

        assertThat(modify(form(delayed, "-1"))).isEqualTo("SUCCESS");
        assertThat(status(delayed)).isNull();
        assertThat(count("message_delay", delayed)).isZero();
        assertThat(modify(form(delayed, "-1"))).isEqualTo("FAILURE");
        assertThat(modify(form(sent, "-1"))).isEqualTo("FAILURE");
        assertThat(status(sent)).isEqualTo("SENT");
    }

    @Test
    void rescheduleCancelsThenSendsTheGivenMessage() {
        String old = IdUtil.fastSimpleUUID(), replacement = IdUtil.fastSimpleUUID();
        rest.postForObject("/message/api/send", request(old, "1", later), CommonResult.class);
        MultiValueMap<String, String> form = form(old, "1");
        form.add("message.messageId", replacement);
        form.add("message.appCode", "POM");
        form.add("message.messageContent", "content");
        form.add("message.sendTime", LocalDateTime.now().format(SECONDS));
        form.add("message.sendDelayTime", later);
        form.add("message.topicList[0].recipientUniqueId", "r1");

        assertThat(modify(form)).isEqualTo(replacement);
        assertThat(status(old)).isNull();
        assertThat(status(replacement)).isEqualTo("NO_SEND");
        assertThat(count("message_delay", replacement)).isEqualTo(1);
    }

    @Test
    void cancelBatchMessageCancelsEachId() {
        String first = IdUtil.fastSimpleUUID(), second = IdUtil.fastSimpleUUID();
        rest.postForObject("/message/api/send", request(first, "1", later), CommonResult.class);
        rest.postForObject("/message/api/send", request(second, "1", later), CommonResult.class);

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
        jdbc.update("INSERT INTO message_extend_info (id, message_id, start_time, time_cycle, time_unit, task_join_time, valid_flag)"
                + " VALUES (?, ?, 1, 0, 'day', ?, 1)", UUID.randomUUID().toString(), messageId, taskJoinTime);
    }

    private Object createMessage(String messageIds) {
        return rest.postForObject("/message/createMessage", Map.of("messageId", messageIds), CommonResult.class).getData();
    }

    private MultiValueMap<String, String> form(String messageId, String action) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("messageId", messageId);
        form.add("action", action);
        return form;
    }

    private Object modify(MultiValueMap<String, String> form) {
        return rest.postForObject("/message/updateOrCancelDelayMessage", form, CommonResult.class).getData();
    }
}
