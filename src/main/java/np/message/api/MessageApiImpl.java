package np.message.api;

import jakarta.annotation.Resource;

import java.util.List;

import np.framework.common.pojo.CommonResult;
import np.message.api.dto.req.MessageRequest;
import np.message.api.dto.req.PatientMessageReqDTO;
import np.message.service.message.MessageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoint implementing MessageApi; send delegates to MessageService and wraps its result as
 * a success.
 */
@RestController
@Validated
@Component
public class MessageApiImpl implements MessageApi {

    private static final Logger log = LoggerFactory.getLogger(MessageApiImpl.class);
    @Resource
    private MessageService messageService;

    /**
     * Whatever MessageService.send returns is wrapped as a success; exceptions from it propagate
     * to the caller unchanged.
     */
    @Override
    public CommonResult<String> send(MessageRequest messageReq) {
        return CommonResult.success(messageService.send(messageReq));
    }

    @Override
    public CommonResult<String> executePatientInHospRecordMessage(List<PatientMessageReqDTO> req) {
        // Returns null rather than a CommonResult, so callers of this method get no result object
        // to inspect.
        return null;
    }

}
