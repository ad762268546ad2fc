/*
 * Reads message extend-info rows for one message id or a list of ids, keeping only rows whose
 * validFlag is 0 or 1. getMapByMessageId groups those rows by message id so callers can look them
 * up per message.
 */
package np.message.dal.mysql.message;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import np.framework.mybatis.core.dataobject.BaseDO;
import np.framework.mybatis.core.mapper.BaseMapperX;
import np.framework.mybatis.core.query.LambdaQueryWrapperX;
import np.message.controller.admin.vo.req.MessageExtendInfoReqVO;
import np.message.dal.dataobject.message.MessageExtendInfoDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description: 消息扩展参数Mapper
 */
@Mapper
public interface MessageExtendInfoMapper extends BaseMapperX<MessageExtendInfoDO> {

    /**
     * Groups the rows from selectByParam by message id. A message with no rows is simply absent
     * from the map, not mapped to an empty list.
     */
    default Map<String, List<MessageExtendInfoDO>> getMapByMessageId(MessageExtendInfoReqVO reqVO) {
        List<MessageExtendInfoDO> messageExtendInfoDOList = selectByParam(reqVO);
        return messageExtendInfoDOList.stream().collect(Collectors.groupingBy(MessageExtendInfoDO::getMessageId));
    }

    default List<MessageExtendInfoDO> selectByParam(MessageExtendInfoReqVO reqVO) {
        // The single-id and id-list conditions can both apply, in which case a row must equal the
        // id and also be in the list.
        LambdaQueryWrapperX<MessageExtendInfoDO> wrapperX = new LambdaQueryWrapperX<MessageExtendInfoDO>()
                .eqIfPresent(MessageExtendInfoDO::getMessageId, reqVO.getMessageId())
                .inIfPresent(MessageExtendInfoDO::getMessageId, reqVO.getMessageListIds());
        // The validFlag test is wrapped in and(...) so its OR is parenthesized. Without it, the OR
        // would split the query and the id conditions would bind to only one branch. Rows with any
        // validFlag other than 0 or 1 are excluded.
        wrapperX.and(wrapper -> wrapper.eq(BaseDO::getValidFlag, 0).or().eq(BaseDO::getValidFlag, 1));
        return selectList(wrapperX);

    }

}
