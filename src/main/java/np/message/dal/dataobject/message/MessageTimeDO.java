/*
 * Maps a row of the message_time table, linking a message id to a send type, a send date and time
 * stored as strings, and a count already sent.
 */
package np.message.dal.dataobject.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;
import np.framework.mybatis.core.dataobject.BaseDO;

/**
 * Chained setters return this, and equality and toString include the BaseDO fields.
 */
@Data
@Builder
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@TableName("message_time")
public class MessageTimeDO extends BaseDO {

    /**
     * With IdType.INPUT, MyBatis-Plus generates no key, so the caller must set id before
     * inserting.
     */
    @TableId(type = IdType.INPUT)
    private String id;
    /**
     * 消息id
     */
    private String messageId;
    /**
     * 发送方式
     */
    private String sendType;
    /**
     * 发送的日期
     */
    private String sendDate;
    /**
     * 发送的时间
     */
    private String sendTime;
    /**
     * 已发送数量
     */
    private Long count;

}
