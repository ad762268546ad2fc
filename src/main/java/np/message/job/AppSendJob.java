/*
 * Runs the APP send strategy on a cron schedule by registering a trigger task with Spring's
 * scheduler rather than using an annotation.
 */
package np.message.job;

import jakarta.annotation.Resource;

import np.message.service.strategy.AppSendStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

/**
 * Registers a trigger every ten seconds that runs the APP send strategy.
 */
@Component
public class AppSendJob implements SchedulingConfigurer {

    private static final Logger log = LoggerFactory.getLogger(AppSendJob.class);

    @Resource
    private AppSendStrategy appSendStrategy;

    private void execute() {
        appSendStrategy.execute();
    }


    // 实现 SchedulingConfigurer 接口 调整任务调度时间程序
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        // The seconds field 0/10 fires at seconds 0, 10, 20, 30, 40 and 50 of each minute. A new
        // CronTrigger computes each next run from the last execution context.
        String cronExpression = "0/10 * * * * ?";
        // 注册任务，按 cron 表达式计算下一次执行时间
        taskRegistrar.addTriggerTask(this::execute, context->new CronTrigger(cronExpression).nextExecution(context));
    }
}
