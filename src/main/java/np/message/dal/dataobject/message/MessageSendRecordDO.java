package np.message.dal.dataobject.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;
import np.framework.mybatis.core.dataobject.BaseDO;

/**
 * 消息发送记录DO
 */
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Builder
@TableName(value = "message_send_record")
@ToString(callSuper = true)
public class MessageSendRecordDO extends BaseDO {

    /**
     * 主键id
     */
    @TableId(type = IdType.INPUT)
    private String id;

    /**
     * 消息id
     */
    private String messageId;

    /**
     * 主题名称
     */
    private String topicName;

    /**
     * 接收者id
     */
    private String recipientId;

    /**
     * 接收者姓名
     */
    private String recipientName;

    /**
     * 发送时间
     */
    private LocalDateTime sendTime;

    /**
     * 发送状态
     */
    private String status;

    /**
     * 接收时间
     */
    private LocalDateTime receiveTime;
}
