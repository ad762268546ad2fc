/*
 * Maps one row of the message_template table through MyBatis-Plus, with Lombok generating chained
 * setters, a builder and equality including BaseDO fields.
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
 * 消息模板DO
 */
@TableName(value = "message_template")
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Builder
@ToString(callSuper = true)
public class MessageTemplateDO extends BaseDO {

    /**
     * Not generated on insert (IdType.INPUT); the caller supplies it.
     */
    @TableId(type = IdType.INPUT)
    private String id;

    private String title;

    /**
     * Stored as a plain string column; nothing here parses or validates its content.
     */
    private String messageBody;

    /**
     * 模板类型
     */
    private String type;

    /**
     * 状态
     */
    private String enable;

    private String code;


}
