/*
 * Copies properties into a new instance of a target class through hutool's BeanUtil, for one
 * object or for each list element in order.
 */
package np.framework.common.util.object;

import cn.hutool.core.bean.BeanUtil;

import java.util.List;

/**
 * Bean 拷贝工具类，基于 hutool 的 BeanUtil
 */
public class BeanUtils {

    public static <T> T toBean(Object source, Class<T> targetClass) {
        return BeanUtil.toBean(source, targetClass);
    }

    public static <S, T> List<T> toBean(List<S> source, Class<T> targetClass) {
        return source.stream().map(item -> toBean(item, targetClass)).toList();
    }

}
