/*
 * Hands the not-empty string check to hutool's StrUtil.
 */
package np.framework.common.util.string;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具类
 */
public class StrUtils {

    public static boolean isNotEmpty(String str) {
        return StrUtil.isNotEmpty(str);
    }

}
