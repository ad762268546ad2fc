/*
 * Delivers delayed messages once their send time passes and keeps DELAY_MESSAGE_KEY_CACHE, a map
 * from pending message id to send time in epoch milliseconds. updateDelayMessageKeyCache fills
 * that cache from the full DELAY_MESSAGE_CACHE in mode 1, or from database rows due within the
 * keep window in mode 2. sendDelayMessage reads the cache, loads each due message's stored
 * request, sends it through MessageService, and removes handled ids. If the Redis read times out
 * or cannot connect, the database window is used instead and the key cache is left as it was.
 */
package np.message.service;

import cn.hutool.core.util.StrUtil;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import np.framework.common.util.date.DateUtils;
import np.framework.common.util.json.JsonUtils;
import np.message.api.dto.req.MessageRequest;
import np.message.controller.admin.vo.MessageDelayReqVO;
import np.message.dal.dataobject.message.MessageDelayDO;
import np.message.dal.dataobject.message.MessageInfoDO;
import np.message.dal.mysql.message.MessageDelayMapper;
import np.message.dal.mysql.message.MessageExtendInfoMapper;
import np.message.dal.mysql.message.MessageInfoMapper;
import np.message.enums.ErrorType;
import np.message.service.message.MessageService;
import np.message.util.MessageUtil;
import np.message.util.RedisUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.QueryTimeoutException;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
@Transactional
public class DelayMessageServiceImpl implements DelayMessageService {

    private static final Logger log = LoggerFactory.getLogger(DelayMessageServiceImpl.class);

    @Resource
    private RedisUtil redisUtil;
    @Resource
    private MessageUtil messageUtil;
    @Resource
    private MessageService messageService;
    @Resource
    private MessageInfoMapper messageInfoMapper;
    @Resource
    private MessageDelayMapper messageDelayMapper;


    // 存储模式。1-存储全部延时；2-存储定时时限内的延时
    @Value("${messageConfig.delay.storageMode}")
    private int storageMode;

    // 延时时间超过多久则视为异常，不进行消息发送，只保留记录。未配置时为24小时
    @Value("${messageConfig.delay.messageReservedHour}")
    private int delayMessageReservedHour;

    // 缓存的时间范围，未配置时为2小时内的消息
    @Value("${messageConfig.delay.scheduled.redisCacheKeepHour}")
    private int delayMessageCacheKeepHour;

    @Resource
    private MessageExtendInfoMapper messageExtendInfoMapper;


