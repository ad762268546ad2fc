/*
 * Template for delivering queued messages over one channel. A subclass's beforeSend fills the
 * shared sendingMessageList, and execute then runs send and afterSend only if that list is
 * non-empty. send disables messages that have no receivers or are older than the configured day
 * limit. For every other message it runs one async task per receiver on the injected executor and
 * waits for all of them. Each task calls the subclass's sendSpecificMessage and collects a trimmed
 * ReceiverDO holding statuses and try counts. The collected receivers are then batch-updated, and
 * the message's send time is stamped.
 */
package np.message.service.strategy;

import cn.hutool.core.bean.BeanUtil;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import np.framework.common.util.date.DateUtils;
import np.message.api.dto.ReceiverBean;
import np.message.api.dto.req.PlanMessageReq;
import np.message.api.dto.res.SendMessageRes;
import np.message.constant.MsgConstants;
import np.message.dal.dataobject.message.ReceiverDO;
import np.message.service.message.MessageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;

/**
 * 发送策略的抽象类，描述通用的发送参数和逻辑，针对不同的发送渠道子类可重写对应的方法
 *
 */
public abstract class BaseSendStrategy {
    private static final Logger log = LoggerFactory.getLogger(BaseSendStrategy.class);

    @Resource
    protected MessageService messageService;

    @Resource
    protected Executor sendAsyncServiceExecutor;

    /**
     * 获取该策略的发送数据列表
     */
    protected abstract void beforeSend();

    /**
     * 消息发送后的处理
     */
    protected abstract void afterSend();

    /**
     * 向具体的接收人发送消息的函数，子类去实现具体的该渠道的发送逻辑，需设置发送状态
     *
     * @param messageRes：当前发送的消息对象
     * @param re：消息对应的接收人对象
     */
    protected void sendSpecificMessage(SendMessageRes messageRes, ReceiverDO re) {
    }

    /**
     * 子类调用：发送状态推进状态机，当所有发送状态都已经最终确定，将该接收人改为无效状态
     *
     * @param messageRes：当前发送的消息对象
     * @param re：消息对应的接收人对象
     */
    protected void changeReceiverStats(SendMessageRes messageRes, ReceiverDO re) {
        // A channel counts as finished when its status is "1" or "2", or when the message's type
        // string does not contain that channel's code, so one msgType can name several channels.
        // For an app-only message, isOsSuccess "0" keeps the receiver enabled for a later run,
        // while "1" or "2" sets enable to "0".
        Boolean wsFinished = "1".equals(re.getIsWsSuccess()) || "2".equals(re.getIsWsSuccess()) || !messageRes.getMsgType().contains(MsgConstants.MSG_TYPE_PC);
        Boolean osFinished = "1".equals(re.getIsOsSuccess()) || "2".equals(re.getIsOsSuccess()) || !messageRes.getMsgType().contains(MsgConstants.MSG_TYPE_APP);
        Boolean smsFinished = "1".equals(re.getIsSmsSuccess()) || "2".equals(re.getIsSmsSuccess()) || !messageRes.getMsgType().contains(MsgConstants.MSG_TYPE_SMS);
        Boolean mailFinished = "1".equals(re.getIsMailSuccess()) || "2".equals(re.getIsMailSuccess()) || !messageRes.getMsgType().contains(MsgConstants.MSG_TYPE_MAIL);
        if (wsFinished && osFinished && smsFinished && mailFinished) {
            re.setEnable("0");
        }
    }

    /**
     * Upper bound on the day count from a message's creation time to now; older messages are
     * disabled instead of sent.
     */
    @Value("${message.invaild.day:1}")
    protected int days;

    /**
     * AppSendStrategy compares this cap with each receiver's app try count before pushing again.
     */
    @Value("${message.retryTimes:3}")
    protected int tryTimes;

    @Value("${message.mailTryTimes:3}")
    protected int mailTryTimes;

    protected List<String> wsOnlineReceivers = new ArrayList<>();
    /**
     * Shared between steps: beforeSend assigns it, and execute and send read it.
     */
    protected List<SendMessageRes> sendingMessageList = new ArrayList<>();

    @Value("${message.projectName:hk}")
    protected String projectName;

    private Lock lock = new ReentrantLock();

    /**
     * 模板方法，子类可重写消息发送前后的逻辑
     */
    public void execute() {
        beforeSend();
        // An empty list ends the run before afterSend is called.
        if (CollectionUtils.isEmpty(sendingMessageList)) {
            log.debug("没有新的消息");
            return;
        }
        send();
        afterSend();
    }

