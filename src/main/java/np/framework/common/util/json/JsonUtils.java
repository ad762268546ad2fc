/*
 * Keeps one shared ObjectMapper, configured once in the static block, behind four methods that
 * write objects as compact or indented JSON and read JSON back into a class or a List of it. Each
 * method turns Jackson's checked JsonProcessingException into an IllegalArgumentException, so
 * callers need no try block.
 */
package np.framework.common.util.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * JSON 工具类：未知属性忽略，LocalDateTime 读写为 yyyy-MM-dd HH:mm:ss
 */
public class JsonUtils {

    /**
     * Shared by every call; it is configured only in the static block, which runs before any
     * method of the class can be used.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        JavaTimeModule timeModule = new JavaTimeModule();
        // The serializer and deserializer share one pattern, so a LocalDateTime written here reads
        // back to the same second.
        timeModule.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(formatter));
        timeModule.addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(formatter));
        objectMapper.registerModule(timeModule);
        // Without this, a JSON field the target class lacks would make reading fail.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static String toJsonString(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String toJsonPrettyString(Object object) {
        try {
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return objectMapper.readValue(text, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        try {
            // The collection type keeps the element class, so the list holds clazz instances
            // rather than maps.
            return objectMapper.readValue(text, objectMapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
