/*
 * Maps one row of the "receiver" table through MyBatis-Plus, pairing a recipient with a message
 * and tracking each channel's delivery outcome and retry count; Lombok supplies accessors, chained
 * setters, a builder and both constructors, with equals, hashCode and toString also covering
 * BaseDO fields.
 */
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

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "receiver")
public class ReceiverDO extends BaseDO {
    /**
     * With IdType.INPUT no id is generated on insert, so the caller must set id first.
     */
    @TableId(type = IdType.INPUT)
    private String id;
    private String receiver;
    private String receiverName;
    private String receiverType;
    private String messageId;
    private String isRead;
    // 收藏
    private String isCollect;
    private LocalDateTime receiveTime;
    // 父级id
    private String parentReceiverId;
    private String enable;
    private String isReceived;
    // 是否成功发送
    private String isWsSuccess;
    private String isOsSuccess;
    private String isSmsSuccess;
    private String phoneNo;
    private String email;
    /**
     * Retry counts are Short, so each holds at most 32767.
     */
    private Short smsTryTimes;
    private Short wsTryTimes;
    private Short osTryTimes;
    private String isMailSuccess;
    private Short mailTryTimes;
}