    protected void send() {
        sendingMessageList.stream().forEach(res -> {
            //消息没有接收人时置为无效
            List<ReceiverBean> receiverList = res.getReceiverList();
            if (CollectionUtils.isEmpty(receiverList)) {
                PlanMessageReq req = new PlanMessageReq();
                req.setMessageId(res.getMessageId());
                req.setEnable("0");
                messageService.editMessageByMsgId(req);
                return;
            }
            //判断消息是否太久远
            if (DateUtils.differentDaysByMillisecond(DateUtils.parseDateYMDHM(res.getCreateTime()), new Date()) > days) {
                PlanMessageReq req = new PlanMessageReq();
                req.setMessageId(res.getMessageId());
                req.setEnable("0");
                messageService.editMessageByMsgId(req);
                return;
            }
            //对接收人发送消息
            res.setMessageType("1");
            List<String> idList = new ArrayList<>();
            List<ReceiverDO> currentReceiverList = new ArrayList<>();
            // Receiver tasks run on executor threads and add to these concurrently, so the adds go
            // through the synchronized wrappers. The plain list is read only after the wait below.
            Collection<String> synIdList = Collections.synchronizedCollection(idList);
            Collection<ReceiverDO> synReceiverList = Collections.synchronizedCollection(currentReceiverList);
            List<CompletableFuture<Void>> futures = new ArrayList<>();
            long startTime = System.currentTimeMillis();
            //每个接收人提交一个异步任务
            receiverList.stream().forEach(bean -> {
                futures.add(CompletableFuture.runAsync(() -> {
                    doReceiver(res, synIdList, synReceiverList, bean);
                }, sendAsyncServiceExecutor));
            });
            // 等待所有任务完成
            CompletableFuture<Void> allOf = CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()]));
            try {
                // This blocks until every task ends. doReceiver catches its own exceptions, so one
                // failing receiver does not stop the others. Any error reaching this catch is
                // logged, and the batch update still runs.
                allOf.get();
            } catch (Exception e) {
                log.error("异步发送线程异常：", e);
            }
            long endTime = System.currentTimeMillis();
            log.info("发送"+ currentReceiverList.size() + "个收件人，共耗时=" + (endTime - startTime));
            long start = System.currentTimeMillis();
            // Only receivers collected by the tasks are written; those skipped by type or failing
            // inside doReceiver keep their stored state.
            messageService.updateBatch(currentReceiverList);
            long end = System.currentTimeMillis();
            log.info("批量更新" + currentReceiverList.size() + "个收件人，用时=" + (end - start));

            PlanMessageReq req = new PlanMessageReq();
            req.setMessageId(res.getMessageId());
            // The send time is stamped whether or not individual receivers succeeded.
            req.setSendTime(DateUtils.transDateToStr(new Date()));
            messageService.editMessageByMsgId(req);
            if (!CollectionUtils.isEmpty(idList)) {
                messageService.updateReceiverSendStats(idList);
            }
        });
    }

    private void doReceiver(SendMessageRes msg, Collection<String> idList, Collection<ReceiverDO> receiverUpdateList, ReceiverBean receiver) {
        try {
            String receiverType = receiver.getReceiverType();
            // Only receiver types "1" and "5" are sent to; any other type is left out of the
            // update list.
            if ("1".equals(receiverType) || "5".equals(receiverType)) {
                //将接收人复制为ReceiverDO
                ReceiverDO targetRe = new ReceiverDO();
                BeanUtil.copyProperties(receiver, targetRe);
                //向当前接收人发送消息
                sendSpecificMessage(msg, targetRe);

                //新建一个仅含更新需要的字段的实例
                ReceiverDO updateRe = new ReceiverDO();
                updateRe.setId(targetRe.getId());
                updateRe.setIsMailSuccess(targetRe.getIsMailSuccess());
                updateRe.setIsSmsSuccess(targetRe.getIsSmsSuccess());
                updateRe.setIsWsSuccess(targetRe.getIsWsSuccess());
                updateRe.setIsOsSuccess(targetRe.getIsOsSuccess());
                updateRe.setSmsTryTimes(targetRe.getSmsTryTimes());
                updateRe.setWsTryTimes(targetRe.getWsTryTimes());
                updateRe.setOsTryTimes(targetRe.getOsTryTimes());
                updateRe.setMailTryTimes(targetRe.getMailTryTimes());
                updateRe.setEnable(targetRe.getEnable());
                receiverUpdateList.add(updateRe);
            }
        } catch (Exception e) {
            log.error("处理收件人" + receiver.getReceiver() + "发生异常", e);
        }
    }
}
