/*
 * Admin endpoints under /message/ for creating messages and plan detail messages, changing or
 * cancelling delayed messages, and cancelling a batch. Each endpoint forwards its request body to
 * MessageService and wraps the return value in a successful CommonResult. Only the two create
 * endpoints mark their bodies with @Valid, so bean-validation constraints are checked there and
 * not on the delay or batch requests. PatientMessageService is injected but no endpoint here calls
 * it.
 */
package np.message.controller.admin;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;
import jakarta.validation.Valid;

import np.framework.common.pojo.CommonResult;
import np.message.api.dto.req.BatchMessageReq;
import np.message.api.dto.req.DelayMessageModifyRequest;
import np.message.api.dto.req.PlanMessageReq;
import np.message.controller.admin.vo.MessageSaveReqVO;
import np.message.service.message.MessageService;
import np.message.service.message.PatientMessageService;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "管理后台 - 消息")
@RestController
@RequestMapping("/message/")
@Validated
public class MessageController {
    @Resource
    private MessageService messageService;

    @Resource
    private PatientMessageService patientMessageService;

    /**
     * Returns whatever string the service produces for the new message.
     */
    @PostMapping("/create")
    @Operation(summary = "创建消息")
    public CommonResult<String> create(@Valid @RequestBody MessageSaveReqVO createReqVO) {
        return CommonResult.success(messageService.create(createReqVO));
    }



    /**
     * The Boolean returned by the service is passed through as data, so a false result still
     * arrives inside a success response.
     */
    @PostMapping("/createMessage")
    @Operation(summary = "创建管理计划明细（消息）")
    public CommonResult<Boolean> createMessage(
            @Valid @RequestBody PlanMessageReq reqVO) {

        return CommonResult.success(messageService.createMessage(reqVO));

    }


    /**
     * 消息取消重新发送
     */
    @PostMapping("/updateOrCancelDelayMessage")
    public CommonResult<String> updateOrCancelDelayMessage(@RequestBody DelayMessageModifyRequest delayMessageModifyReq) {

        return CommonResult.success(messageService.updateOrCancelDelayMessage(delayMessageModifyReq));
    }

    /**
     * 批量取消消息
     */
    @PostMapping("/cancelBatchMessage")
    public CommonResult<String> cancelMessage(@RequestBody BatchMessageReq reqVO) {

        // The whole id list from the request body is passed on in one call.
        messageService.cancelBatchMessage(reqVO.getMessageIds());

        // The reply text is fixed, so it does not say how many of the given ids were actually
        // cancelled.
        return CommonResult.success("取消成功");
    }


}
