/*
 * Carries delay settings for a message: a send-time array, a keep time, the message payload as
 * text and a creation-time array. Lombok generates accessors that return this for chaining, and a
 * builder.
 */
package np.message.controller.admin.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.springframework.format.annotation.DateTimeFormat;

@Schema(description = "管理后台 - 消息延迟设置 Request VO")
@Accessors(chain = true)
@Builder
@Data
@EqualsAndHashCode
@ToString(callSuper = true)
public class MessageDelayReqVO {

    /**
     * The yyyy-MM-dd HH:mm:ss pattern applies when Spring binds the values from request or form
     * parameters. It is not used when Jackson reads a JSON body.
     */
    @Schema(description = "延迟发送时间(yyyy-MM-dd HH:mm)/不设置延迟时间默认为实时发送")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] sendDelayTime;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime keepTime;

    @Schema(description = "收到的需要发送的消息信息")
    private String messageRequest;

    @Schema(description = "创建时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] createTime;

}
