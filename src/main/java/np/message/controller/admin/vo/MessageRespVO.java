/*
 * Carries one message record out of the admin back end, serving both as the JSON response body and
 * as a row layout for Excel export. Lombok generates the accessors, the Swagger annotations
 * describe each field in the API schema, and each Excel column header is taken from its field's
 * ExcelProperty text.
 */
package np.message.controller.admin.vo;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

/**
 * Because of the chained accessors, each generated setter returns this, so calls such as new
 * MessageRespVO().setTitle(t).setSender(s) can be strung together. The unannotated-field rule on
 * the class means only fields that carry ExcelProperty become spreadsheet columns.
 */
@Data
@Accessors(chain = true)
@Schema(description = "管理后台 - 消息 Response VO")
@ExcelIgnoreUnannotated
public class MessageRespVO {

    @Schema(description = "主键", requiredMode = Schema.RequiredMode.REQUIRED, example = "32500")
    @ExcelProperty("主键")
    private String messageId;

    @Schema(description = "发件人-工号", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("发件人-工号")
    private String sender;

    @Schema(description = "发件人-姓名", example = "sampleuser")
    @ExcelProperty("发件人-姓名")
    private String senderName;

    @Schema(description = "标题", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("标题")
    private String title;

    @Schema(description = "消息内容", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("消息内容")
    private String messageBody;

    /**
     * The level is kept as a string code rather than a number or enum, so callers compare against
     * "1", "2" or "3".
     */
    @Schema(description = "消息等级1: 高 2: 中 3: 低", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("消息等级1: 高 2: 中 3: 低")
    private String messageLevel;

    @Schema(description = "是否草稿", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("是否草稿")
    private String isDraft;

    @Schema(description = "是否定时 1是", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("是否定时 1是")
    private String isTiming;

    /**
     * Only the value "1" means a claim is required; any other value, including null, counts as not
     * required.
     */
    @Schema(description = "是否需要认领 1 需要 其他不需要", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("是否需要认领 1 需要 其他不需要")
    private String needClaimant;

    @Schema(description = "认领人")
    @ExcelProperty("认领人")
    private String claimant;

    @Schema(description = "是否已读 1 已读 0 未读", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("是否已读 1 已读 0 未读")
    private String isRead;

    @Schema(description = "是否收藏 1收藏 0未收藏", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("是否收藏 1收藏 0未收藏")
    private String isCollect;

    /**
     * One flag carries two readings: "1" stands for enabled or not yet sent, and "0" for disabled
     * or already sent.
     */
    @Schema(description = "状态 1启用/未发 0停用/已发", requiredMode = Schema.RequiredMode.REQUIRED)
    @ExcelProperty("状态 1启用/未发 0停用/已发")
    private String enable;

    @Schema(description = "认领时间")
    @ExcelProperty("认领时间")
    private LocalDateTime claimantTime;

    @Schema(description = "发送时间")
    @ExcelProperty("发送时间")
    private LocalDateTime sendTime;

    @Schema(description = "消息类型：‘0’，短信；‘1’，pc端；‘2’，app端", example = "1")
    @ExcelProperty("消息类型：‘0’，短信；‘1’，pc端；‘2’，app端")
    private String msgType;

    /**
     * Holds the id of the related row in the message_time table, stored here as a string.
     */
    @Schema(description = "关联message_time表的id", example = "19788")
    @ExcelProperty("关联message_time表的id")
    private String msgTimeId;

    @Schema(description = "路径")
    @ExcelProperty("路径")
    private String path;

    @Schema(description = "链接的展示文案")
    @ExcelProperty("链接的展示文案")
    private String linkText;

    @Schema(description = "一级分类")
    @ExcelProperty("一级分类")
    private String firstCatg;

    @Schema(description = "二级分类")
    @ExcelProperty("二级分类")
    private String secondCatg;

    @Schema(description = "消息提醒内容")
    @ExcelProperty("消息提醒内容")
    private String alertContent;

    @Schema(description = "发件人-电子邮箱账号")
    @ExcelProperty("发件人-电子邮箱账号")
    private String senderEmail;

    /**
     * This field has no ExcelProperty, so it is left out of exports, and JsonIgnore keeps it out
     * of JSON responses.
     */
    @Schema(description = "发件人-电子邮箱密码")
    @JsonIgnore
    private String senderEmailPwd;

    @Schema(description = "创建时间")
    @ExcelProperty("创建时间")
    private LocalDateTime createTime;

}