    /**
     * Only modes 1 and 2 do anything; any other storageMode returns without reading a cache.
     */
    @Override
    public void sendDelayMessage() {
        // 超过该时长仍未发送的消息不再发送，未配置时为24小时
        int reservedHour = delayMessageReservedHour <= 0 ? 24 : delayMessageReservedHour;
        // Mode 2 reads the delayed request from message_delay, mode 1 from DELAY_MESSAGE_CACHE.
        if(storageMode==1 || storageMode==2){
            // Set to 1 when the key cache could not be read, which later stops the key cache from
            // being rewritten.
            int isRedisError = 0;
            // Ids to drop from the key cache: handled messages and ids whose stored request no
            // longer exists.
            List<String> redisMsgIdList = null;
            // Mode 1: the handled delays by send time, removed from DELAY_MESSAGE_CACHE in one write
            Map<Long, List<String>> handledDelayMap = new HashMap<>();
            Map<String, Long> messageMap;
            try {
                // redis 不可用时从 mysql 查询待发送的延时消息
                messageMap = redisUtil.get("DELAY_MESSAGE_KEY_CACHE", Map.class);
            } catch (QueryTimeoutException | RedisConnectionFailureException e) {
                isRedisError = 1;
                messageMap = getDelayMessageKeyCacheMapInKeepTime();
            }
            // 若无延时消息需要发送，直接跳过。
            if (messageMap == null || messageMap.isEmpty()) {
                // Returns before the try, so neither cache is changed.
                return;
            }
            try {
                redisMsgIdList = new ArrayList<>();
                for (String key : messageMap.keySet()) {
                    // 判断发送消息发送时间是否到达发送时间
                    long nowTime = System.currentTimeMillis();
                    long sendTime = messageMap.get(key);
                    // Future ids enter neither removal list, so they stay cached for a later tick.
                    if (sendTime > nowTime) {
                        log.info("{} 未到发送时间，跳过 ... ...: {}", key,  DateUtils.transDateToStr(new Date(sendTime)));
                        // 未到发送时间的消息保留在缓存中
                        continue;
                    }
                    log.info("此消息(id=" + key + ") 达到发送时间,设定的预发送时间为 " + messageUtil.getSdf_ss().format(new Date(sendTime)));
                    boolean shallSend = true;
                    // With the default reservedHour of 24, anything due more than 86,400,000 ms
                    // ago is still recorded through sendAndUpdateMessage but with shallSend false.
                    if (sendTime < nowTime - reservedHour * 60 * 60 * 1000L) {
                        shallSend = false;
                        log.warn("系统设置reservedHour="+ reservedHour+"h,此消息(id=" + key + ")超过合理滞留时间，为异常消息，不再发送，但会保留发送记录。");
                    }
                    // Mode 1 finds the delay record in the Redis cache by id and send time; mode 2
                    // reads the message_delay row whose message_id equals the key.
                    MessageDelayDO messageDelay = storageMode == 1 ? messageUtil.getDelayMessageCache(key, sendTime) : messageDelayMapper.selectOne("message_id", key);
                    // A missing record leaves nothing to send. The id is only dropped from the key
                    // cache and never reaches handledDelayMap.
                    if (messageDelay == null) {
                        redisMsgIdList.add(key);
                        continue;
                    }
                    try {
                        MessageRequest messageRequest = JsonUtils.parseObject(messageDelay.getMessageRequest(), MessageRequest.class); // 获取发送的消息请求（消息中心引用子系统的请求对象）
                        MessageInfoDO messageInfoDO = null;
                        // Flag 0 means the message row already exists and is loaded by id. Any
                        // other flag builds a fresh MessageInfoDO from the request and gives it
                        // the cache key as its id.
                        if (messageRequest.getPersistentFlag() == 0) {
                            messageInfoDO = messageInfoMapper.selectById(key);
                        } else {
                            messageInfoDO = messageUtil.convertMessageRequestToMessageInfo(messageRequest);
                            messageInfoDO.setId(key);
                        }
                        // 发送消息
                        String result = messageService.sendAndUpdateMessage(messageRequest, messageInfoDO, shallSend);
                        // 处理消息结果
                        if(StrUtil.isEmpty(result)){
                            // 打印发送处理结果日志
                            log.info("延时消息(id=" + key + "),发送成功!");
                        } else {
                            // A non-empty result is treated as an ErrorType code name; for
                            // example, "C010" is logged together with "Message failed to send !".
                            log.error("延时消息(id=" + key + "),发送失败! "+result+":"+ErrorType.getDescByCode(result));
                        }
                    } catch (Exception e) {
                        // Caught per message, so one failing request does not stop the rest of the
                        // loop.
                        log.error("异常信息",e);
                    } finally {
                        // Runs after success, failure or exception alike, so a due id leaves the
                        // caches once attempted and is not retried from them.
                        redisMsgIdList.add(key);
                        if (storageMode == 1) {
                            handledDelayMap.computeIfAbsent(sendTime, time -> new ArrayList<>()).add(key);
                        }
                    }
                }
            }catch (Exception e){
                // An error outside a single message ends the loop early, but the ids handled so
                // far are still removed below.
                log.error("",e);
            }finally {
                // 将对应已处理消息id从缓存中移除
                if (!redisMsgIdList.isEmpty()) {
                    // Each id maps to null, in the same messageId-to-sendTime shape as the key
                    // cache.
                    Map<String, Long> param = new HashMap<>();
                    redisMsgIdList.forEach(item -> param.put(item, null));  // 处理后的消息缓存取出
                    // redis 不可用时不刷新缓存
                    if(isRedisError==0){
                        messageUtil.refreshDelayMessageKeyCache(param);
                    }
                }
                if (!handledDelayMap.isEmpty()) {
                    // Filled only in mode 1. Unlike the key cache update, this removal is
                    // attempted even after a Redis read failure.
                    messageUtil.deleteDelayMessageCache(handledDelayMap);
                }
            }
        }
    }

