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
import lombok.experimental.Accessors;
import np.framework.mybatis.core.dataobject.BaseDO;

/**
 * 消息延时信息表 DO
 **/
@Data
@TableName("message_delay")
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = true)
public class MessageDelayDO extends BaseDO {

    /**
     * 消息ID
     */
    @TableId(type = IdType.INPUT)
    private String messageId;
    /**
     * 发送时间
     */
    private LocalDateTime sendDelayTime;
    /**
     * 消息内容信息
     */
    private String messageRequest;
}
