/*
 * Drives delayed-message delivery on two configured cron schedules. One sends messages whose time
 * has come; the other rebuilds the cache of pending send times, and that rebuild also runs once at
 * startup. Both do nothing when the messageServer switch is off.
 */
package np.message.job;

import jakarta.annotation.Resource;

import java.text.SimpleDateFormat;
import java.util.Date;

import np.message.service.DelayMessageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 延时消息定时任务。项目启动时会刷新延时消息缓存。
 */
@Component
@EnableScheduling
@Order(value = 1)
public class DelayMessageTask implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(DelayMessageTask.class);

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Resource
    private DelayMessageService delayMessageService;

    /**
     * Shared gate for both scheduled methods and for the startup refresh.
     */
    @Value("${switch.messageServer}")
    private boolean messageSwitch;

    /**
     * 项目启动时刷新延时消息缓存
     */
    @Override
    public void run(String... args) throws Exception {
        // The exception is only logged, so a failed cache refresh does not abort application
        // startup.
        try {
            refreshDelayMessageKeyTask();
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * 定时发送延时消息，未到发送时间的消息跳过。
     */
    @Scheduled(cron = "${messageConfig.delay.scheduled.sendMessageCron}")
    public void sendDelayMessageTask() {
        // Logged before the switch check, so this line appears on every tick even when sending is
        // disabled.
        log.info("延时消息发送执行 {}", sdf.format(new Date()));
        if (!messageSwitch) {
            return;
        }
        delayMessageService.sendDelayMessage();
    }

    /**
     * 更新缓存
     */
    @Scheduled(cron = "${messageConfig.delay.scheduled.refreshRedisCacheCron}")
    public void refreshDelayMessageKeyTask() {
        if (!messageSwitch) {
            return;
        }
        delayMessageService.updateDelayMessageKeyCache();
    }

}
