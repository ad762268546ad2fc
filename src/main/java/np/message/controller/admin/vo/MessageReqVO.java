/*
 * Holds the fields of an admin message request as strings and date-time arrays. Lombok generates
 * getters, chained setters that return this, a builder and a toString. Spring binds the fields by
 * name from request parameters and parses the three date-time fields with the shown pattern.
 * Nothing here validates or converts the string flags.
 */
package np.message.controller.admin.vo;

import cn.hutool.core.date.DatePattern;
import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 消息 Request VO
 *
 */
@Schema(description = "管理后台 - 消息 Request VO")
@Data
@Builder
@Accessors(chain = true)
@ToString(callSuper = true)
public class MessageReqVO {

    @Schema(description = "发件人-工号")
    private String sender;

    @Schema(description = "发件人-姓名", example = "someuser")
    private String senderName;

    @Schema(description = "标题")
    private String title;

    @Schema(description = "消息内容")
    private String messageBody;

    /**
     * The level and the flag fields below are strings, so callers compare them against text such
     * as "1", not numbers or booleans; a missing parameter leaves the field null.
     */
    @Schema(description = "消息等级1: 高 2: 中 3: 低")
    private String messageLevel;

    @Schema(description = "是否草稿")
    private String isDraft;

    @Schema(description = "是否定时 1是")
    private String isTiming;

    @Schema(description = "是否需要认领 1 需要 其他不需要")
    private String needClaimant;

    @Schema(description = "认领人")
    private String claimant;

    @Schema(description = "是否已读 1 已读 0 未读")
    private String isRead;

    @Schema(description = "是否收藏 1收藏 0未收藏")
    private String isCollect;

    @Schema(description = "状态 1启用/未发 0停用/已发")
    private String enable;

    /**
     * Each element must match Hutool's "yyyy-MM-dd HH:mm:ss" pattern, so a value with only a date
     * fails to bind.
     */
    @Schema(description = "认领时间")
    @DateTimeFormat(pattern = DatePattern.NORM_DATETIME_PATTERN)
    private LocalDateTime[] claimantTime;

    /**
     * Parsed like claimantTime; the element count is whatever the request supplies.
     */
    @Schema(description = "发送时间")
    @DateTimeFormat(pattern = DatePattern.NORM_DATETIME_PATTERN)
    private LocalDateTime[] sendTime;

    @Schema(description = "消息类型：‘0’，短信；‘1’，pc端；‘2’，app端", example = "1")
    private String msgType;

    /**
     * Kept as a string even though the example is numeric.
     */
    @Schema(description = "关联message_time表的id", example = "19788")
    private String msgTimeId;

    @Schema(description = "路径")
    private String path;

    @Schema(description = "链接的展示文案")
    private String linkText;

    @Schema(description = "一级分类")
    private String firstCatg;

    @Schema(description = "二级分类")
    private String secondCatg;

    @Schema(description = "消息提醒内容")
    private String alertContent;

    @Schema(description = "发件人-电子邮箱账号")
    private String senderEmail;

    @Schema(description = "发件人-电子邮箱密码")
    private String senderEmailPwd;

    /**
     * Bound the same way as the other date-time arrays.
     */
    @Schema(description = "创建时间")
    @DateTimeFormat(pattern = DatePattern.NORM_DATETIME_PATTERN)
    private LocalDateTime[] createTime;

}
