/*
 * On each configured cron tick, sends in-hospital record messages for patients over the whole
 * current day, provided the messageServer switch is on.
 */
package np.message.job;

import jakarta.annotation.Resource;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import np.framework.common.util.date.DateUtils;
import np.message.controller.admin.vo.req.PatientInHospRecordMessageReqVO;
import np.message.service.message.PatientMessageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 患者消息中心定时任务
 */
@Component
@EnableScheduling
@Order(value = 1)
public class PatientMessageTask implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(PatientMessageTask.class);

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Resource
    private PatientMessageService patientMessageService;

    /**
     * When false, the scheduled method logs its start line and returns without sending.
     */
    @Value("${switch.messageServer}")
    private boolean messageSwitch;

    @Override
    public void run(String... args) throws Exception {
    }

    /**
     * 发送当天的患者住院消息。
     */
    @Scheduled(cron = "${messageConfig.delay.scheduled.sendPatientMessageCron}")
    public void sendPatientMessageTask() {
        log.info("患者住院消息发送执行 {}", sdf.format(new Date()));
        if (!messageSwitch) {
            return;
        }
        PatientInHospRecordMessageReqVO vo = new PatientInHospRecordMessageReqVO();
        // Today's date in the server's default time zone, formatted as yyyy-MM-dd, is the base for
        // both bounds.
        String today = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // For a run at any hour of day D, the window is D 00:00:00 through D 23:59:59. The time of
        // the tick therefore never changes the requested range.
        vo.setStartTime(DateUtils.of(DateUtils.parseDate(today + " 00:00:00", "yyyy-MM-dd HH:mm:ss")));
        vo.setEndTime(DateUtils.of(DateUtils.parseDate(today + " 23:59:59", "yyyy-MM-dd HH:mm:ss")));
        // The request object only carries the two converted bounds; the service receives them as
        // separate arguments.
        patientMessageService.sendPatientInHospRecordMessage(vo.getStartTime(), vo.getEndTime());
    }

}
