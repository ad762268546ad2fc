/*
 * Checks incoming message requests, converts them into storage and delivery objects, and keeps two
 * Redis entries for delayed messages. DELAY_MESSAGE_KEY_CACHE holds a JSON map from message id to
 * delay time; DELAY_MESSAGE_CACHE holds a JSON map from delay time to the list of delayed messages
 * due then. Every update reads the whole map, changes it in memory and writes the whole map back.
 * The synchronized methods keep these read-modify-write steps from interleaving only within one
 * process. Redis timeouts and connection failures during updates are logged and swallowed, which
 * leaves the stored map unchanged.
 */
package np.message.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.framework.common.util.date.DateUtils;
import np.framework.common.util.json.JsonUtils;
import np.message.api.dto.req.MessageBody;
import np.message.api.dto.req.MessageRequest;
import np.message.api.dto.req.TopicRequest;
import np.message.dal.dataobject.message.MessageDelayDO;
import np.message.dal.dataobject.message.MessageInfoDO;
import np.message.dal.dataobject.message.MessageSendRecordDO;
import np.message.enums.MessageStatus;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.QueryTimeoutException;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class MessageUtil {
    private static final Logger log = LoggerFactory.getLogger(MessageUtil.class);

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> sdf_ss = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    public SimpleDateFormat getSdf_ss() {
        return sdf_ss.get();
    }

    /**
     * Minute precision, the format expected for the delay time.
     */
    private static final ThreadLocal<SimpleDateFormat> sdf_mm = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
    };

    public SimpleDateFormat getSdf_mm() {
        return sdf_mm.get();
    }

    @Autowired
    private RedisUtil redisUtil;

    /**
     * The comma-separated property becomes a list; "a,b" gives ["a", "b"], and spaces are not
     * trimmed, so "a, b" gives " b".
     */
    @Value("#{'${messageConfig.appCode}'.split(',')}")
    private List<String> appCodes;

    /**
     * 检查消息的合法性
     *
     * @param req 消息内容
     * @return "SUCCESS" 或 "FAILURE"
     */
    public String checkMessage(MessageRequest req) {
        // Checks run in order and the first failure returns "FAILURE"; the app code must be one of
        // the configured codes.
        if (req == null) {
            return "FAILURE";
        }
        if (StringUtils.isEmpty(req.getAppCode())) {
            return "FAILURE";
        }
        if (!appCodes.contains(req.getAppCode())) {
            return "FAILURE";
        }
        if (req.getMessageContent() == null) {
            return "FAILURE";
        }
        // Only 0 and 1 are accepted.
        if (req.getPersistentFlag() != 0 && req.getPersistentFlag() != 1) {
            return "FAILURE";
        }
        if (StringUtils.isEmpty(req.getSendTime())) {
            return "FAILURE";
        } else {
            try {
                // Only proves the text parses: the default formatter is lenient, and parse(String)
                // may ignore trailing text.
                getSdf_ss().parse(req.getSendTime());
            } catch (ParseException e) {
                log.error("", e);
                return "FAILURE";
            }
        }
        // The delay time is optional and checked only when present.
        if (StringUtils.isNotEmpty(req.getSendDelayTime())) {
            try {
                getSdf_mm().parse(req.getSendDelayTime());
            } catch (ParseException e) {
                log.error("", e);
                return "FAILURE";
            }
        }
        // At least one topic is required.
        if (CollectionUtils.isEmpty(req.getTopicList())) {
            return "FAILURE";
        }

        return "SUCCESS";
    }

    /**
     * 将 MessageRequest 转换成 MessageInfo
     *
     * @param request MessageRequest
     */
    public MessageInfoDO convertMessageRequestToMessageInfo(MessageRequest request) {
        MessageInfoDO mido = new MessageInfoDO();

        mido.setAppCode(request.getAppCode());
        // The content object is stored as a JSON string.
        mido.setMessageContent(toJSONWithDateFormat(request.getMessageContent()));
        mido.setSenderCode(request.getSenderCode());
        mido.setSenderName(request.getSenderName());
        // The patterns match those used in checkMessage, which should pass first or parsing here
        // can fail.
        mido.setSendTime(DateUtils.parseDate(request.getSendTime(), "yyyy-MM-dd HH:mm:ss"));
        if (StringUtils.isNotEmpty(request.getSendDelayTime())) {
            mido.setSendDelayTime(DateUtils.parseDate(request.getSendDelayTime(), "yyyy-MM-dd HH:mm"));
        }
        // Every new record starts in the NO_SEND state.
        mido.setStatus(MessageStatus.NO_SEND.toString());
        mido.setStructuredData(request.getStructuredData());

        return mido;
    }

    public MessageBody convertToMessageBody(MessageRequest info, String messageId) {
        MessageBody body = new MessageBody();

        body.setAppCode(info.getAppCode());
        body.setMessageContent(info.getMessageContent());
        body.setMessageId(messageId);
        // The valid time is not checked by checkMessage; it is parsed only when present.
        if (StringUtils.isNotEmpty(info.getValidTime())) {
            body.setValidTime(DateUtils.parseDate(info.getValidTime(), "yyyy-MM-dd HH:mm:ss"));
        }

        return body;
    }

    public MessageSendRecordDO convertToMessageSendRecord(String messageId, TopicRequest topic) {
        MessageSendRecordDO msrdo = new MessageSendRecordDO();

        msrdo.setMessageId(messageId);
        msrdo.setTopicName(topic.getTopicName());
        msrdo.setRecipientId(topic.getRecipientUniqueId());
        msrdo.setRecipientName(topic.getRecipientName());

        return msrdo;
    }

    public String toJSONWithDateFormat(Object o) {
        return JsonUtils.toJsonString(o);
    }

    public void refreshDelayMessageKeyCache(String messageId, Long sendDelayTime) {
        Map<String, Long> map = new HashMap<>();

        // A null delay time in this single entry removes the id from the cache.
        map.put(messageId, sendDelayTime);
        refreshDelayMessageKeyCache(map);
    }

    /**
     * 刷新全量延迟消息key的缓存
     *
     * @param refreshMap Map<messageId, sendDelayTime>
     */
    public synchronized void refreshDelayMessageKeyCache(Map<String, Long> refreshMap) {
        // 刷新缓存
        try {
            // Reads the whole map; a missing entry starts from an empty one.
            Map<String, Long> map = redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class);
            if (map == null) {
                map = new HashMap<>();
            }
            Map<String, Long> finalMap = map;
            refreshMap.forEach((messageId, sendDelayTime) -> {
                // A null delay time means remove; otherwise the entry is added or overwritten.
                if (sendDelayTime == null) {
                    if (finalMap.containsKey(messageId)) {
                        finalMap.remove(messageId);
                    }
                } else {
                    finalMap.put(messageId, sendDelayTime);
                }
            });
            // The whole map is written back as JSON, replacing the previous value.
            redisUtil.set("DELAY_MESSAGE_KEY_CACHE", toJSONWithDateFormat(finalMap));
        } catch (QueryTimeoutException | RedisConnectionFailureException e) {
            // 查询超时或者redis挂了
            log.error("", e);
        }
    }

    public synchronized void addDelayMessageCache(MessageDelayDO delayInfo) {
        try {
            Map<Long, List<MessageDelayDO>> delayMessageMap = redisUtil.getMapWithListValue("DELAY_MESSAGE_CACHE", MessageDelayDO.class);
            if (delayMessageMap == null) {
                delayMessageMap = new HashMap<>();
            }
            // Messages are grouped by delay time in epoch milliseconds, so two messages due at the
            // same minute share one list.
            Long key = DateUtils.of(delayInfo.getSendDelayTime()).getTime();
            List<MessageDelayDO> delayList = delayMessageMap.get(key);
            // A missing or empty group starts a new list.
            if (CollectionUtils.isEmpty(delayList)) {
                delayList = new ArrayList<>();
            }
            delayList.add(delayInfo);
            delayMessageMap.put(key, delayList);
            redisUtil.set("DELAY_MESSAGE_CACHE", toJSONWithDateFormat(delayMessageMap));
        } catch (QueryTimeoutException | RedisConnectionFailureException e) {
            // 查询超时或者redis挂了
            log.error("", e);
        }
    }

    /**
     * 读取缓存中的延迟消息
     */
    public MessageDelayDO getDelayMessageCache(String messageId, Long sendDelayTime) {
        // sendDelayTime must equal the millisecond key built in addDelayMessageCache; a null comes
        // back when the map, the group or the message is absent.
        Map<Long, List<MessageDelayDO>> delayMessageMap = redisUtil.getMapWithListValue("DELAY_MESSAGE_CACHE", MessageDelayDO.class);
        List<MessageDelayDO> delayList = delayMessageMap == null ? null : delayMessageMap.get(sendDelayTime);
        return delayList == null ? null : delayList.stream().filter(mddo -> messageId.equals(mddo.getMessageId())).findFirst().orElse(null);
    }

    public void deleteDelayMessageCache(String messageId, Long sendDelayTime) {
        Map<Long, List<String>> map = new HashMap<>();

        // Wraps one id in the grouped form taken by the bulk overload.
        map.put(sendDelayTime, new ArrayList<>());
        map.get(sendDelayTime).add(messageId);
        deleteDelayMessageCache(map);
    }

    /**
     * 删除延迟消息缓存
     *
     * @param removeMap Map<sendDelayTime, List<messageId>>
     */
    public synchronized void deleteDelayMessageCache(Map<Long, List<String>> removeMap) {
        try {
            Map<Long, List<MessageDelayDO>> delayMessageMap = redisUtil.getMapWithListValue("DELAY_MESSAGE_CACHE", MessageDelayDO.class);
            if (delayMessageMap == null) {
                // With no stored map there is nothing to delete, and Redis is left untouched.
                return;
            } else {
                // Each listed time's group is rebuilt without the given ids; a time that ends up
                // empty is stored as an empty list rather than removed.
                removeMap.forEach((sendDelayTime, messageIds) -> {
                    List<MessageDelayDO> delayList = new ArrayList<>();
                    List<MessageDelayDO> beDeleteList = delayMessageMap.get(sendDelayTime);
                    if (!CollectionUtils.isEmpty(beDeleteList)) {
                        beDeleteList.forEach(mddo -> {
                            if (!messageIds.contains(mddo.getMessageId())) {
                                delayList.add(mddo);
                            }
                        });
                    }
                    delayMessageMap.put(sendDelayTime, delayList);
                });
            }
            redisUtil.set("DELAY_MESSAGE_CACHE", toJSONWithDateFormat(delayMessageMap));
        } catch (QueryTimeoutException | RedisConnectionFailureException e) {
            // 查询超时或者redis挂了
            log.error("", e);
        }
    }

}
