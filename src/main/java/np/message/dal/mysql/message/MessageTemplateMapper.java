/*
 * Declares the MyBatis mapper for message templates, with only the inherited BaseMapperX
 * operations.
 */
package np.message.dal.mysql.message;

import np.framework.mybatis.core.mapper.BaseMapperX;
import np.message.dal.dataobject.message.MessageTemplateDO;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MessageTemplateMapper extends BaseMapperX<MessageTemplateDO> {
}
