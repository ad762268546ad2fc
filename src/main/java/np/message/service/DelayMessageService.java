/*
 * Contract for sending due delayed messages and rebuilding their send-time cache.
 */
package np.message.service;

public interface DelayMessageService {

    /**
     * 发送延时消息
     */
    void sendDelayMessage();

    /**
     * 更新缓存
     */
     void updateDelayMessageKeyCache();
}
