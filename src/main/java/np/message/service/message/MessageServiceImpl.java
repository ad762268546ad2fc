/*
 * Stores plan messages and publishes them per recipient through a producer, keeping message,
 * timing, delay and send-record rows in step. send validates a request, may insert a
 * MessageInfoDO, then either queues it as a delayed message when its delay time is in the future
 * or publishes it through sendAndUpdateMessage and the private sendMessage. After a publish that
 * is not a total failure, one-shot messages are marked sent, while cyclic ones get a new delay
 * time and are queued again through saveDelayMessage. createMessage turns comma-separated ids into
 * timed plan requests and feeds each into send. The storageMode setting decides whether
 * saveDelayMessage and cancelDelayMessage use the cache or the delay table.
 */
package np.message.service.message;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import np.framework.common.util.date.DateUtils;
import np.framework.common.util.object.BeanUtils;
import np.message.api.dto.MessageFileBean;
import np.message.api.dto.MessageTimeBean;
import np.message.api.dto.ReceiverBean;
import np.message.api.dto.req.DelayMessageModifyRequest;
import np.message.api.dto.req.MessageBody;
import np.message.api.dto.req.MessageRequest;
import np.message.api.dto.req.PlanMessageReq;
import np.message.api.dto.req.TopicRequest;
import np.message.api.dto.res.SendMessageRes;
import np.message.constant.MsgConstants;
import np.message.constant.PlanMessageConstants;
import np.message.controller.admin.vo.MessageDelayReqVO;
import np.message.controller.admin.vo.MessageFileReqVO;
import np.message.controller.admin.vo.MessageReqVO;
import np.message.controller.admin.vo.MessageSaveReqVO;
import np.message.controller.admin.vo.ReceiverReqVO;
import np.message.controller.admin.vo.req.MessageExtendInfoReqVO;
import np.message.dal.dataobject.message.MessageCollectDO;
import np.message.dal.dataobject.message.MessageDelayDO;
import np.message.dal.dataobject.message.MessageExtendInfoDO;
import np.message.dal.dataobject.message.MessageInfoDO;
import np.message.dal.dataobject.message.MessageSendRecordDO;
import np.message.dal.dataobject.message.MessageTimeDO;
import np.message.dal.dataobject.message.ReceiverDO;
import np.message.dal.mysql.message.MessageDelayMapper;
import np.message.dal.mysql.message.MessageExtendInfoMapper;
import np.message.dal.mysql.message.MessageFileMapper;
import np.message.dal.mysql.message.MessageInfoMapper;
import np.message.dal.mysql.message.MessageMapper;
import np.message.dal.mysql.message.MessageSendRecordMapper;
import np.message.dal.mysql.message.MessageTimeMapper;
import np.message.dal.mysql.message.ReceiverMapper;
import np.message.enums.ErrorType;
import np.message.enums.MessageStatus;
import np.message.enums.SendStatus;
import np.message.producer.PlanProducer;
import np.message.util.MessageUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;

@Service
@Validated
public class MessageServiceImpl implements MessageService {

    private static final Logger log = LoggerFactory.getLogger(MessageServiceImpl.class);
    @Resource
    private MessageMapper messageMapper;

    @Resource
    private MessageFileMapper messageFileMapper;

    @Resource
    private MessageTimeMapper messageTimeMapper;

    @Resource
    private ReceiverMapper receiverMapper;

    @Resource
    private MessageUtil messageUtil;

    @Resource
    private MessageInfoMapper messageInfoMapper;

    @Resource
    private MessageDelayMapper messageDelayMapper;

    @Resource
    private MessageSendRecordMapper messageSendRecordMapper;

    /**
     * Chunk size passed to insertBatch when sendMessage saves its send records.
     */
    private int batchSize = 500;

    /**
     * Per the code's comments, 1 means cache storage and 2 means database storage; with any other
     * value saveDelayMessage stores nothing and cancelDelayMessage clears neither store.
     */
    @Value("${messageConfig.delay.storageMode}")
    private int storageMode;

    @Resource
    private MessageExtendInfoMapper messageExtendInfoMapper;
    @Resource
    private PlanProducer planProducer;

