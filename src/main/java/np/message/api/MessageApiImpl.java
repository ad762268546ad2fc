/*
 * Exposes message sending as a REST-facing API implementation by delegating single requests to
 * MessageService and per-patient pushes to PushContext. Both operations wrap their outcome in a
 * successful CommonResult, so callers read the outcome from the returned string rather than from
 * the result status.
 */
package np.message.api;

import jakarta.annotation.Resource;

import java.util.List;

import np.framework.common.pojo.CommonResult;
import np.framework.common.util.json.JsonUtils;
import np.message.api.dto.req.MessageRequest;
import np.message.api.dto.req.PatientMessageReqDTO;
import np.message.service.message.MessageService;
import np.message.util.PushContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Validated
@Component
public class MessageApiImpl implements MessageApi {

    private static final Logger log = LoggerFactory.getLogger(MessageApiImpl.class);
    @Resource
    private MessageService messageService;
    @Resource
    private PushContext pushContext;

    @Override
    public CommonResult<String> send(MessageRequest messageReq) {
        // The string produced by MessageService is passed through unchanged as the result data.
        return CommonResult.success(messageService.send(messageReq));
    }

    /**
     * Pushes each record's JSON to its patient through PushContext; answers "FAILURE" when any push
     * failed.
     */
    @Override
    public CommonResult<String> executePatientInHospRecordMessage(List<PatientMessageReqDTO> req) {
        // count() drives the stream to the end, so every record is pushed even after a failure; a
        // false or null push result both count as failed, because only Boolean.TRUE passes the
        // check.
        long failed = req.stream().filter(dto -> !Boolean.TRUE.equals(pushContext.executePush(JsonUtils.toJsonString(dto), dto.getPatientId()))).count();
        // An empty list gives zero failures and so answers "SUCCESS"; one failed push out of three
        // gives "FAILURE".
        return CommonResult.success(failed == 0 ? "SUCCESS" : "FAILURE");
    }

}
