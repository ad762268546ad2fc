/*
 * Reads inpatient records in two ways. By admission window, it returns records with patStatusCode
 * "1" and status "0" or "1". By a list of patient ids, it returns records with patStatusCode "2"
 * or "3" that have both admit and discharge dates. Both queries return the latest admission first.
 */
package np.message.dal.mysql.patient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import np.framework.mybatis.core.mapper.BaseMapperX;
import np.framework.mybatis.core.query.LambdaQueryWrapperX;
import np.message.dal.dataobject.patient.PatientInHospRecordDO;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PatientInHospRecordMapper extends BaseMapperX<PatientInHospRecordDO> {


    /**
     * Both bounds are inclusive (ge and le), so a record admitted exactly at startTime or endTime
     * is included. Rows without a patientId are dropped.
     */
    default List<PatientInHospRecordDO> queryPatientInHospRecordListByAdmitDate(Date startTime, Date endTime) {
        LambdaQueryWrapperX<PatientInHospRecordDO> wrapperX = new LambdaQueryWrapperX<PatientInHospRecordDO>();
        wrapperX.eq(PatientInHospRecordDO::getPatStatusCode,"1");
        wrapperX.in(PatientInHospRecordDO::getStatus,"0","1");
        wrapperX.ge(PatientInHospRecordDO::getAdmitDate,startTime);
        wrapperX.le(PatientInHospRecordDO::getAdmitDate,endTime);
        wrapperX.isNotNull(PatientInHospRecordDO::getPatientId);
        wrapperX.orderByDesc(PatientInHospRecordDO::getAdmitDate);
        return selectList(wrapperX);
    }

    default List<PatientInHospRecordDO> queryPatientInHospRecordListByPatientIds(List<String> patientIdList) {
        // A null or empty id list returns a new empty list without querying, so no IN clause with
        // zero values is built.
        if (patientIdList != null && patientIdList.size() > 0) {
            LambdaQueryWrapperX<PatientInHospRecordDO> wrapperX = new LambdaQueryWrapperX<PatientInHospRecordDO>();
            wrapperX.in(PatientInHospRecordDO::getPatientId, patientIdList);
            // The OR of status codes "2" and "3" is wrapped in and(...) so it is parenthesized,
            // and the patient-id and date filters apply to both branches.
            wrapperX.and(wrapper-> wrapper.eq(PatientInHospRecordDO::getPatStatusCode, "2").or().eq(PatientInHospRecordDO::getPatStatusCode, "3"));
            wrapperX.isNotNull(PatientInHospRecordDO::getAdmitDate);
            wrapperX.isNotNull(PatientInHospRecordDO::getDischargeDate);
            wrapperX.orderByDesc(PatientInHospRecordDO::getAdmitDate);
            return selectList(wrapperX);
        }
        return new ArrayList<>();
    }
}
