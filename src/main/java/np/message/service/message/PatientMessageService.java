/*
 * Declares a hook that sends in-hospital record messages for a time range.
 */
package np.message.service.message;

import java.util.Date;

public interface PatientMessageService {
    void sendPatientInHospRecordMessage(Date startTime, Date endTime);
}
