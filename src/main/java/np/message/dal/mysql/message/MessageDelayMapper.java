/*
 * Queries message delay strategy rows, filtered by delay time, message request and creation time,
 * with the highest message id first.
 */
package np.message.dal.mysql.message;

import java.util.List;

import np.framework.mybatis.core.mapper.BaseMapperX;
import np.framework.mybatis.core.query.LambdaQueryWrapperX;
import np.message.controller.admin.vo.MessageDelayReqVO;
import np.message.dal.dataobject.message.MessageDelayDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description 消息延时策略Mapper
 */
@Mapper
public interface MessageDelayMapper extends BaseMapperX<MessageDelayDO> {
    /**
     * sendDelayTime is filtered twice, by a range and by keepTime as an upper bound. When both are
     * given, a row must fall inside the range and also be at or before keepTime.
     */
    default List<MessageDelayDO> selectByParam(MessageDelayReqVO reqVO){
        return selectList(new LambdaQueryWrapperX<MessageDelayDO>()
                .betweenIfPresent(MessageDelayDO::getSendDelayTime, reqVO.getSendDelayTime())
                .eqIfPresent(MessageDelayDO::getMessageRequest,reqVO.getMessageRequest())
                .betweenIfPresent(MessageDelayDO::getCreateTime, reqVO.getCreateTime())
                .leIfPresent(MessageDelayDO::getSendDelayTime,reqVO.getKeepTime())
                .orderByDesc(MessageDelayDO::getMessageId));
    }

}
