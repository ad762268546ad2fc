/*
 * Drives POST /message/api/send end to end. A request due now is stored and sent. One with a later
 * delay time is stored as pending, with a delay row and a Redis cache entry. Requests that the
 * checks reject store nothing. Replies are read through getData, which holds the message id on
 * success and null on refusal.
 */
package np.message.api;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.time.LocalDateTime;
import java.util.Map;

import np.framework.common.pojo.CommonResult;
import np.message.IntegrationTest;
import np.message.api.dto.req.MessageRequest;
import np.message.util.RedisUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MessageApiTest extends IntegrationTest {

    @Autowired
    private RedisUtil redisUtil;

    @Test
    void sendStoresAndSendsAMessageDueNow() {
        String id = IdUtil.fastSimpleUUID();
        // The reply is the accepted message id, so it equals id.
        assertThat(send(request(id, "1", null))).isEqualTo(id);
        assertThat(status(id)).isEqualTo("SENT");
        assertThat(jdbc.queryForObject("SELECT status FROM message_send_record WHERE message_id = ?", String.class, id))
                .isEqualTo("SEND_SUCCESS");
    }

    @Test
    void sendWithALaterDelayTimeStoresTheDelay() {
        String id = IdUtil.fastSimpleUUID();
        // One hour ahead, formatted to the minute, keeps the message pending for the whole test.
        assertThat(send(request(id, "1", LocalDateTime.now().plusHours(1).format(MINUTES)))).isEqualTo(id);
        assertThat(status(id)).isEqualTo("NO_SEND");
        assertThat(count("message_delay", id)).isEqualTo(1);
        assertThat(count("message_send_record", id)).isZero();
        // DELAY_MESSAGE_KEY_CACHE holds a JSON map keyed by message id, so the new id must be
        // among its keys.
        assertThat(redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class)).containsKey(id);
    }

    @Test
    void sendRefusesWhatCheckMessageRejectsAndStoresNothing() {
        // All three requests share one id, so the final null status shows that none of them left a
        // message_info row.
        String id = IdUtil.fastSimpleUUID();
        MessageRequest unknownApp = request(id, "1", null);
        unknownApp.setAppCode("OTHER");
        MessageRequest noTopics = request(id, "1", null);
        noTopics.setTopicList(null);
        MessageRequest badSendTime = request(id, "1", null);
        // A slash-separated date does not fit yyyy-MM-dd HH:mm:ss, so the request is refused.
        badSendTime.setSendTime("12/12/2026");

        assertThat(send(unknownApp)).isNull();
        assertThat(send(noTopics)).isNull();
        assertThat(send(badSendTime)).isNull();
        assertThat(status(id)).isNull();
    }

    private Object send(MessageRequest req) {
        return rest.postForObject("/message/api/send", req, CommonResult.class).getData();
    }
}
