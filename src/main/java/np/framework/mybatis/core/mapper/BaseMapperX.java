/*
 * Adds shortcuts to a MyBatis-Plus mapper: a lookup of one row by a single column equal to a
 * value, and batch insert and update that forward to BaseMapper's collection overloads.
 */
package np.framework.mybatis.core.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;

/**
 * 在 MyBatis-Plus BaseMapper 上扩展的常用方法
 */
public interface BaseMapperX<T> extends BaseMapper<T> {

    default T selectOne(String column, Object value) {
        return selectOne(new QueryWrapper<T>().eq(column, value));
    }

    default void insertBatch(Collection<T> entities, int batchSize) {
        insert(entities, batchSize);
    }

    default void updateBatch(Collection<T> entities) {
        updateById(entities);
    }

}
