package np.message.dal.dataobject.patient;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 患者住院记录 DO，由其他系统写入
 */
@Data
@TableName("patient_in_hosp_record")
public class PatientInHospRecordDO {

    /**
     * Fields map to snake_case columns of patient_in_hosp_record, e.g. wardCode to ward_code.
     */
    private String patientId;//患者ID
    private String wardCode;//病区编码
    private Date admitDate;//入院时间
    private Date dischargeDate;//出院时间
    private String admitDiagName;//入院诊断
    private String patStatusCode;//患者状态：1 在院，2、3 出院
    private String status;//记录状态
}
