/*
 * Holds the filters for an admin search of sent messages. Spring binds request parameters into its
 * fields, and Lombok generates the getters, setters that return the object for chaining, toString,
 * and equals/hashCode.
 */
package np.message.controller.admin.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.springframework.format.annotation.DateTimeFormat;

/**
* 发送的消息 Request VO(search)
* 
*/
@Schema(description = "管理后台 - 发送的消息 Request VO")
@Data
@Accessors(chain = true)
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class MessageInfoReqVO{
	@Schema(description = "系统标识编码")
	private String appCode;
	@Schema(description = "发送人编码")
    private String senderCode;
    @Schema(description = "发送人姓名", example = "李四")
    private String senderName;
    @Schema(description = "发送时间(yyyy-MM-dd HH:mm:ss)")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] sendTime;
    @Schema(description = "延迟发送时间(yyyy-MM-dd HH:mm)/不设置延迟时间默认为实时发送")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] sendDelayTime;
    @Schema(description = "未发送/发送失败/已发送", example = "2")
    private String status;
	@Schema(description = "内容")
	private String messageContent;
	@Schema(description = "结构化数据")
	private String structuredData;
	
	@Schema(description = "创建时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] createTime;
}
