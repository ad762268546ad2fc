/*
 * Maps one row of the message_extend_info table through MyBatis-Plus; Lombok supplies chained
 * setters and an equals/hashCode that also compares the BaseDO fields.
 */
package np.message.dal.dataobject.message;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;
import np.framework.mybatis.core.dataobject.BaseDO;

/**
 * 消息表扩展信息 DO
 **/
@Data
@TableName("message_extend_info")
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
public class MessageExtendInfoDO extends BaseDO {

    /**
     * Unlike the INPUT keys on the sibling DOs, no IdType is set here, so the key strategy follows
     * MyBatis-Plus's configured default.
     */
    @TableId
    private String id;
    /**
     * 消息ID
     */
    private String messageId;
    /**
     * 计划ID
     */
    private String planId;
    /**
     * 开始时间
     */
    private Integer startTime;
    /**
     * 时间周期
     */
    private Integer timeCycle;
    /**
     * 时间单位
     */
    private String timeUnit;
    /**
     * 任务加入时间
     */
    private LocalDateTime taskJoinTime;
}