    /**
     * Copies the VO onto a new MessageCollectDO, inserts it, and returns the messageId read from
     * that same object after the insert.
     */
    @Override
    public String create(MessageSaveReqVO createReqVO) {
        MessageCollectDO mcdo = BeanUtils.toBean(createReqVO, MessageCollectDO.class);

        messageMapper.insert(mcdo);

        return mcdo.getMessageId();
    }

    /**
     * Publishes nothing; it only stores the timing row through addMsgTime, and an
     * IllegalArgumentException from configMessageTime rolls the transaction back. The request's
     * messageId is returned as given, even when no row was written.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String sendMessage(PlanMessageReq req) {
        //存储消息时间
        String messageId = req.getMessageId();
        addMsgTime(req, messageId);

        return messageId;
    }

    @Override
    public List<MessageCollectDO> selectByParam(MessageReqVO reqVO) {
        return messageMapper.selectByParam(reqVO);
    }

    /**
     * Loads every unread receiver row of this receiver and counts them in memory.
     */
    @Override
    public Integer getUnreadReceiveMessageCount(String receiver) {
        // 查询返回列表，获取数量
        return receiverMapper.selectByParam(ReceiverReqVO.builder().receiver(receiver).isRead("0").build()).size();
    }

    /**
     * Rebuilds the whole row from the request and resets read, collect and valid flags, so an edit
     * also marks the message unread again; returns the row count from updateById.
     */
    @Override
    public int editMessageByMsgId(PlanMessageReq req) {
        /**
         * 保存信息表
         */
        MessageCollectDO mcdo = BeanUtils.toBean(req, MessageCollectDO.class);
        mcdo.setIsRead("0");
        mcdo.setIsCollect("0");
        mcdo.setValidFlag(1);
        String enable = req.getEnable();
        // A missing or empty enable value becomes "1".
        if (StringUtils.isEmpty(enable)) {
            enable = "1";
        }
        mcdo.setEnable(enable);
        // Any non-empty isTiming, "0" included, makes sendTime mandatory and in the format
        // parseDateYMDHM accepts.
        if (!StringUtils.isEmpty(req.getIsTiming())) {
            mcdo.setSendTime(DateUtils.of(DateUtils.parseDateYMDHM(req.getSendTime())));
        }
        // The type list is stored as one comma-joined string, for example ["PC","APP"] becomes
        // "PC,APP".
        if (!CollectionUtils.isEmpty(req.getMsgType())) {
            mcdo.setMsgType(String.join(",", req.getMsgType()));
        }
        return messageMapper.updateById(mcdo);
    }

    @Override
    public void updateBatch(List<ReceiverDO> receiverDOS) {
        receiverMapper.updateBatch(receiverDOS);
    }

    @Override
    public void updateReceiverSendStats(List<String> receiverIdList) {
        receiverMapper.updateReceiverSendStats(receiverIdList);
    }

    /**
     * @param flag 1--查询信息 2--查询详情
     */
    @Override
    public SendMessageRes transDtoToRes(MessageCollectDO src, int flag, String receiver) {
        // Flag 2 adds the enabled, unread receivers of the message; files are attached for either
        // flag.
        SendMessageRes res = new SendMessageRes();

        BeanUtil.copyProperties(src, res);
        // Both timestamps are set again after the bulk copy so the response carries them as
        // formatted strings.
        res.setCreateTime(DateUtils.transDateToStr(DateUtils.of(src.getCreateTime())));
        res.setUpdateTime(DateUtils.transDateToStr(DateUtils.of(src.getUpdateTime())));

        if (flag == 2) {
            List<ReceiverDO> receiverDOList = receiverMapper.selectByParam(ReceiverReqVO.builder().enable("1").isRead("0").messageId(src.getMessageId()).build());

            if (!CollectionUtils.isEmpty(receiverDOList)) {
                res.setReceiverList(BeanUtils.toBean(receiverDOList, ReceiverBean.class));
            }
        }

        var messageFileDOList = messageFileMapper.selectByParam(MessageFileReqVO.builder().messageId(res.getMessageId()).build());
        if (!CollectionUtils.isEmpty(messageFileDOList)) {
            res.setMessageFileList(BeanUtils.toBean(messageFileDOList, MessageFileBean.class));
        }

        String needClaimant = res.getNeedClaimant();
        String claimant = res.getClaimant();
        // When needClaimant is not "1", claimant holds a receiver value, and it is swapped for the
        // receiverName of the first matching receiver row of this message.
        if (!"1".equals(needClaimant) && StrUtil.isNotEmpty(claimant)) {
            ReceiverReqVO reqVO = ReceiverReqVO.builder().messageId(res.getMessageId()).receiver(claimant).build();
            ReceiverDO receiverDO = CollUtil.getFirst(receiverMapper.selectByParam(reqVO));
            res.setClaimant(receiverDO.getReceiverName());
        }


        return res;
    }

