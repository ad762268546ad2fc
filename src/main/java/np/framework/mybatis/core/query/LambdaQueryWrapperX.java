/*
 * Extends MyBatis-Plus's LambdaQueryWrapper with conditions that are added only when their value
 * is present, so a query can be built straight from optional filter fields. Each method returns
 * this for chaining, and a skipped condition leaves the wrapper unchanged.
 */
package np.framework.mybatis.core.query;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;

import java.util.Collection;

/**
 * 拓展 LambdaQueryWrapper：xxxIfPresent 仅在值存在（非 null、非空）时加入条件
 */
public class LambdaQueryWrapperX<T> extends LambdaQueryWrapper<T> {

    public LambdaQueryWrapperX<T> eqIfPresent(SFunction<T, ?> column, Object val) {
        // hutool's isNotEmpty also treats an empty string, collection or array as absent, so such
        // a filter adds no condition.
        if (ObjectUtil.isNotEmpty(val)) {
            super.eq(column, val);
        }
        return this;
    }

    public LambdaQueryWrapperX<T> likeIfPresent(SFunction<T, ?> column, String val) {
        if (ObjectUtil.isNotEmpty(val)) {
            super.like(column, val);
        }
        return this;
    }

    public LambdaQueryWrapperX<T> leIfPresent(SFunction<T, ?> column, Object val) {
        if (ObjectUtil.isNotEmpty(val)) {
            super.le(column, val);
        }
        return this;
    }

    public LambdaQueryWrapperX<T> inIfPresent(SFunction<T, ?> column, Collection<?> values) {
        if (ObjectUtil.isNotEmpty(values)) {
            super.in(column, values);
        }
        return this;
    }

    /**
     * values 为 {开始, 结束}，只有一端时按 ge 或 le
     */
    public LambdaQueryWrapperX<T> betweenIfPresent(SFunction<T, ?> column, Object[] values) {
        // ArrayUtil.get yields null for a null array or a missing index. So {a, b} gives between a
        // and b, {a} or {a, null} gives ge a, {null, b} gives le b, and null or an empty array
        // adds nothing.
        Object from = ArrayUtil.get(values, 0);
        Object to = ArrayUtil.get(values, 1);
        if (from != null && to != null) {
            super.between(column, from, to);
        } else if (from != null) {
            super.ge(column, from);
        } else if (to != null) {
            super.le(column, to);
        }
        return this;
    }

}
