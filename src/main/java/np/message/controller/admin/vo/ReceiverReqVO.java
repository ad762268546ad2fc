/*
 * Carries the filter fields an admin request uses to query message receivers, keeping each flag as
 * a string code and binding the two time fields as arrays. Lombok generates the accessors, setters
 * that return this so calls can be chained, and a builder.
 */
package np.message.controller.admin.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 管理后台 - 接收者 Request VO
 */
@Schema(description = "管理后台 - 接收者 Request VO")
@Data
@Accessors(chain = true)
@ToString(callSuper = true)
@Builder
public class ReceiverReqVO {

    @Schema(description = "收件人 - 工号|科室code|病区code")
    private String receiver;

    @Schema(description = "收件人 - 姓名", example = " ")
    private String receiverName;

    @Schema(description = "收件人 - 类型(1 个人 2科室 3病区)", example = "1")
    private String receiverType;

    @Schema(description = "消息id", example = "21954")
    private String messageId;

    /**
     * Flags such as this one are strings, so a filter compares text like "1" rather than a number.
     */
    @Schema(description = "是否已读 1 已读 0 未读")
    private String isRead;

    @Schema(description = "是否收藏 1收藏 未收藏")
    private String isCollect;

    /**
     * Spring binds each request value into this array using the pattern below, and a value in any
     * other format fails to bind.
     */
    @Schema(description = "发送时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] receiveTime;

    @Schema(description = "父收件人-科室/病区 进行拆分", example = "26798")
    private String parentReceiverId;

    @Schema(description = "状态 1启用/未发 0停用/已发")
    private String enable;

    @Schema(description = "消息是否收到：0，未收到；1，已收到")
    private String isReceived;

    @Schema(description = "webSocket推送是否成功：0，否；1，是")
    private String isWsSuccess;

    @Schema(description = "oneSignal推送是否成功：0，否；1，是")
    private String isOsSuccess;

    @Schema(description = "短信推送是否成功：0，否；1，是")
    private String isSmsSuccess;

    @Schema(description = "邮件推送是否成功：0，否；1，是")
    private String phoneNo;

    @Schema(description = "电子邮箱")
    private String email;

    /**
     * Send counts are Short, so they cannot exceed 32767.
     */
    @Schema(description = "短信发送次数")
    private Short smsTryTimes;

    @Schema(description = "websocket发送次数")
    private Short wsTryTimes;

    @Schema(description = "oneSignal发送次数")
    private Short osTryTimes;

    @Schema(description = "邮件发送是否成功：0，否；1，是")
    private String isMailSuccess;

    @Schema(description = "邮件发送次数")
    private Short mailTryTimes;

    /**
     * Bound like receiveTime, as an array of values in the same pattern.
     */
    @Schema(description = "创建时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] createTime;
}
