/*
 * Request body for the test send endpoint, holding the admission date-time parsed from yyyy-MM-dd
 * HH:mm:ss text at GMT+8 and required to be present.
 */
package np.message.controller.app.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "入院入院记录消息发送请求参数")
public class SendPatientInHospRecordMessageReqVO {

    /**
     * The controller uses only the date part of this value.
     */
    @Schema(description = "入院日期")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @NotNull(message = "入院日期不能为空")
    private LocalDateTime admitDate;
}
