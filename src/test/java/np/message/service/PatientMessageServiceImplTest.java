/*
 * Tests the pushing of admission and diagnosis messages over WebSocket to patients readmitted to
 * the ward of an earlier stay. Stays are inserted straight into patient_in_hosp_record: the
 * current one with pat_status_code "1" and no discharge, earlier ones discharged with code "2" or
 * "3". A test endpoint runs a pass for a given admission date, and a socket per patient id
 * collects what is pushed. Expected: a patient back in the same ward gets an admit message and
 * then a diag message, reruns send nothing new until the diagnosis changes, and a push that failed
 * is made again on a later run.
 */
package np.message.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import np.framework.common.pojo.CommonResult;
import np.message.IntegrationTest;
import np.message.job.PatientMessageTask;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PatientMessageServiceImplTest extends IntegrationTest {

    @Autowired
    private PatientMessageTask patientMessageTask;

    /**
     * Fixed admission day passed to the endpoint; the task test uses the current time instead.
     */
    private final LocalDateTime admitted = LocalDateTime.of(2025, 3, 5, 9, 0);

    @Test
    void pushesAdmitAndDiagnosisToPatientsBackInTheSameWard() throws InterruptedException {
        String back = IdUtil.fastSimpleUUID(), first = IdUtil.fastSimpleUUID(), otherWard = IdUtil.fastSimpleUUID();
        String noWard = IdUtil.fastSimpleUUID();
        // noWard's earlier stay has no ward code, so it can match no ward; it opens no socket.
        record(noWard, "W1", admitted, null, "flu", "1");
        record(noWard, null, admitted.minusDays(30), admitted.minusDays(20), null, "2");
        record(back, "W1", admitted, null, "flu", "1");
        record(back, "W1", admitted.minusDays(30), admitted.minusDays(20), null, "2");
        // first has only a current stay and no earlier one.
        record(first, "W1", admitted, null, "flu", "1");
        record(otherWard, "W1", admitted, null, "flu", "1");
        // otherWard's earlier stay was in W2, not the W1 of its current stay.
        record(otherWard, "W2", admitted.minusDays(30), admitted.minusDays(20), null, "3");
        BlockingQueue<String> toBack = socket(back), toFirst = socket(first), toOtherWard = socket(otherWard);

        // The endpoint returns its result string; back receives the admit message carrying the
        // diagnosis, then the diag message.
        assertThat(run(admitted)).isEqualTo("发送");
        assertThat(toBack.poll(5, TimeUnit.SECONDS)).contains("\"type\":\"admit\"", "flu");
        assertThat(toBack.poll(5, TimeUnit.SECONDS)).contains("\"type\":\"diag\"");

        // A rerun with nothing changed should push nothing; the check at the end proves this,
        // since only the pneumonia diag follows.
        run(admitted);
        // Only the current stay (status "1") gets the new diagnosis.
        jdbc.update("UPDATE patient_in_hosp_record SET admit_diag_name = 'pneumonia' WHERE patient_id = ? AND pat_status_code = '1'", back);
        run(admitted);
        assertThat(toBack.poll(5, TimeUnit.SECONDS)).contains("\"type\":\"diag\"", "pneumonia");
        assertThat(toBack.poll(1, TimeUnit.SECONDS)).isNull();
        assertThat(toFirst.poll(1, TimeUnit.SECONDS)).isNull();
        assertThat(toOtherWard.poll(1, TimeUnit.SECONDS)).isNull();
    }

    @Test
    void taskPushesTheAdmissionsOfToday() throws InterruptedException {
        String patient = IdUtil.fastSimpleUUID();
        record(patient, "W1", LocalDateTime.now(), null, null, "1");
        record(patient, "W1", LocalDateTime.now().minusDays(30), LocalDateTime.now().minusDays(20), null, "2");
        BlockingQueue<String> received = socket(patient);

        patientMessageTask.sendPatientMessageTask();

        assertThat(received.poll(5, TimeUnit.SECONDS)).contains("\"type\":\"admit\"");
    }

    @Test
    void pushesAgainAfterAFailedPush() throws InterruptedException {
        LocalDateTime day = admitted.plusDays(1);
        String patient = IdUtil.fastSimpleUUID();
        record(patient, "W1", day, null, null, "1");
        record(patient, "W1", day.minusDays(30), day.minusDays(20), null, "2");

        // The first run happens before the patient has a socket, so its push fails; the admit
        // arriving after the second run shows the failure was not recorded as sent.
        run(day);
        BlockingQueue<String> received = socket(patient);
        run(day);

        assertThat(received.poll(5, TimeUnit.SECONDS)).contains("\"type\":\"admit\"");
    }

    private Object run(LocalDateTime day) {
        // The admission day is sent formatted with SECONDS, and only the data field of the
        // CommonResult is returned.
        return rest.postForObject("/message/sendPatientInHospRecordMessageTest",
                Map.of("admitDate", day.format(SECONDS)), CommonResult.class).getData();
    }

    /**
     * Each record is inserted with status "1"; ward, dates, diagnosis and pat_status_code vary per
     * case.
     */
    private void record(String patientId, String ward, LocalDateTime admit, LocalDateTime discharge, String diagnosis, String patStatus) {
        jdbc.update("INSERT INTO patient_in_hosp_record (patient_id, ward_code, admit_date, discharge_date, admit_diag_name,"
                + " pat_status_code, status) VALUES (?, ?, ?, ?, ?, ?, '1')", patientId, ward, admit, discharge, diagnosis, patStatus);
    }

    private BlockingQueue<String> socket(String account) throws InterruptedException {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        connect(account, received);
        // The greeting is consumed here so each caller's queue holds only pushes.
        assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("连接成功");
        return received;
    }
}
