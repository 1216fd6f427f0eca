/*
 * Checks that LScheConfig turns @LSchedule beans into Quartz jobs: cron and period jobs,
 * switch-file gating, monthly and yearly first fire times, and cluster records in the lsche
 * tables. start() puts the job class in a child context over TestDb's shared one and makes it
 * current before LScheConfig.start. After every test, stopScheduler shuts the scheduler down
 * through reflection and restores the shared context. Job methods write into static collections
 * that each test clears before it checks them.
 */
package com.tordevo.plugin.schedule.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordevo.TestDb;
import com.tordevo.plugin.schedule.annotation.LJob;
import com.tordevo.plugin.schedule.annotation.LSchedule;
import com.tordevo.plugin.schedule.entity.TaskInfo;
import com.tordevo.plugin.schedule.service.LScheduleJobFactory;
import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.sys.util.DateUtil;
import com.tordevo.sys.util.SpringUtil;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class LScheConfigTest {

	/**
	 * Synchronized lists, because Quartz worker threads append while the test thread reads.
	 */
	static final List<Date> cronFires = Collections.synchronizedList(new ArrayList<Date>());
	static final List<Date> periodFires = Collections.synchronizedList(new ArrayList<Date>());
	/**
	 * No test resets these counters; the assertions only need offRuns to stay 0 and onRuns to
	 * reach 1.
	 */
	static final AtomicInteger onRuns = new AtomicInteger();
	static final AtomicInteger offRuns = new AtomicInteger();

	@LSchedule
	public static class Jobs {

		/**
		 * Six-field Quartz cron with a seconds field, so the job fires every second.
		 */
		@LJob(cron = "* * * * * ?")
		public void cron(Date fireTime) {
			cronFires.add(fireTime);
		}

		/**
		 * periodType 1 with periodCount 2 is checked below as a 2-second period aligned to
		 * baseTime.
		 */
		@LJob(periodType = 1, periodCount = 2, baseTime = "2020-01-01 00:00:00")
		public void period(Date fireTime) {
			periodFires.add(fireTime);
		}

		/**
		 * Both switch jobs read the same properties file; only the job whose key is enabled may
		 * run.
		 */
		@LJob(cron = "* * * * * ?", switchFile = "/lsche-switch.properties", switchKey = "on")
		public void on() {
			onRuns.incrementAndGet();
		}

		@LJob(cron = "* * * * * ?", switchFile = "/lsche-switch.properties", switchKey = "off")
		public void off() {
			offRuns.incrementAndGet();
		}
	}

	@LSchedule
	public static class CalendarJobs {

		/**
		 * periodType 5 is expected to step in months and 6 in years, matching the Calendar.MONTH
		 * and Calendar.YEAR fields used for the expected times. For example, every other month
		 * from 2020-01-05 10:00 gives 03-05, 05-05 and so on.
		 */
		@LJob(periodType = 5, periodCount = 2, baseTime = "2020-01-05 10:00:00")
		public void everyOtherMonth() {
		}

		@LJob(periodType = 5, periodCount = 1, baseTime = "2020-01-01 00:00:00")
		public void monthly() {
		}

		@LJob(periodType = 6, periodCount = 2, baseTime = "2019-03-01 00:00:00")
		public void everyOtherYear() {
		}
	}

	private static void start(boolean withCluster) {
		start(withCluster, Jobs.class);
	}

	/**
	 * The child context reaches TestDb's data source through its parent, and it is made current
	 * before the scheduler starts.
	 */
	private static void start(boolean withCluster, Class<?> jobs) {
		GenericApplicationContext ctx = new GenericApplicationContext(TestDb.context());
		ctx.registerBean(jobs);
		ctx.refresh();
		SpringUtil.setApplicationContext(ctx);
		LScheConfig.start(withCluster, false);
	}

	/**
	 * Polls every 100 ms, up to 60 times (about 6 s), then asserts, so a timeout fails the test.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	@After
	public void stopScheduler() throws Exception {
		// The scheduler sits in a private static field. Nulling it lets the next start build a new
		// one, and a second call after a manual stop only restores the context.
		Field f = LScheConfig.class.getDeclaredField("quartzScheduler");
		f.setAccessible(true);
		if (f.get(null) != null) {
			((Scheduler) f.get(null)).shutdown(true);
			f.set(null, null);
		}
		TestDb.context();
	}

	@Test
	public void cronAndPeriodJobsFireWithFireTimeUnlessSwitchedOff() throws Exception {
		cronFires.clear();
		periodFires.clear();
		start(false);
		await(() -> cronFires.size() >= 2 && periodFires.size() >= 1 && onRuns.get() >= 1);
		// Stops the scheduler before asserting, so that later fires cannot change the lists during
		// the checks.
		stopScheduler();
		assertEquals(0, offRuns.get());
		// 入参为计划触发时间：cron每秒一次，period按baseTime起每2秒对齐
		assertEquals(1000, cronFires.get(1).getTime() - cronFires.get(0).getTime());
		assertEquals(0, (periodFires.get(0).getTime() - DateUtil.getDate("2020-01-01 00:00:00").getTime()) % 2000);
	}

	/**
	 * Adds k = 0, count, 2·count, and so on to base itself rather than to the last result, so
	 * month-end clamping never builds up. For base 2019-03-01, YEAR and count 2, it tries 2019,
	 * 2021, 2023 and so on, and returns the first date after now.
	 */
	private static Date firstAfterNow(String base, int field, int count) {
		Calendar c = Calendar.getInstance();
		for (int k = 0;; k += count) {
			c.setTime(DateUtil.getDate(base));
			c.add(field, k);
			if (c.getTime().after(new Date())) {
				return c.getTime();
			}
		}
	}

	@Test
	public void monthlyAndYearlyJobsFirstFireAtFirstPeriodAfterNow() throws Exception {
		start(false, CalendarJobs.class);
		// Collects every trigger's next fire time into a set, so the order of the triggers does
		// not matter.
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		Set<Date> fires = new HashSet<Date>();
		for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.anyTriggerGroup())) {
			fires.add(scheduler.getTrigger(key).getNextFireTime());
		}
		assertEquals(new HashSet<Date>(Arrays.asList(firstAfterNow("2020-01-05 10:00:00", Calendar.MONTH, 2),
				firstAfterNow("2020-01-01 00:00:00", Calendar.MONTH, 1), firstAfterNow("2019-03-01 00:00:00", Calendar.YEAR, 2))), fires);
	}

	@Test
	public void clusterRecordsHostTaskAndEachFiringOnceAndSecondStartReusesRows() throws Exception {
		JdbcTemplate jdbc = TestDb.jdbc();
		String cls = Jobs.class.getName();
		// Removes rows left by earlier runs for this job class and port 18080, deleting the
		// referencing rows before the rows they point to.
		jdbc.update("delete from lsche.job_detail_info where task_id in (select id from lsche.task_info where class_name=?)", cls);
		jdbc.update("delete from lsche.task_info where class_name=?", cls);
		jdbc.update("delete from lsche.host_opt_log where host_id in (select id from lsche.host_info where port=18080)");
		jdbc.update("delete from lsche.host_info where port=18080");
		cronFires.clear();
		periodFires.clear();

		// Tomcat的HTTP连接器（JMX），TomcatUtil从中取端口
		ObjectName connector = new ObjectName("Catalina:type=Connector,port=18080");
		// Registers a proxy DynamicMBean under a Tomcat connector name. getAttribute answers 18080
		// for localPort, HTTP/1.1 for protocol and "http" for anything else; every other call gets
		// an empty MBeanInfo.
		ManagementFactory.getPlatformMBeanServer().registerMBean(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DynamicMBean.class },
				(p, m, a) -> "getAttribute".equals(m.getName()) ? ("localPort".equals(a[0]) ? 18080 : "protocol".equals(a[0]) ? "HTTP/1.1" : "http")
						: new MBeanInfo(Object.class.getName(), null, null, null, null, null)), connector);
		try {
			start(true);
			TaskInfo task = Select.from(TaskInfo.class).addWhereCause("className", SqlCompare.EQ, cls).addWhereCause("methodName", SqlCompare.EQ, "cron").map();

			// 第二个节点执行同一任务：每次触发只执行一次
			Properties props = new Properties();
			props.setProperty("org.quartz.scheduler.instanceName", "otherNode");
			props.setProperty("org.quartz.threadPool.threadCount", "1");
			// A second scheduler with its own instance name and one thread runs the stored cron
			// task every second, as another node would.
			Scheduler other = new StdSchedulerFactory(props).getScheduler();
			JobDetail job = JobBuilder.newJob(LScheduleJobFactory.class).build();
			job.getJobDataMap().put("task", task);
			other.scheduleJob(job, TriggerBuilder.newTrigger().withSchedule(CronScheduleBuilder.cronSchedule("* * * * * ?")).build());
			other.start();
			await(() -> cronFires.size() >= 2 && periodFires.size() >= 1);
			other.shutdown(true);
			stopScheduler();

			// No duplicate fire times across both schedulers, and one status-2 row per firing,
			// means each firing ran once.
			assertEquals(cronFires.size(), new HashSet<Date>(cronFires).size());
			assertEquals(cronFires.size(), (int) jdbc.queryForObject("select count(*) from lsche.job_detail_info where task_id=? and status=2", Integer.class, task.getId()));
			String hostId = LScheConfig.getHostInfo().getId();
			assertEquals(hostId, jdbc.queryForObject("select id from lsche.host_info where port=18080", String.class));
			assertEquals(3, (int) jdbc.queryForObject("select count(*) from lsche.task_info where class_name=?", Integer.class, cls));

			// The restart must reuse the host and task rows, still schedule the task under its id,
			// and log firstStart false after the first start's true.
			start(true);
			assertEquals(hostId, LScheConfig.getHostInfo().getId());
			assertEquals(1, (int) jdbc.queryForObject("select count(*) from lsche.host_info where port=18080", Integer.class));
			assertEquals(3, (int) jdbc.queryForObject("select count(*) from lsche.task_info where class_name=?", Integer.class, cls));
			assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(new JobKey(task.getId(), "DEFAULT")));
			assertEquals(Arrays.asList("{\"firstStart\":true}", "{\"firstStart\":false}"),
					jdbc.queryForList("select opt_desc from lsche.host_opt_log where host_id=? order by opt_time", String.class, hostId));
		} finally {
			// Unregistered in finally, so a failing test does not leave the MBean name taken for
			// the next run.
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(connector);
		}
	}
}