    /**
     * 刷新延时消息缓存。
     * 将延时消息转换为 {messageId, sendDelayTime} 结构存入 redis。
     */
    @Override
    public void updateDelayMessageKeyCache() {
        log.info("refreshDelayMessageKeyTask【storageMode=" + storageMode+"】 start......");
        // Mode 1 rebuilds the key cache from every entry in DELAY_MESSAGE_CACHE, however far away
        // its send time is.
        if (storageMode == 1) {
            // <延时时刻，List<延时消息>> 结构
            Map<Long, List<MessageDelayDO>> messageMap = redisUtil.getMapWithListValue("DELAY_MESSAGE_CACHE", MessageDelayDO.class);
            if(messageMap == null || messageMap.isEmpty()){
                // 无延时消息时清空缓存中指定key
                if(redisUtil.exists("DELAY_MESSAGE_KEY_CACHE")){
                    // With the key removed, the next send run no longer sees stale ids.
                    redisUtil.remove("DELAY_MESSAGE_KEY_CACHE");
                }
                return;
            }
            Map<String, Long> keyMap = new HashMap<>();
            // Flattens the groups into one map; if a messageId appears under two send times, the
            // one visited last wins.
            messageMap.forEach((k, v) -> {
                v.forEach(mddo -> {
                    // 转为毫秒值
                    keyMap.put(mddo.getMessageId(), DateUtils.of(mddo.getSendDelayTime()).getTime());
                });
            });
            // Overwrites the whole key cache, so ids that have left DELAY_MESSAGE_CACHE also
            // disappear from it.
            redisUtil.set("DELAY_MESSAGE_KEY_CACHE", messageUtil.toJSONWithDateFormat(keyMap));
        } else if (storageMode == 2) {
            // Mode 2 writes the database window even when it is empty, instead of removing the key
            // as mode 1 does.
            Map<String, Long> messageMap = getDelayMessageKeyCacheMapInKeepTime();
            redisUtil.set("DELAY_MESSAGE_KEY_CACHE", messageUtil.toJSONWithDateFormat(messageMap));
        }
        log.info("refreshDelayMessageKeyTask【storageMode=" + storageMode+"】 end......");
    }

    /**
     * 从数据库查询缓存时间范围内的延时消息，返回 {messageId, sendDelayTime} 结构
     */
    private Map<String, Long> getDelayMessageKeyCacheMapInKeepTime() {
        // A missing or non-positive setting falls back to 2 hours.
        int cacheKeepHour = delayMessageCacheKeepHour <= 0 ? 2 : delayMessageCacheKeepHour;
        // keepTime is now plus the keep hours; with the default, a call at 10:00 passes 12:00 to
        // selectByParam.
        MessageDelayReqVO query = MessageDelayReqVO.builder().keepTime(LocalDateTime.now().plusHours(cacheKeepHour)).build();
        List<MessageDelayDO> messageDelayDOList = messageDelayMapper.selectByParam(query);
        Map<String, Long> keyMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(messageDelayDOList)) {
            // The merge function keeps the first row for a duplicated messageId; without it, toMap
            // would throw IllegalStateException.
            keyMap = messageDelayDOList.stream().collect(
                    Collectors.toMap(
                            MessageDelayDO::getMessageId,
                            mddo -> DateUtils.of(mddo.getSendDelayTime()).getTime(),  // 转为毫秒值
                            (oldValue, newValue) -> oldValue
                    )
            );
            log.info(" the number of the delayMessage is " + messageDelayDOList.size());
        } else {
            log.info(" the number of the delayMessage is 0 ");
        }
        // Never null, so callers get an empty map when no rows match.
        return keyMap;
    }

}
