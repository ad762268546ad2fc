/*
 * Describes one message attachment: the owning message, file name and URL, an enabled flag and,
 * for mail, whether the file is attached or embedded inline. Every field is a string except the
 * creation-time array. Lombok provides chained accessors and a builder.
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

@Schema(description = "管理后台 - 消息附件分页 Request VO")
@Accessors(chain = true)
@Builder
@Data
@EqualsAndHashCode
@ToString(callSuper = true)
public class MessageFileReqVO {

    @Schema(description = "消息id", example = "18567")
    private String messageId;

    @Schema(description ="附件名称", example = "sample_name")
    private String fileName;

    @Schema(description = "标题", example = "https://www.sample.example")
    private String annexUrl;

    /**
     * The flag is a string code, "1" or "0", not a boolean.
     */
    @Schema(description = "状态 1启用 0停用")
    private String enable;

    /**
     * 是否作为附件添加
     */
    @Schema(description = "是否作为附件添加，“0”：否，则作为静态html资源插入；“1”，是。（只用于发送邮件时）")
    private String attachFlag;

    /**
     * 图片附件插入用的 contentId
     */
    @Schema(description = "仅当attachFlag=“0”时生效，对应html标签中的src=\"cid:myId\"", example = "32148")
    private String contentId;

    @Schema(description = "创建时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime[] createTime;

}
