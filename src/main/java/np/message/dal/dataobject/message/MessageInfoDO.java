/*
 * Maps one row of the message_info table through MyBatis-Plus, with Lombok generating chained
 * setters, a builder and equality that also covers the inherited BaseDO fields.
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

/**
 * 消息信息DO
 */
@TableName(value = "message_info")
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Builder
@ToString(callSuper = true)
public class MessageInfoDO extends BaseDO {

    /**
     * IdType.INPUT means MyBatis-Plus generates no key, so the caller must set id before
     * inserting.
     */
    @TableId(type = IdType.INPUT)
    private String id;

    private String appCode;

    private String senderCode;

    private String senderName;

    private LocalDateTime sendTime;

    private LocalDateTime sendDelayTime;

    /**
     * Held as free-form text; no allowed values are enforced here.
     */
    private String status;

    private String messageContent;

    /**
     * 结构化数据
     */
    private String structuredData;

}
