/*
 * Updates and counts message info rows by id. It can set a status, count matching rows, or move a
 * message's delay time while marking it NO_CYCLE_END.
 */
package np.message.dal.mysql.message;

import java.time.LocalDateTime;

import np.framework.mybatis.core.mapper.BaseMapperX;
import np.framework.mybatis.core.query.LambdaQueryWrapperX;
import np.message.dal.dataobject.message.MessageInfoDO;
import np.message.enums.MessageStatus;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MessageInfoMapper extends BaseMapperX<MessageInfoDO> {

    /**
     * 按msgId更新状态
     * @param status 状态
     * @param messageId 消息id
     * @return 数量
     */
    default int setStatusById(String status, String messageId){
        // Only status is set on the entity. Under MyBatis-Plus's default field strategy, null
        // fields are not written, so other columns keep their values.
        MessageInfoDO mido = new MessageInfoDO();
        mido.setStatus(status);
        // The filter uses eq, not eqIfPresent, so the id condition is always applied. The result
        // is the number of rows changed.
        return update(mido,new LambdaQueryWrapperX<MessageInfoDO>()
                .eq(MessageInfoDO::getId,messageId));
    }

    /**
     * 按msgId获取数量
     * @param messageId 消息id
     * @return 数量
     */
    default int getMessageInfoCount(String messageId){
        LambdaQueryWrapperX<MessageInfoDO> wrapperX = new LambdaQueryWrapperX<MessageInfoDO>();
        // When messageId is absent the filter is skipped, and the count covers the whole table.
        wrapperX.eqIfPresent(MessageInfoDO::getId, messageId);
        Long result = selectCount(wrapperX);
        // A null count is reported as 0. Math.toIntExact throws ArithmeticException if the count
        // exceeds Integer.MAX_VALUE.
        return result != null ? Math.toIntExact(result) : 0;
    }

    /**
     * 按msgId转移延期时间点(取出执行延期逻辑)
     * @param delayDate 延期时间点
     * @param messageId 消息id
     * @return 数量
     */
    default int setSendDelayTimeById(LocalDateTime delayDate,String messageId) {
        MessageInfoDO mido = new MessageInfoDO();
        mido.setSendDelayTime(delayDate);
        // The status is written in the same update as the new delay time, so a moved row is always
        // marked NO_CYCLE_END along with it.
        mido.setStatus(MessageStatus.NO_CYCLE_END.toString());
        return update(mido,new LambdaQueryWrapperX<MessageInfoDO>()
                .eq(MessageInfoDO::getId,messageId));
    }
}
