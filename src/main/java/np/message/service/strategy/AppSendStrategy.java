/*
 * Sends app push messages to receivers. Before sending, it reloads the shared sending list with
 * app-type messages that are enabled, not drafts and not timed. For each receiver it then pushes
 * through PushContext, counts the attempt and records a status, and leaves the enable decision to
 * the base class.
 */
package np.message.service.strategy;

import jakarta.annotation.Resource;

import np.framework.common.util.json.JsonUtils;
import np.message.api.dto.res.SendMessageRes;
import np.message.constant.MsgConstants;
import np.message.controller.admin.vo.MessageReqVO;
import np.message.dal.dataobject.message.ReceiverDO;
import np.message.util.PushContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * APP发送策略
 *
 */
@Component
public class AppSendStrategy extends BaseSendStrategy {
    private static final Logger log = LoggerFactory.getLogger(AppSendStrategy.class);

    @Resource
    protected PushContext pushContext;

    /**
     * 获取该策略的发送数据列表
     */
    @Override
    protected void beforeSend() {
        log.debug("APP发送原始存在=" + sendingMessageList.size() + "条消息！");
        MessageReqVO reqVO = MessageReqVO.builder().msgType(MsgConstants.MSG_TYPE_APP).enable("1").isDraft("0").isTiming("0").build();
        // This replaces the inherited list rather than appending to it.
        sendingMessageList = messageService.selectByParam(reqVO).stream().map(
                mc -> messageService.transDtoToRes(mc, 2, "")
        ).toList();
        log.debug("APP发送检测到" + sendingMessageList.size() + "条消息！");
    }

    @Override
    protected void afterSend() {
    }

    /**
     * 发送APP消息
     *
     * @param messageRes：当前发送的消息对象
     * @param re：消息对应的接收人对象
     */
    @Override
    protected void sendSpecificMessage(SendMessageRes messageRes, ReceiverDO re) {
        //1、判断该接收人是否需要推送
        if (re.getOsTryTimes() == null) {
            re.setOsTryTimes((short) 0);
        }
        // Statuses "1" and "2" are final, so those receivers are never pushed again. With
        // retryTimes 3, a receiver with 3 tries is marked "2" without a push, while one with 2
        // tries is pushed once more and reaches 3.
        if (!"1".equals(re.getIsOsSuccess()) && !"2".equals(re.getIsOsSuccess())) {
            if (tryTimes <= re.getOsTryTimes()) {
                re.setIsOsSuccess("2");
            } else {
                //减少传输的数据量，接收的报文并不需要传消息的接收人信息，
                // 因此发送的时候需将该消息的接收人列表置为空
                messageRes.setReceiverList(null);
                Boolean result = pushContext.executePush(JsonUtils.toJsonPrettyString(messageRes),re.getReceiver());
                re.setIsOsSuccess(result ? "1" : "0");
                re.setOsTryTimes((short) (re.getOsTryTimes() + 1));
            }
        }

        //2、判断本次推送状态是否影响该接收人的有效属性
        changeReceiverStats(messageRes, re);
    }

}
