package np.message.enums;

/**
 * 消息发送状态
 */
public enum SendStatus {

    // 消息发送失败。
    SEND_FAILURE,

    // 消息发送成功。
    SEND_SUCCESS,

    // 消息被接收
    RECEIVED

}
