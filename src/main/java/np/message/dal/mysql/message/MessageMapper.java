package np.message.dal.mysql.message;

import java.util.List;

import np.framework.mybatis.core.mapper.BaseMapperX;
import np.framework.mybatis.core.query.LambdaQueryWrapperX;
import np.message.controller.admin.vo.MessageReqVO;
import np.message.dal.dataobject.message.MessageCollectDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description 消息Mapper
 */
@Mapper
public interface MessageMapper extends BaseMapperX<MessageCollectDO> {

    /**
     * msgType is matched with LIKE, so a partial value matches; enable, isDraft and isTiming
     * must equal when given. Results are newest first.
     */
    default List<MessageCollectDO> selectByParam(MessageReqVO reqVO){
        return selectList(new LambdaQueryWrapperX<MessageCollectDO>()
                .likeIfPresent(MessageCollectDO::getMsgType, reqVO.getMsgType())
                .eqIfPresent(MessageCollectDO::getEnable, reqVO.getEnable())
                .eqIfPresent(MessageCollectDO::getIsDraft, reqVO.getIsDraft())
                .eqIfPresent(MessageCollectDO::getIsTiming, reqVO.getIsTiming())
                .orderByDesc(MessageCollectDO::getCreateTime));
    }
}
