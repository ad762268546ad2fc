/*
 * Converts between Date and LocalDateTime through the system default zone, and parses, formats and
 * compares times. Both of overloads map null to null.
 */
package np.framework.common.util.date;

import cn.hutool.core.date.DateUtil;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {

    public static Date of(LocalDateTime date) {
        return date == null ? null : Date.from(date.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDateTime of(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static LocalDateTime parseDate(String text, String pattern) {
        return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 解析 yyyy-MM-dd HH:mm，之后的秒数忽略
     */
    public static Date parseDateYMDHM(String text) {
        // Only the first 16 characters, through the minutes, are parsed, so any seconds are
        // dropped; text shorter than 16 characters makes substring throw.
        return of(parseDate(text.substring(0, 16), "yyyy-MM-dd HH:mm"));
    }

    public static String transDateToStr(Date date) {
        return DateUtil.format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 两个时间相差的整天数
     */
    public static int differentDaysByMillisecond(Date date1, Date date2) {
        // Integer division truncates toward zero, so 36 hours apart gives 1 and minus 36 hours
        // gives -1; date2 before date1 yields a negative count.
        return (int) ((date2.getTime() - date1.getTime()) / (1000 * 3600 * 24));
    }

}
