/*
 * Starts the scheduler after Spring finishes refreshing and defines two jobs that only write log
 * lines. onApplicationEvent first hands the refreshed context to SpringUtil and then calls
 * LScheConfig.start, so that SpringUtil already holds a context when startup runs. The scheduler
 * then calls report with its planned fire time, and calls tick with no arguments.
 */
package com.tordevo.example;

import com.tordevo.plugin.schedule.annotation.LJob;
import com.tordevo.plugin.schedule.annotation.LSchedule;
import com.tordevo.plugin.schedule.start.LScheConfig;
import com.tordevo.sys.util.DateUtil;
import com.tordevo.sys.util.SpringUtil;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 示例定时任务：一个cron任务、一个周期任务，执行时写日志；
 * Spring上下文刷新完成后启动调度（单机模式）
 */
@LSchedule
public class DemoSchedule implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger logger = Logger.getLogger(DemoSchedule.class);

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// LWebStartListener在刷新之后才设置SpringUtil的上下文，调度启动要用到它，这里先设上
		SpringUtil.setApplicationContext(event.getApplicationContext());
		LScheConfig.start(false, false);
	}

	/** 每30秒一次，入参为计划触发时间 */
	@LJob(cron = "0/30 * * * * ?")
	public void report(Date fireTime) {
		// fireTime is the planned trigger time passed in by the scheduler, so with cron 0/30 it
		// reads second 00 or 30 even if the call itself starts a little later.
		logger.info("cron job: fire time " + DateUtil.getFormat(fireTime, "yyyy-MM-dd HH:mm:ss"));
	}

	/** 自2020-01-01 00:00:00起每1分钟一次 */
	@LJob(periodType = 2, periodCount = 1, baseTime = "2020-01-01 00:00:00")
	public void tick() {
		// tick takes no parameter, so it logs the current clock time instead of a planned time.
		logger.info("period job: ran at " + DateUtil.getFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}
}