    /**
     * 存储消息时间表
     *
     * @param messageReq 定时消息
     * @param messageId  消息ID
     */
    private void addMsgTime(PlanMessageReq messageReq, String messageId) {
        // Only isTiming "1" stores anything; a non-empty messageTimeList takes precedence over the
        // single messageTime.
        if (!"1".equals(messageReq.getIsTiming())) {
            return;
        }
        if (!CollectionUtils.isEmpty(messageReq.getMessageTimeList())) {
            messageReq.getMessageTimeList().stream().forEach(bean -> {
                MessageTimeDO mtdo = new MessageTimeDO();
                BeanUtil.copyProperties(bean, mtdo);
                mtdo.setMessageId(messageId);
                configMessageTime(messageReq.getIsTiming(), mtdo);
            });
        } else {
            MessageTimeBean messageTime = messageReq.getMessageTime();
            MessageTimeDO mtdo = new MessageTimeDO();
            BeanUtil.copyProperties(messageTime, mtdo);
            mtdo.setMessageId(messageId);
            configMessageTime(messageReq.getIsTiming(), mtdo);
        }
    }

    private void configMessageTime(String isTiming, MessageTimeDO messageTime) {
        // sendType and sendTime are both required; an empty one throws, which rolls back the
        // transaction of the public sendMessage.
        if (Objects.isNull(messageTime) || StrUtil.isEmpty(messageTime.getSendType()) || StrUtil.isEmpty(messageTime.getSendTime())) {
            throw new IllegalArgumentException("one or more arguments in [messageTime] is null!");
        }

        // A row is inserted only while the message has none, so from a list only the first entry
        // is stored and later calls for the same id write nothing.
        if (messageTimeMapper.getMessageTimeCount(messageTime.getMessageId()) == 0) {
            messageTime.setValidFlag(1);
            messageTime.setId(IdUtil.fastSimpleUUID());
            messageTimeMapper.insert(messageTime);
        }
    }

    @Override
    public String send(MessageRequest req) {
        // A rejected request returns null, which callers cannot tell apart from other null results
        // by value alone.
        if ("FAILURE".equals(messageUtil.checkMessage(req))) {
            return null;
        }
        MessageInfoDO mido = messageUtil.convertMessageRequestToMessageInfo(req);

        //唯一ID 由业务侧传递
        String id = Objects.nonNull(req.getMessageId()) ? req.getMessageId() : IdUtil.simpleUUID();
        mido.setId(id);

        //存在则不存储消息
        int messageInfoCount = messageInfoMapper.getMessageInfoCount(id);
        // The row is written only for persistentFlag 0 and an id not stored yet, so a
        // caller-supplied id that is sent again does not create a second row.
        if (req.getPersistentFlag() == 0 && messageInfoCount == 0) {
            messageInfoMapper.insert(mido);
        }

        int delayFlag = 0;
        LocalDateTime now = LocalDateTime.now();
        //==1 延迟消息  ==0 正常消息
        if (mido.getSendDelayTime() != null && mido.getSendDelayTime().isAfter(now)) {
            delayFlag = 1;
        }
        if (delayFlag != 0) {
            saveDelayMessage(req, mido);
            return id;
        } else {
            // 发送成功返回消息ID，失败返回错误码
            String result = sendAndUpdateMessage(req, mido, true);
            // An empty result means every topic succeeded and the id is returned; otherwise the
            // error code C010 or C011 is returned in place of the id.
            return StrUtil.isEmpty(result) ? id : result;
        }
    }

