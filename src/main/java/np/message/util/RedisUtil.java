/*
 * Reads and writes Redis string values through StringRedisTemplate and turns the JSON text into
 * objects with JsonUtils. A missing key reads as null instead of failing.
 */
package np.message.util;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.framework.common.util.json.JsonUtils;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 字符串读写，对象以 JSON 存储
 */
@Component
public class RedisUtil {

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    public void set(String key, String value) {
        stringRedisTemplate.opsForValue().set(key, value);
    }

    public String get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    public <T> T get(String key, Class<T> clazz) {
        String value = get(key);
        // A stored value that is not valid JSON for clazz makes parseObject throw
        // IllegalArgumentException.
        return value == null ? null : JsonUtils.parseObject(value, clazz);
    }

    /**
     * 读取 {时刻: [对象]} 结构的 JSON
     */
    public <T> Map<Long, List<T>> getMapWithListValue(String key, Class<T> clazz) {
        // JSON object keys always come back as text, so each is turned into a Long, and a
        // non-numeric key makes Long.valueOf throw NumberFormatException. Each value is written
        // back to JSON and parsed again so its elements become clazz instances rather than maps.
        Map<String, Object> map = get(key, Map.class);
        if (map == null) {
            return null;
        }
        Map<Long, List<T>> result = new HashMap<>();
        map.forEach((k, v) -> result.put(Long.valueOf(k), JsonUtils.parseArray(JsonUtils.toJsonString(v), clazz)));
        return result;
    }

    public boolean exists(String key) {
        // hasKey returns a Boolean object; comparing it with TRUE makes a null result count as
        // absent.
        return Boolean.TRUE.equals(stringRedisTemplate.hasKey(key));
    }

    public void remove(String key) {
        stringRedisTemplate.delete(key);
    }

}
