/*
 * Exposes a POST test endpoint that takes an admission date-time and widens it to that whole
 * calendar day. It then asks PatientMessageService to send inpatient admission-record messages for
 * that window. The request body is validated before the handler runs, so a missing admitDate is
 * rejected and never reaches the date formatting below.
 */
package np.message.controller.app;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;
import jakarta.validation.Valid;

import java.time.format.DateTimeFormatter;

import np.framework.common.pojo.CommonResult;
import np.framework.common.util.date.DateUtils;
import np.message.controller.admin.vo.req.PatientInHospRecordMessageReqVO;
import np.message.controller.app.vo.SendPatientInHospRecordMessageReqVO;
import np.message.service.message.PatientMessageService;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 测试操作控制器
 * </p>
 */
@Tag(name = "管理后台 - 测试")
@RestController
@RequestMapping("/message/")
public class TestController {

    @Resource
    private PatientMessageService patientMessageService;

    @PostMapping("/sendPatientInHospRecordMessageTest")
    @Operation(summary = "发送")
    public CommonResult<String> sendPatientInHospRecordMessageTest(@Valid @RequestBody SendPatientInHospRecordMessageReqVO sendPatientInHospRecordMessageReqVO) {
        PatientInHospRecordMessageReqVO patientInHospRecordMessageReqVO = new PatientInHospRecordMessageReqVO();
        // Keeps only the date part, so any time of day on the same date yields the same window.
        String admitDate = sendPatientInHospRecordMessageReqVO.getAdmitDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // The start bound is midnight of the admission day, rebuilt by parsing the date string
        // with a fixed time and converting it through DateUtils.of.
        patientInHospRecordMessageReqVO.setStartTime(DateUtils.of(DateUtils.parseDate(admitDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss")));
        // The end bound is 23:59:59 of the same day, so the window covers the full day to the
        // second.
        patientInHospRecordMessageReqVO.setEndTime(DateUtils.of(DateUtils.parseDate(admitDate + " 23:59:59", "yyyy-MM-dd HH:mm:ss")));
        // The request VO only holds the two bounds here; the service receives them directly as
        // arguments.
        patientMessageService.sendPatientInHospRecordMessage(patientInHospRecordMessageReqVO.getStartTime(), patientInHospRecordMessageReqVO.getEndTime());
        return CommonResult.success("发送");
    }

}
