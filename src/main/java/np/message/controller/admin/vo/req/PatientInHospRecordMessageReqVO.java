/*
 * Time range input made of two java.util.Date fields.
 */
package np.message.controller.admin.vo.req;

import java.util.Date;

import lombok.Data;

/**
 * 患者住院消息查询的入院时间范围
 */
@Data
public class PatientInHospRecordMessageReqVO {

    private Date startTime;

    private Date endTime;

}
