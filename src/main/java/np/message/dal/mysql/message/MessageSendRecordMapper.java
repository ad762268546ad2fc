/*
 * Declares the MyBatis mapper for message send records, with only the inherited BaseMapperX
 * operations.
 */
package np.message.dal.mysql.message;

import np.framework.mybatis.core.mapper.BaseMapperX;
import np.message.dal.dataobject.message.MessageSendRecordDO;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MessageSendRecordMapper extends BaseMapperX<MessageSendRecordDO> {
}