    @Override
    public String sendAndUpdateMessage(MessageRequest req, MessageInfoDO messageInfo, boolean sendFlag) {
        String errorCode = null;
        // Any exception while publishing counts as a total failure with code C010, so the else
        // branch below marks the message FAIL_SEND.
        try {
            errorCode = sendMessage(req, messageInfo, sendFlag);
        } catch (Exception e) {
            // 抛出异常  -> 发送全部失败
            errorCode = ErrorType.C010.toString();
            log.error("消息发送异常", e);
        }

        // Both full success (null) and partial failure (C011) go down this path, so a partly
        // failed one-shot message is still marked SENT.
        if (StrUtil.isEmpty(errorCode) || !ErrorType.C010.toString().equals(errorCode)) {               //==null 全部成功 | C011 部分失败
            // sendType is read from the content, a map or a bean alike; a null sendType falls to the
            // else branch, where the switch on null throws.
            String sendType = BeanUtil.getProperty(req.getMessageContent(), "sendType");    //消息发送周期类型
            if (MsgConstants.TIMING_TYPE_ONCE.equals(sendType)) {                         //单次发送
                messageInfoMapper.setStatusById(MessageStatus.SENT.toString(), messageInfo.getId());
                messageDelayMapper.deleteById(messageInfo.getId());
            } else {                                                                          //定期发送间隔单位:1.单次 2.每天 3.每周 4.每月
                log.info("周期性任务，需要重置延迟时间点，消息ID: " + messageInfo.getId());
                // The request's delay time must be in the "yyyy-MM-dd HH:mm" form that
                // createMessage builds.
                LocalDateTime delayBase = DateUtils.parseDate(req.getSendDelayTime(), "yyyy-MM-dd HH:mm");
                // This stays the next time when sendType matches none of the cases.
                LocalDateTime nextTime = LocalDateTime.now();
                LocalDateTime now = LocalDateTime.now();
                switch (sendType) {
                    case MsgConstants.TIMING_TYPE_DAILY:
                        //每天发送
                        nextTime = delayBase.plusDays(req.getTimeCycle());
                        // If the base plus the cycle is still in the past, the next run is counted
                        // from now; for example, a daily cycle of 1 with a base three days back
                        // gives base plus 1 day, which is past, so now plus 1 day.
                        if (nextTime.isBefore(LocalDateTime.now())) {
                            nextTime = now.plusDays(req.getTimeCycle());
                        }
                        break;
                    case MsgConstants.TIMING_TYPE_WEEK:
                        //每周发送
                        nextTime = delayBase.plusWeeks(req.getTimeCycle());
                        if (nextTime.isBefore(LocalDateTime.now())) {
                            nextTime = now.plusWeeks(req.getTimeCycle());
                        }
                        break;
                    case MsgConstants.TIMING_TYPE_MONTH:
                        //每月发送
                        nextTime = delayBase.plusMonths(req.getTimeCycle());
                        if (nextTime.isBefore(LocalDateTime.now())) {
                            nextTime = now.plusMonths(req.getTimeCycle());
                        }
                        break;
                }
                messageInfoMapper.setSendDelayTimeById(nextTime, messageInfo.getId());
                messageDelayMapper.deleteById(messageInfo.getId());
                messageInfo.setSendDelayTime(nextTime);
                // The request is rewritten so the JSON stored by saveDelayMessage carries the new
                // time, and the next run counts from it.
                req.setSendDelayTime(nextTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                saveDelayMessage(req, messageInfo);
            }
        } else {
            // 全部发送失败
            messageInfoMapper.setStatusById(MessageStatus.FAIL_SEND.toString(), messageInfo.getId());
        }
        return errorCode;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean createMessage(PlanMessageReq reqVO) {
        try {
            // An empty id returns null, not false.
            if (StringUtils.isEmpty(reqVO.getMessageId())) {                   //messageId = "",没有待发送消息
                log.info("暂无待发送消息 ... ...");
                return null;
            }
            // 1 拆分消息ID
            List<String> messageIdList = Arrays.stream(reqVO.getMessageId().split(",")).toList();
            // All delay rows are loaded with an empty filter, and ids already queued are then
            // dropped in memory so they are not scheduled twice.
            List<MessageDelayDO> messageDelayDOList = messageDelayMapper.selectByParam(MessageDelayReqVO.builder().build());
            // 1.1 过滤已存在于延迟消息表中的数据
            messageIdList = messageIdList.stream().filter(messageId -> !messageDelayDOList.stream().anyMatch(mddo -> messageId.equals(mddo.getMessageId()))).collect(Collectors.toList());
            // 2 读取消息扩展信息表
            Map<String, List<MessageExtendInfoDO>> resultMap = messageExtendInfoMapper.getMapByMessageId(MessageExtendInfoReqVO.builder().messageListIds(messageIdList).build());
            // 3 逐条处理
            messageIdList.forEach(messageId -> {
                // 转换为PlanMessageReq类型
                PlanMessageReq replyReqVO = BeanUtils.toBean(reqVO, PlanMessageReq.class);
                // 重新设置messageId，其他字段不变
                replyReqVO.setMessageId(messageId);

                replyReqVO.setIsDraft("0");
                replyReqVO.setIsRead("0");
                replyReqVO.setEnable("1");
                replyReqVO.setMsgType(List.of("PC"));
                replyReqVO.setIsTiming("1");

                MessageExtendInfoDO messageExtendInfoDO = null;
                // Only the first extend-info row per id is used; ids without one are skipped
                // without any write.
                if (resultMap.get(messageId) != null) {
                    messageExtendInfoDO = resultMap.get(messageId).getFirst();
                }

                //3.2 读取 消息扩展信息
                if (Objects.nonNull(messageExtendInfoDO)) {
                    // 计算任务发送时间
                    // 设置消息发送定时时间

                    Integer startTime = (messageExtendInfoDO.getStartTime() > 0) ? messageExtendInfoDO.getStartTime() : messageExtendInfoDO.getTimeCycle();
                    String unit = messageExtendInfoDO.getTimeUnit();
                    LocalDateTime sendTime = LocalDateTime.now();

                    MessageTimeBean messageTime = new MessageTimeBean();

                    if (messageExtendInfoDO.getTimeCycle() > 0) {
                        replyReqVO.setTimeCycle(messageExtendInfoDO.getTimeCycle());
                        // A unit other than day, week or month leaves sendType unset here and
                        // sendTime at now below; a null unit throws and ends in the rollback
                        // below.
                        switch (unit) {
                            case "day" -> {
                                replyReqVO.setSendType(MsgConstants.TIMING_TYPE_DAILY);
                                messageTime.setSendType(MsgConstants.TIMING_TYPE_DAILY);
                            }
                            case "week" -> {
                                replyReqVO.setSendType(MsgConstants.TIMING_TYPE_WEEK);
                                messageTime.setSendType(MsgConstants.TIMING_TYPE_WEEK);
                            }
                            case "month" -> {
                                replyReqVO.setSendType(MsgConstants.TIMING_TYPE_MONTH);
                                messageTime.setSendType(MsgConstants.TIMING_TYPE_MONTH);
                            }
                        }
                    } else {
                        replyReqVO.setTimeCycle(0);
                        replyReqVO.setSendType(MsgConstants.TIMING_TYPE_ONCE);
                        messageTime.setSendType(MsgConstants.TIMING_TYPE_ONCE);
                    }

                    switch (unit) {
                        case "day" -> {
                            sendTime = messageExtendInfoDO.getTaskJoinTime().plusDays(startTime);
                        }
                        case "week" -> {
                            sendTime = messageExtendInfoDO.getTaskJoinTime().plusWeeks(startTime);
                        }
                        case "month" -> {
                            sendTime = messageExtendInfoDO.getTaskJoinTime().plusMonths(startTime);
                        }
                    }

                    // The send time is split into a date part and an "HH:mm" part, which are
                    // joined again below as the delay time.
                    messageTime.setSendDate(sendTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    messageTime.setSendTime(sendTime.format(DateTimeFormatter.ofPattern("HH:mm")));
                    replyReqVO.setMessageTime(messageTime);

                    // 定时任务 插入消息定时时间表
                    //3.3 保存消息
                    sendMessage(replyReqVO);

                    // ** 加入延迟队列，后续由延迟队列检测是否需要消息发送 ** //

                    // 3.4 构建延时消息体
                    MessageRequest messageRequest = new MessageRequest();

                    //id 与业务侧一致，不重新UUID
                    messageRequest.setMessageId(replyReqVO.getMessageId());
                    messageRequest.setAppCode("POM");
                    // The plan request itself becomes the content, so sendAndUpdateMessage can
                    // later read its sendType property.
                    messageRequest.setMessageContent(replyReqVO);
                    messageRequest.setPersistentFlag(0);
                    messageRequest.setSendTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    List<String> resultSendTime = new ArrayList<>();
                    resultSendTime.add(replyReqVO.getMessageTime().getSendDate());
                    resultSendTime.add(replyReqVO.getMessageTime().getSendTime());
                    // Joins date and time into "yyyy-MM-dd HH:mm", the format sendAndUpdateMessage
                    // parses.
                    messageRequest.setSendDelayTime(String.join(" ", resultSendTime));
                    messageRequest.setTimeCycle(replyReqVO.getTimeCycle());

                    TopicRequest topicRequest = new TopicRequest();
                    // Segments equal to "*" are dropped from the routing key, for example "a.*.b"
                    // becomes "a.b".
                    topicRequest.setTopicName(String.join(".", Arrays.asList(PlanMessageConstants.ROUTING_KEY.split("\\.")).stream().filter(str -> !("*".equals(str))).collect(Collectors.toList())));
                    topicRequest.setRecipientUniqueId(IdUtil.fastSimpleUUID());

                    messageRequest.setTopicList(List.of(topicRequest));

                    // A send time already past is published at once by send; a future one is
                    // queued as a delay message.
                    send(messageRequest);
                }
            });
        } catch (Exception e) {
            // Any failure is logged and turned into false; the transaction is rolled back, so no
            // id of the request keeps the rows already written.
            log.error(e.getMessage(), e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;
        }
        return true;
    }

    @Override
    public String updateOrCancelDelayMessage(DelayMessageModifyRequest req) {
        if (req == null) {
            return "FAILURE";
        }

        //取消延迟消息
        if (req.getAction() == -1) {
            return cancelDelayMessage(req);
        }
        //更新延迟消息发送时间
        else if (req.getAction() == 1) {
            //1.取消原消息 若取消延迟消息失败直接返回FAILURE
            if ("FAILURE".equals(cancelDelayMessage(req))) {
                return "FAILURE";
            }
            // Clears the key-cache entry of the old message before the replacement is sent.
            messageUtil.refreshDelayMessageKeyCache(req.getMessageId(), null);
            //2.发送新消息
            return send(req.getMessage());
        }
        return "SUCCESS";
    }

    @Override
    public void cancelBatchMessage(List<String> msgIds) {
        // One request object is reused for every id, and each cancel result is ignored, so ids
        // that cannot be cancelled are passed over silently.
        if (msgIds == null || msgIds.size() == 0) {
            return;
        }
        DelayMessageModifyRequest request = new DelayMessageModifyRequest();
        request.setAction(-1);
        for (String s : msgIds) {
            request.setMessageId(s);
            cancelDelayMessage(request);
        }
    }


    /**
     * The whole request is stored as JSON next to its due time, so it can be sent again once that
     * time is reached.
     */
    private void saveDelayMessage(MessageRequest req, MessageInfoDO messageInfo) {
        MessageDelayDO mddo = new MessageDelayDO();
        mddo.setMessageId(messageInfo.getId());
        mddo.setSendDelayTime(messageInfo.getSendDelayTime());
        mddo.setMessageRequest(messageUtil.toJSONWithDateFormat(req));
        //数据库存储
        if (storageMode == 2) {
            messageDelayMapper.insert(mddo);
            // Both storage modes record the due time in epoch milliseconds, so sendDelayTime must
            // not be null.
            messageUtil.refreshDelayMessageKeyCache(mddo.getMessageId(), DateUtils.of(mddo.getSendDelayTime()).getTime());
        } else if (storageMode == 1) {
            //缓存存储
            messageUtil.addDelayMessageCache(mddo);
            messageUtil.refreshDelayMessageKeyCache(mddo.getMessageId(), DateUtils.of(mddo.getSendDelayTime()).getTime());
        }
    }


    /**
     * Returns null when every topic was published, C011 when some failed, and C010 when all
     * failed; for example, 1 failure out of 3 topics gives C011.
     */
    private String sendMessage(MessageRequest req, MessageInfoDO messageInfo, boolean sendFlag) {
        // 构建消息体
        MessageBody body = messageUtil.convertToMessageBody(req, messageInfo.getId());
        // 发送失败的接收方ID
        List<String> failedIdList = new ArrayList<>();
        // 消息发送记录
        List<MessageSendRecordDO> msrdoList = new ArrayList<>();

        // Topics are grouped by recipientUniqueId and published one copy of the body per topic,
        // and each failing topic adds one entry to failedIdList.
        req.getTopicList().stream().collect(Collectors.groupingBy(TopicRequest::getRecipientUniqueId)).forEach((recipientId, topicList) -> {
            LocalDateTime now = LocalDateTime.now();
            long validTime = 0;
            if (body.getValidTime() != null) {
                validTime = DateUtils.of(body.getValidTime()).getTime() - DateUtils.of(now).getTime();
            }
            long finalValidTime = validTime;
            topicList.forEach(topic -> {
                MessageBody bd = new MessageBody();
                BeanUtil.copyProperties(body, bd);
                bd.setRecipientId(topic.getRecipientUniqueId());
                bd.setRecipientName(topic.getRecipientName());
                String msg = messageUtil.toJSONWithDateFormat(bd);
                boolean sendMsgFlag = false;
                // 信息发送
                if (sendFlag)
                    sendMsgFlag = planProducer.send(msg, String.format("adl.plan.%s", bd.getMessageId()));
                if (!sendMsgFlag) {
                    failedIdList.add(topic.getRecipientUniqueId());
                }
                // 构建发送记录
                MessageSendRecordDO msrdo = messageUtil.convertToMessageSendRecord(messageInfo.getId(), topic);
                //设置发送时间
                msrdo.setSendTime(now);
                //修改状态
                msrdo.setStatus(sendMsgFlag ? SendStatus.SEND_SUCCESS.toString() : SendStatus.SEND_FAILURE.toString());

                msrdoList.add(msrdo);
            });
        });

        // 保存消息送达记录
        if (!CollectionUtils.isEmpty(msrdoList) && req.getPersistentFlag() == 0) {
            // 分批插入
            msrdoList.forEach(record -> {
                // Records without an id get a random UUID before the batch insert.
                if (org.apache.commons.lang3.StringUtils.isEmpty(record.getId())) {
                    record.setId(UUID.randomUUID().toString());
                }
            });
            messageSendRecordMapper.insertBatch(msrdoList, batchSize);
        }

        if (!failedIdList.isEmpty()) {
            if (failedIdList.size() == req.getTopicList().size()) {
                //消息发送【全部】失败
                return ErrorType.C010.toString();
            } else if (failedIdList.size() < req.getTopicList().size()) {
                //部分发送失败
                log.error(ErrorType.C011.getDesc() + " recipients=[" + StrUtil.join(",", failedIdList) + "]");
                return ErrorType.C011.toString();
            }
        }
        return null;
    }


    private String cancelDelayMessage(DelayMessageModifyRequest req) {
        // Only a message whose status is NO_SEND or NO_CYCLE_END can be cancelled; a missing row
        // or any other status gives "FAILURE" and deletes nothing.
        MessageInfoDO mido = messageInfoMapper.selectById(req.getMessageId());
        if (mido == null) {
            return "FAILURE";
        }
        if (!MessageStatus.NO_SEND.toString().equals(mido.getStatus())
                && !MessageStatus.NO_CYCLE_END.toString().equals(mido.getStatus())) {
            return "FAILURE";
        }
        // The info row is deleted first; the cache key below uses the delay time read before the
        // delete.
        messageInfoMapper.deleteById(req.getMessageId());
        //删除缓存中的key
        if (storageMode == 1) {
            messageUtil.deleteDelayMessageCache(req.getMessageId(), DateUtils.of(mido.getSendDelayTime()).getTime());
        } else if (storageMode == 2) {
            MessageDelayDO mddo = messageDelayMapper.selectById(req.getMessageId());
            if (mddo != null) {
                messageDelayMapper.deleteById(req.getMessageId());
            }
        }
        return "SUCCESS";
    }

}
