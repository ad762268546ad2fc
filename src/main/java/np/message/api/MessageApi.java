/*
 * Declares the two HTTP endpoints that other systems call: one sends a single message request, the
 * other hands over a list of patient admission and diagnosis records. Both reply with a
 * CommonResult carrying a string.
 */
package np.message.api;

import java.util.List;

import np.framework.common.pojo.CommonResult;
import np.message.api.dto.req.MessageRequest;
import np.message.api.dto.req.PatientMessageReqDTO;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 消息中心对外接口
 */
public interface MessageApi {

    @PostMapping("/message/api/send")
    CommonResult<String> send(@RequestBody MessageRequest messageReq);

    @PostMapping("/message/api/executePatientInHospRecordMessage")
    CommonResult<String> executePatientInHospRecordMessage(@RequestBody List<PatientMessageReqDTO> req);

}
