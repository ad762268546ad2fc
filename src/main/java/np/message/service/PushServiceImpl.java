/*
 * Implements IPushService by passing the JSON text and receiver to WebSocketServer.sendMessage and
 * returning its result unchanged.
 */
package np.message.service;

import np.message.service.websocket.WebSocketServer;

import org.springframework.stereotype.Component;

/**
 * 默认推送：发到接收人已打开的 WebSocket 连接，没有连接收到时返回 false
 */
@Component
public class PushServiceImpl implements IPushService {

    @Override
    public Boolean sendMessageNotifyByPush(String messageJsonStr, String receiver) {
        return WebSocketServer.sendMessage(messageJsonStr, receiver);
    }
}
