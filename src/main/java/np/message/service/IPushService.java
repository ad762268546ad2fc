package np.message.service;

/**
 * Push notification sending. Returns whether the push was accepted.
 */
public interface IPushService {

    Boolean sendMessageNotifyByPush(String messageJsonStr, String receiver);
}
