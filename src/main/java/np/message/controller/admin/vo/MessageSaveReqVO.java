/*
 * Holds the fields of a message for the admin create and update requests. Bean Validation
 * constraints guard the required text fields, and OpenAPI schema annotations document each field.
 * Lombok generates getters, setters that return this so calls can be chained, equals and hashCode
 * over every field, and a toString.
 */
package np.message.controller.admin.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

@Schema(description = "管理后台 - 消息新增/修改 Request VO")
@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
public class MessageSaveReqVO {

    /**
     * Only the schema marks this as required. It has no validation constraint, so a null or empty
     * id still passes Bean Validation.
     */
    @Schema(description = "主键", requiredMode = Schema.RequiredMode.REQUIRED, example = "32500")
    private String messageId;

    @Schema(description = "发件人-工号", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "发件人-工号不能为空")
    private String sender;

    @Schema(description = "发件人-姓名", example = "demo_user")
    private String senderName;

    @Schema(description = "标题", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "标题不能为空")
    private String title;

    @Schema(description = "消息内容", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "消息内容不能为空")
    private String messageBody;

    @Schema(description = "消息等级1: 高 2: 中 3: 低", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "消息等级1: 高 2: 中 3: 低不能为空")
    private String messageLevel;

    @Schema(description = "是否草稿", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "是否草稿不能为空")
    private String isDraft;

    /**
     * The description says "1" marks a timed message. No cross-field rule here requires sendTime
     * to be set when it is "1".
     */
    @Schema(description = "是否定时 1是", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "是否定时 1是不能为空")
    private String isTiming;

    @Schema(description = "是否需要认领 1 需要 其他不需要", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "是否需要认领 1 需要 其他不需要不能为空")
    private String needClaimant;

    @Schema(description = "认领人")
    private String claimant;

    @Schema(description = "是否已读 1 已读 0 未读", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "是否已读 1 已读 0 未读不能为空")
    private String isRead;

    @Schema(description = "是否收藏 1收藏 0未收藏", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "是否收藏 1收藏 0未收藏不能为空")
    private String isCollect;

    @Schema(description = "状态 1启用/未发 0停用/已发", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "状态 1启用/未发 0停用/已发不能为空")
    private String enable;

    /**
     * This and sendTime are plain LocalDateTime values with no zone or offset, so they are read as
     * local wall-clock times.
     */
    @Schema(description = "认领时间")
    private LocalDateTime claimantTime;

    @Schema(description = "发送时间")
    private LocalDateTime sendTime;

    @Schema(description = "消息类型： 0=短信，1=pc端，2=app端", example = "1")
    private String msgType;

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

    /**
     * Left out of the Lombok-generated toString, so logging this object does not write the mailbox
     * password out.
     */
    @Schema(description = "发件人-电子邮箱密码")
    @ToString.Exclude
    private String senderEmailPwd;

}
