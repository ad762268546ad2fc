/*
 * Wraps an API reply as code, msg and data; success sets code 0 and an empty msg around the given
 * payload.
 */
package np.framework.common.pojo;

import lombok.Data;

/**
 * 通用返回结果：code 为 0 表示成功
 */
@Data
public class CommonResult<T> {

    private Integer code;

    private String msg;

    private T data;

    public static <T> CommonResult<T> success(T data) {
        CommonResult<T> result = new CommonResult<>();
        result.setCode(0);
        result.setMsg("");
        result.setData(data);
        return result;
    }

}
