/*
 * Carries the inputs for a message extension-info request: a list of message IDs or a single
 * message ID, built with a builder or with chained setters.
 */
package np.message.controller.admin.vo.req;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Builder
@ToString(callSuper = true)
@Accessors(chain = true)
@Schema(description = "管理后台 - 消息拓展信息 Request VO")
public class MessageExtendInfoReqVO {

    @Schema(description = "消息ID列表")
    List<String> messageListIds;

    @Schema(description = "消息ID")
    String messageId;

}
