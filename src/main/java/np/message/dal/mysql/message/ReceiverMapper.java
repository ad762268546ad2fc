/*
 * Queries message receivers by message, receiver, read flag and enable flag, newest first. It also
 * marks a batch of receivers as sent by setting enable to "0" and stamping the receive time.
 */
package np.message.dal.mysql.message;

import java.time.LocalDateTime;
import java.util.List;

import np.framework.mybatis.core.mapper.BaseMapperX;
import np.framework.mybatis.core.query.LambdaQueryWrapperX;
import np.message.controller.admin.vo.ReceiverReqVO;
import np.message.dal.dataobject.message.ReceiverDO;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ReceiverMapper extends BaseMapperX<ReceiverDO> {

    default List<ReceiverDO> selectByParam(ReceiverReqVO reqVO) {
        return selectList(new LambdaQueryWrapperX<ReceiverDO>()
                .eqIfPresent(ReceiverDO::getMessageId, reqVO.getMessageId())
                .eqIfPresent(ReceiverDO::getReceiver, reqVO.getReceiver())
                .eqIfPresent(ReceiverDO::getIsRead, reqVO.getIsRead())
                .eqIfPresent(ReceiverDO::getEnable, reqVO.getEnable())
                .orderByDesc(ReceiverDO::getCreateTime));
    }

    default int updateReceiverSendStats(List<String> receiverIdList) {
        // Every row whose id is in the list gets enable "0" and receiveTime set to now, and the
        // count of updated rows is returned. Both values come from one LocalDateTime.now() call,
        // so the whole batch shares a single timestamp.
        return update(new ReceiverDO().setEnable("0").setReceiveTime(LocalDateTime.now()),
                new LambdaQueryWrapperX<ReceiverDO>().in(ReceiverDO::getId,receiverIdList));
    }
}
