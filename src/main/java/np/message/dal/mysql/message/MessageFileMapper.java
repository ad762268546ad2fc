/*
 * Lists the files attached to a message, newest first by creation time.
 */
package np.message.dal.mysql.message;

import java.util.List;

import np.framework.mybatis.core.mapper.BaseMapperX;
import np.framework.mybatis.core.query.LambdaQueryWrapperX;
import np.message.controller.admin.vo.MessageFileReqVO;
import np.message.dal.dataobject.message.MessageFileDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description 文件Mapper
 */
@Mapper
public interface MessageFileMapper extends BaseMapperX<MessageFileDO> {

    /**
     * When no messageId is given, the id condition is left out and files of every message are
     * returned.
     */
    default List<MessageFileDO> selectByParam(MessageFileReqVO reqVO){
        return selectList(new LambdaQueryWrapperX<MessageFileDO>()
                .eqIfPresent(MessageFileDO::getMessageId, reqVO.getMessageId())
                .orderByDesc(MessageFileDO::getCreateTime));
    }
}
