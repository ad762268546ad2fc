package np.message.enums;

/**
 * 消息状态
 */
public enum  MessageStatus {

    // 刚生成的消息，还未发送
    NO_SEND,
    // 消息发送到消息中间件失败
    FAIL_SEND,
    // 消息发送到消息中间件成功
    SENT,
    // 没有经过“发送-通知”的闭环就直接发送了的消息
    NO_CYCLE_END

}
