package np.message.dal.dataobject.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import np.framework.mybatis.core.dataobject.BaseDO;

/**
 * 消息附件表 DO
 **/
@Data
@TableName("message_file")
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = true)
public class MessageFileDO extends BaseDO {

    /**
     * ID
     */
    @TableId(type = IdType.INPUT)
    private String id;
    /**
     * 消息ID
     */
    private String messageId;
    /**
     * 文件名称
     */
    private String fileName;
    /**
     * 文件地址
     */
    private String annexUrl;
    /**
     * 是否可用
     */
    private String enable;
    /**
     * 附件标识
     */
    private String attachFlag;
    /**
     * 文档正文附件包含内容id
     */
    private String contentId;
}
