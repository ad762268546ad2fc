/*
 * Patient record passed through the API, with the same fields as the stored in-hospital record
 * plus type.
 */
package np.message.api.dto.req;

import java.util.Date;

import lombok.Data;

/**
 * 患者住院消息：type 为 admit（入院）或 diag（诊断）
 */
@Data
public class PatientMessageReqDTO {

    private String type;
    private String patientId;
    private String wardCode;
    private Date admitDate;
    private Date dischargeDate;
    private String admitDiagName;
    private String patStatusCode;
    private String status;

}
