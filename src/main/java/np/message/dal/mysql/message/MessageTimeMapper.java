/*
 * Counts the time-node rows that belong to a message.
 */
package np.message.dal.mysql.message;

import np.framework.mybatis.core.mapper.BaseMapperX;
import np.framework.mybatis.core.query.LambdaQueryWrapperX;
import np.message.dal.dataobject.message.MessageTimeDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description 消息时间节点Mapper
 */
@Mapper
public interface MessageTimeMapper extends BaseMapperX<MessageTimeDO> {
    /**
     * 按msgId获取数量
     * @param messageId 消息id
     * @return 数量
     */
    default int getMessageTimeCount(String messageId){
        LambdaQueryWrapperX<MessageTimeDO> wrapperX = new LambdaQueryWrapperX<MessageTimeDO>();
        // If messageId is absent the filter is dropped and every row in the table is counted.
        wrapperX.eqIfPresent(MessageTimeDO::getMessageId, messageId);
        Long result = selectCount(wrapperX);
        // A null count becomes 0, and toIntExact throws when the count does not fit in an int.
        return result != null ? Math.toIntExact(result) : 0;
    }

}
