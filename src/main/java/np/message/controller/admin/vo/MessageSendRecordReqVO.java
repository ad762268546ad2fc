/*
 * Holds the optional filters an admin request gives for message receipt records; Spring binds
 * request parameters into it, and Lombok's chained setters return the object, so callers can set
 * several fields in one expression.
 */
package np.message.controller.admin.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.springframework.format.annotation.DateTimeFormat;

@Schema(description = "管理后台 - 消息接收记录 Request VO")
@Data
@ToString(callSuper = true)
@NoArgsConstructor
@Accessors(chain = true)
public class MessageSendRecordReqVO {

    @Schema(description = "消息ID", example = "20090")
    private String messageId;

    @Schema(description = "主题名称", example = "李四")
    private String topicName;

    @Schema(description = "接收人在业务系统中的唯一身份标识", example = "20115")
    private String recipientId;

    @Schema(description = "接收人名称", example = "demo_user")
    private String recipientName;

    /**
     * Each element is parsed from text in the yyyy-MM-dd HH:mm:ss pattern, and the array holds as
     * many times as the request supplies.
     */
    @Schema(description = "发送时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] sendTime;

    /**
     * Kept as a plain string, so no set of allowed codes is enforced here.
     */
    @Schema(description = "未发送/发送失败/已发送", example = "1")
    private String status;

    @Schema(description = "接收时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] receiveTime;

    @Schema(description = "创建时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] createTime;

}
