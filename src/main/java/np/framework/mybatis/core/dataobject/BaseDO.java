/*
 * Creation time, update time and valid flag shared by data objects, with Lombok accessors.
 */
package np.framework.mybatis.core.dataobject;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 数据对象基类：创建时间、更新时间、有效标识
 */
@Data
public abstract class BaseDO {

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    private Integer validFlag;

}
