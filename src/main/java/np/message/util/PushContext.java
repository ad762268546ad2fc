/*
 * Sends push notifications through one of two push services chosen by configuration, and sends
 * message-status notices to WebSocket clients. executePush delegates to PushServiceImpl when the
 * type is "0" and to JiGuangPushServiceImpl otherwise.
 */
package np.message.util;

import jakarta.annotation.Resource;

import np.framework.common.util.json.JsonUtils;
import np.message.api.dto.res.SendMessageRes;
import np.message.service.JiGuangPushServiceImpl;
import np.message.service.PushServiceImpl;
import np.message.service.websocket.WebSocketServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class PushContext {

    private static final Logger log = LoggerFactory.getLogger(PushContext.class);

    /**
     * Defaults to "0" when the property is missing.
     */
    @Value("${message.push.type:0}")  //"0" 使用 PushServiceImpl，其他值使用 JiGuangPushServiceImpl
    private String pushType;

    @Resource
    private PushServiceImpl pushServiceImpl;

    @Resource
    private JiGuangPushServiceImpl jiGuangPushServiceImpl;

    /**
     * Through the Spring proxy this runs on an executor and the caller does not wait; the delivery
     * result is discarded.
     */
    @Async
    public void sendMessageStatus(String receiver, String messageType) {
        SendMessageRes res = new SendMessageRes();
        res.setMessageType(messageType);
        // A null receiver broadcasts the notice to every connection.
        WebSocketServer.sendMessage(JsonUtils.toJsonString(res), receiver);
    }

    public Boolean executePush(String message, String receiver) {
        // The literal goes first so a null type selects the second service rather than throwing.
        if("0".equals(pushType)) {
            return pushServiceImpl.sendMessageNotifyByPush(message, receiver);
        }else {
            return jiGuangPushServiceImpl.sendMessageNotifyByPush(message, receiver);
        }
    }
}
