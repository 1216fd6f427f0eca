/*
 * Registers scheduled methods with a shared Quartz scheduler at startup. start records this host
 * and scans every Spring bean annotated LSchedule for LJob methods. loadJobs turns each eligible
 * method into a cron or period TaskInfo, which addCronJob or addPeriodJob schedules to run through
 * LScheduleJobFactory. In cluster mode, host and task rows are found or inserted in the database,
 * and their ids become job keys and run history. State is static: the host, the cluster flag and
 * name, and the scheduler, which initQuartzScheduler must create before any job is added or any
 * web-task method runs.
 */
package com.tordevo.plugin.schedule.start;

import com.tordevo.plugin.schedule.annotation.LJob;
import com.tordevo.plugin.schedule.annotation.LSchedule;
import com.tordevo.plugin.schedule.entity.HostInfo;
import com.tordevo.plugin.schedule.entity.HostOptLog;
import com.tordevo.plugin.schedule.entity.TaskInfo;
import com.tordevo.plugin.schedule.entity.WebTaskInfo;
import com.tordevo.plugin.schedule.service.LScheduleJobFactory;
import com.tordevo.plugin.spring.comp.Insert;
import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.comp.Update;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.sys.util.AnnotationUtil;
import com.tordevo.sys.util.DateUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.MapUtil;
import com.tordevo.sys.util.PropUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.StringUtil;
import com.tordevo.sys.util.TomcatUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class LScheConfig {

    private static final Logger logger = Logger.getLogger(LScheConfig.class);

    /**
     * When true, hosts and tasks are read from or inserted into the database and carry its ids.
     * When false, they are built in memory without setting an id, so LScheduleJobFactory writes no
     * run history for them.
     */
    private static boolean withCluster = false;
    /**
     * Filters task and web-task rows, and is the Quartz group of each job and trigger added here.
     * "DEFAULT" is also Quartz's default group, which is where the web-task methods look, since
     * their keys are built from the id alone.
     */
    private static String clusterName = "DEFAULT";
    private static String statusUrl = "status.json";
    private static boolean withWebCluster = false;
    private static String webClusterServiceMapping = "/service";
    /**
     * Set during start by initHostInfo and read by LScheduleJobFactory on every fire; while it is
     * null, fires return without running.
     */
    private static HostInfo hostInfo = null;

    public static HostInfo getHostInfo() {
        return hostInfo;
    }

    /**
     * 启动入口
     * @param withClus 是否启用集群
     * @param withWebClus 是否启用web集群任务
     */
    public static void start(boolean withClus, boolean withWebClus) {
        // initHostInfo runs before any job is scheduled, because cron triggers start at once and a
        // fire that finds no host info is skipped.
        withCluster = withClus;
        withWebCluster = withWebClus;
        initHostInfo();
        // Map keys are bean names; only the bean objects are used, and each one is scanned for
        // LJob methods.
        Map<String, Object> scheduleMap = SpringUtil.getApplicationContext().getBeansWithAnnotation(LSchedule.class);
        if (MapUtil.isNotNull(scheduleMap)) {
            Iterator<String> scheduleValueIt = scheduleMap.keySet().iterator();
            while (scheduleValueIt.hasNext()) {
                String scheduleValue = scheduleValueIt.next();
                loadSchedules(scheduleMap.get(scheduleValue));
            }
        }
        // The scheduler is created here as well, because startWebTask uses it even when no
        // annotated job has created it.
        if (withWebCluster) {
            initQuartzScheduler();
            loadWebTasks();
        }
    }

    private static void initHostInfo() {

        // Fallback used when the local host address cannot be resolved; the failure is only
        // logged.
        String ip = "127.0.0.1";
        Long port = StringUtil.getLong(TomcatUtil.getHttpPort());
        // The grandparent directory of the classpath root. For example, a root of
        // webapps/shop/WEB-INF/classes gives "shop".
        String projectName = new File(LScheConfig.class.getResource("/").getFile()).getParentFile().getParentFile().getName();

        try {
            InetAddress addr = InetAddress.getLocalHost();
            ip = addr.getHostAddress();
        } catch (UnknownHostException e) {
            logger.error(e);
        }

        // In cluster mode a host is identified by ip, port and project name together, so a restart
        // on the same address and port reuses its row and id.
        if (withCluster) {
            hostInfo = Select.from(HostInfo.class).addWhereCause("ip", SqlCompare.EQ, ip).addWhereCause("port", SqlCompare.EQ, port).addWhereCause("projectName", SqlCompare.EQ, projectName).map();
            boolean isFirstStart = false;
            if (hostInfo == null) {
                isFirstStart = true;
                hostInfo = new HostInfo();
                hostInfo.setIp(ip);
                hostInfo.setPort(port);
                hostInfo.setProjectName(projectName);
                hostInfo.setLastStartTime(DateUtil.getFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
                hostInfo.setStatus(1);
                hostInfo.setStatusUrl(statusUrl);
                hostInfo.setClusterName(clusterName);
                boolean flag = Insert.values(hostInfo);
                // After a failed insert, a second lookup with the same keys picks up a row that
                // exists despite the failure.
                if (!flag) {
                    hostInfo = Select.from(HostInfo.class).addWhereCause("ip", SqlCompare.EQ, ip).addWhereCause("port", SqlCompare.EQ, port).addWhereCause("projectName", SqlCompare.EQ, projectName).map();
                }
            } else {
                // For a known host, only the start time and cluster name are refreshed, both in
                // memory and in the row; status and status URL keep their stored values.
                hostInfo.setLastStartTime(DateUtil.getFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
                hostInfo.setClusterName(clusterName);
                Update.from(HostInfo.class).addSetCause("lastStartTime", hostInfo.getLastStartTime()).addSetCause("clusterName", clusterName).addWhereCause("id", SqlCompare.EQ, hostInfo.getId()).commit();
            }
            // Each cluster start is logged against the host id, with firstStart true when no row
            // was found at first lookup.
            HostOptLog log = new HostOptLog();
            log.setHostId(hostInfo.getId());
            log.setOptTime(hostInfo.getLastStartTime());
            log.setOptType("start");
            JSONObject optDescJson = new JSONObject();
            optDescJson.put("firstStart", isFirstStart);
            log.setOptDesc(optDescJson.toString());
            Insert.values(log);
        } else {
            // Without a cluster, the host lives in memory with no id set; LScheduleJobFactory
            // checks only that it is non-null.
            hostInfo = new HostInfo();
            hostInfo.setIp(ip);
            hostInfo.setPort(port);
            hostInfo.setProjectName(projectName);
            hostInfo.setLastStartTime(DateUtil.getFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
            hostInfo.setStatus(1);
            hostInfo.setStatusUrl(statusUrl);
            hostInfo.setClusterName(clusterName);
        }
    }

    private static void loadSchedules(Object scheClzObj) {

        // Methods are fetched with the PUBLIC modifier filter. Each one carrying LJob is passed
        // with the bean's runtime class name, which LScheduleJobFactory later resolves back to a
        // Spring bean.
        List<Method> methods = ReflectUtil.getMethods(scheClzObj.getClass(), Modifier.PUBLIC);
        if (ListUtil.isNotNull(methods)) {
            Method method = null;
            for (int i = 0; i < methods.size(); i++) {
                method = methods.get(i);
                if (AnnotationUtil.hasAnnotation(method, LJob.class)) {
                    loadJobs(scheClzObj.getClass().getName(), method);
                }
            }
        }
    }

    private static void loadJobs(String scheClzName, Method method) {

        if (!AnnotationUtil.hasAnnotation(method, LJob.class)) {
            return;
        }

        // A method may take zero parameters or one. paramType 1 is set when the single parameter's
        // type is Date or a subclass, and it tells the job to pass the scheduled fire time.
        boolean paramFireDateFlag = false;
        int paramCount = method.getParameterTypes().length;
        if (1 < paramCount) {
            logger.error("暂不支持方法中有两个及以上的入参");
            return;
        } else if (1 == paramCount) {
            if (Date.class.isAssignableFrom(method.getParameterTypes()[0])) {
                paramFireDateFlag = true;
            }
        }

        LJob ljob = AnnotationUtil.getAnnotation(method, LJob.class);

        // When both switchFile and switchKey are given, the job is registered only if that
        // property reads as true. When either is empty, the switch is ignored.
        if (StringUtil.isNotNull(ljob.switchFile()) && StringUtil.isNotNull(ljob.switchKey())) {
            String tmpSwitch = PropUtil.getString(ljob.switchFile(), ljob.switchKey());
            if (!StringUtil.getBoolean(tmpSwitch)) {
                return;
            }
        }

        // A non-empty cron wins: the period fields are consulted only when cron is empty.
        String cron = ljob.cron();
        if (StringUtil.isNotNull(cron)) {
            TaskInfo task = null;
            if (withCluster) {
                // A task row is keyed by cluster name, class and method. An existing row is used
                // as stored, so its scheConfig overrides the annotation's cron.
                task = Select.from(TaskInfo.class).addWhereCause("clusterName", SqlCompare.EQ, clusterName).addWhereCause("className", SqlCompare.EQ, scheClzName).addWhereCause("methodName", SqlCompare.EQ, method.getName()).map();
                if (task == null) {
                    task = new TaskInfo();
                    task.setClassName(scheClzName);
                    task.setClusterName(clusterName);
                    task.setMethodName(method.getName());
                    task.setScheType(1);
                    task.setScheConfig(cron);
                    task.setParamType(paramFireDateFlag ? 1 : 0);
                    boolean flag = Insert.values(task);
                    if (!flag) {
                        // A second lookup follows a failed insert; if it also finds nothing, the
                        // method is not scheduled.
                        task = Select.from(TaskInfo.class).addWhereCause("clusterName", SqlCompare.EQ, clusterName).addWhereCause("className", SqlCompare.EQ, scheClzName).addWhereCause("methodName", SqlCompare.EQ, method.getName()).map();
                    }
                }
                if (task == null) {
                    return;
                }
                // paramType always follows the current method signature, even for a stored row.
                task.setParamType(paramFireDateFlag ? 1 : 0);
            } else {
                // Local tasks get no id, so addCronJob gives them a random UUID key and the job
                // factory records no history for them.
                task = new TaskInfo();
                task.setClassName(scheClzName);
                task.setClusterName(clusterName);
                task.setMethodName(method.getName());
                task.setScheType(1);
                task.setScheConfig(cron);
                task.setParamType(paramFireDateFlag ? 1 : 0);
            }

            // Creates the scheduler on first use; later calls reuse it.
            initQuartzScheduler();
            addCronJob(task);
        } else if (!StringUtil.isNotNull(ljob.baseTime()) || 0 == ljob.periodType() || 0 == ljob.periodCount()) {
        } else {
            TaskInfo task = null;
            if (withCluster) {
                task = Select.from(TaskInfo.class).addWhereCause("clusterName", SqlCompare.EQ, clusterName).addWhereCause("className", SqlCompare.EQ, scheClzName).addWhereCause("methodName", SqlCompare.EQ, method.getName()).map();
                if (task == null) {
                    task = new TaskInfo();
                    task.setClassName(scheClzName);
                    task.setClusterName(clusterName);
                    task.setMethodName(method.getName());
                    task.setScheType(2);
                    // Period config is stored as JSON with baseTime, periodType and periodCount,
                    // the same fields addPeriodJob parses back.
                    JSONObject scheConfig = new JSONObject();
                    scheConfig.put("baseTime", ljob.baseTime());
                    scheConfig.put("periodType", ljob.periodType());
                    scheConfig.put("periodCount", ljob.periodCount());
                    task.setScheConfig(scheConfig.toString());
                    task.setParamType(paramFireDateFlag ? 1 : 0);
                    boolean flag = Insert.values(task);
                    if (!flag) {
                        task = Select.from(TaskInfo.class).addWhereCause("clusterName", SqlCompare.EQ, clusterName).addWhereCause("className", SqlCompare.EQ, scheClzName).addWhereCause("methodName", SqlCompare.EQ, method.getName()).map();
                    }

                }
                if (task == null) {
                    return;
                }
                task.setParamType(paramFireDateFlag ? 1 : 0);
            } else {
                task = new TaskInfo();
                task.setClassName(scheClzName);
                task.setClusterName(clusterName);
                task.setMethodName(method.getName());
                task.setScheType(2);
                JSONObject scheConfig = new JSONObject();
                scheConfig.put("baseTime", ljob.baseTime());
                scheConfig.put("periodType", ljob.periodType());
                scheConfig.put("periodCount", ljob.periodCount());
                task.setScheConfig(scheConfig.toString());
                task.setParamType(paramFireDateFlag ? 1 : 0);
            }
            initQuartzScheduler();
            addPeriodJob(task);
        }
    }

    private static void loadWebTasks() {
        // Loads this cluster's web tasks that have status 1 and passes each one to startWebTask.
        List<WebTaskInfo> taskList = Select.from(WebTaskInfo.class).addWhereCause("clusterName", SqlCompare.EQ, clusterName).addWhereCause("status", SqlCompare.EQ, 1).list();
        if (ListUtil.isNotNull(taskList)) {
            for (int i = 0; i < taskList.size(); i++) {
                startWebTask(taskList.get(i));
            }
        }
    }

    /**
     * Shared by all jobs and web-task methods; it stays null until initQuartzScheduler succeeds in
     * creating it.
     */
    private static Scheduler quartzScheduler = null;

    private static void initQuartzScheduler() {
        // Created lazily. A failure is logged, and when getDefaultScheduler itself fails the field
        // stays null, so the next call tries again.
        if (quartzScheduler == null) {
            try {
                quartzScheduler = StdSchedulerFactory.getDefaultScheduler();
                quartzScheduler.start();
            } catch (SchedulerException e) {
                logger.error(e);
                e.printStackTrace();
            }
        }
    }

    private static void addCronJob(TaskInfo task) {

        // The database id becomes the job key when present, so a cluster task keeps the same key
        // on every host. A local task gets a fresh UUID at each start.
        String taskId = task.getId() == null ? UUID.randomUUID().toString() : task.getId();

        // Job and trigger share the key (taskId, clusterName). The TaskInfo travels in the job
        // data map under "task", the key LScheduleJobFactory reads.
        JobDetail jobDetail = JobBuilder.newJob(LScheduleJobFactory.class).withIdentity(taskId, task.getClusterName()).build();
        jobDetail.getJobDataMap().put("task", task);
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(taskId, task.getClusterName()).startNow().withSchedule(CronScheduleBuilder.cronSchedule(task.getScheConfig())).build();
        try {
            // A job already registered under the same key makes scheduleJob throw; the error is
            // logged and the task is not added again.
            quartzScheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    private static void addPeriodJob(TaskInfo task) {

        String taskId = task.getId() == null ? UUID.randomUUID().toString() : task.getId();

        JobDetail jobDetail = JobBuilder.newJob(LScheduleJobFactory.class).withIdentity(taskId, task.getClusterName()).build();
        jobDetail.getJobDataMap().put("task", task);

        // The period config is parsed from the JSON written by loadJobs.
        JSONObject scheConfig = JSONObject.fromObject(task.getScheConfig());
        int periodType = StringUtil.getInteger(scheConfig.getString("periodType"));
        int periodCount = StringUtil.getInteger(scheConfig.getString("periodCount"));
        Date baseTime = DateUtil.getDate(scheConfig.getString("baseTime"));
        Date now = new Date();
        Date nextFireDate = null;
        Trigger trigger = null;

        // periodType selects the unit: 1 seconds, 2 minutes, 3 hours, 4 days, 5 months, 6 years.
        // periodCount is the number of units between fires, counted from baseTime.
        if (1 == periodType) {
            // The first fire is the first multiple of periodCount after baseTime that lies past
            // now. Example: base 10:00:00, now 10:00:25 and count 10 give 26 seconds, rounded up
            // to 30, so the first fire is 10:00:30. The +1 moves a now that sits exactly on a
            // boundary, such as 10:00:20, to the next boundary.
            long intervalSecond = (now.getTime() - baseTime.getTime()) / 1000 + 1;
            // When now is at least one full unit before baseTime, baseTime itself is the first
            // fire.
            if (0 >= intervalSecond) {
                nextFireDate = baseTime;
            } else {
                // Ceiling division times periodCount: 26 / 10 is 2 with a remainder, so 3 periods,
                // or 30 units.
                Long addSecond = (intervalSecond / periodCount + (intervalSecond % periodCount == 0 ? 0 : 1)) * periodCount;
                nextFireDate = DateUtil.getNextSecond(baseTime, addSecond.intValue());
            }
            // The calendar-interval schedule repeats every periodCount units from the start time,
            // stepping in calendar units.
            trigger = TriggerBuilder.newTrigger().withIdentity(taskId, task.getClusterName()).startAt(nextFireDate).withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInSeconds(periodCount)).build();
        } else if (2 == periodType) {
            long intervalMinute = (now.getTime() - baseTime.getTime()) / (1000 * 60) + 1;
            if (0 >= intervalMinute) {
                nextFireDate = baseTime;
            } else {
                Long addMinute = (intervalMinute / periodCount + (intervalMinute % periodCount == 0 ? 0 : 1)) * periodCount;
                nextFireDate = DateUtil.getNextMinute(baseTime, addMinute.intValue());
            }
            trigger = TriggerBuilder.newTrigger().withIdentity(taskId, task.getClusterName()).startAt(nextFireDate).withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInMinutes(periodCount)).build();
        } else if (3 == periodType) {
            long intervalHour = (now.getTime() - baseTime.getTime()) / (1000 * 60 * 60) + 1;
            if (0 >= intervalHour) {
                nextFireDate = baseTime;
            } else {
                Long addHour = (intervalHour / periodCount + (intervalHour % periodCount == 0 ? 0 : 1)) * periodCount;
                nextFireDate = DateUtil.getNextHour(baseTime, addHour.intValue());
            }
            trigger = TriggerBuilder.newTrigger().withIdentity(taskId, task.getClusterName()).startAt(nextFireDate).withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInHours(periodCount)).build();
        } else if (4 == periodType) {
            // The offset counts days as fixed spans of 86,400,000 ms, while the repeat itself
            // follows calendar days.
            long intervalDay = (now.getTime() - baseTime.getTime()) / (1000 * 60 * 60 * 24) + 1;
            if (0 >= intervalDay) {
                nextFireDate = baseTime;
            } else {
                Long addDay = (intervalDay / periodCount + (intervalDay % periodCount == 0 ? 0 : 1)) * periodCount;
                nextFireDate = DateUtil.getNextDay(baseTime, addDay.intValue());
            }
            trigger = TriggerBuilder.newTrigger().withIdentity(taskId, task.getClusterName()).startAt(nextFireDate).withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInDays(periodCount)).build();
        } else if (5 == periodType) {
            // Months and years use DateUtil's interval count instead of a millisecond division.
            // baseTime is used only when that count is negative, and a result that is not after
            // now is pushed one more period forward.
            long intervalMonth = DateUtil.getIntervalMonth(baseTime, now);
            if (0 > intervalMonth) {
                nextFireDate = baseTime;
            } else {
                Long addMonth = (intervalMonth / periodCount + (intervalMonth % periodCount == 0 ? 0 : 1)) * periodCount;
                nextFireDate = DateUtil.getNextMonth(baseTime, addMonth.intValue());
                if (!nextFireDate.after(now)) {
                    // Example: count 3 with an interval of 3 gives base plus 3 months; if that is
                    // not after now, base plus 6 months is used instead.
                    nextFireDate = DateUtil.getNextMonth(baseTime, addMonth.intValue() + periodCount);
                }
            }
            trigger = TriggerBuilder.newTrigger().withIdentity(taskId, task.getClusterName()).startAt(nextFireDate).withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInMonths(periodCount)).build();
        } else if (6 == periodType) {
            long intervalYear = DateUtil.getIntervalYear(baseTime, now);
            if (0 > intervalYear) {
                nextFireDate = baseTime;
            } else {
                Long addYear = (intervalYear / periodCount + (intervalYear % periodCount == 0 ? 0 : 1)) * periodCount;
                nextFireDate = DateUtil.getNextYear(baseTime, addYear.intValue());
                if (!nextFireDate.after(now)) {
                    nextFireDate = DateUtil.getNextYear(baseTime, addYear.intValue() + periodCount);
                }
            }
            trigger = TriggerBuilder.newTrigger().withIdentity(taskId, task.getClusterName()).startAt(nextFireDate).withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInYears(periodCount)).build();
        } else {
            // Any other periodType is logged and the method stays unscheduled.
            logger.info(new StringBuilder("暂未定制periodTpye=").append(periodType).append("类型的任务").toString());
            return;
        }
        try {
            quartzScheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    public static boolean startWebTask(WebTaskInfo task) {

        // Any current trigger and job for this task are cleared first; a scheduler error at that
        // step returns false.
        boolean stopTaskFlag = stopWebTask(task);
        if (!stopTaskFlag) {
            return false;
        }

        try {
            // Keys built from the id alone use Quartz's default group "DEFAULT", so they match
            // jobs added here only while clusterName keeps that value. An error while checking
            // them returns false; otherwise the result is true.
            TriggerKey triggerKey = new TriggerKey(task.getId());
            JobKey jobKey = new JobKey(task.getId());
            if (quartzScheduler.checkExists(triggerKey)) {
                quartzScheduler.pauseTrigger(triggerKey);
                quartzScheduler.unscheduleJob(triggerKey);
            }
            if (quartzScheduler.checkExists(jobKey)) {
                quartzScheduler.deleteJob(jobKey);
            }
        } catch (SchedulerException e) {
            logger.error(e);
            e.printStackTrace();
            return false;
        }
        Object o = null;

        return true;
    }

    /**
     * Pauses and unschedules the task's trigger, then deletes its job, skipping any key that is
     * absent. true means both steps finished without a SchedulerException. quartzScheduler must
     * already exist.
     */
    public static boolean stopWebTask(WebTaskInfo task) {

        try {
            TriggerKey triggerKey = new TriggerKey(task.getId());
            JobKey jobKey = new JobKey(task.getId());

            if (quartzScheduler.checkExists(triggerKey)) {
                quartzScheduler.pauseTrigger(triggerKey);
                quartzScheduler.unscheduleJob(triggerKey);
            }

            if (quartzScheduler.checkExists(jobKey)) {
                quartzScheduler.deleteJob(jobKey);
            }
            return true;
        } catch (SchedulerException e) {
            logger.error(e);
            e.printStackTrace();
            return false;
        }
    }

    public static Map<String, Object> getWebTaskInfo(WebTaskInfo task) {
        Map<String, Object> taskMap = new HashMap<>();
        try {
            TriggerKey triggerKey = new TriggerKey(task.getId());
            JobKey jobKey = new JobKey(task.getId());

            if (quartzScheduler.checkExists(triggerKey)) {
                Map<String, Object> triggerMap = new HashMap<>();
                Trigger trigger = quartzScheduler.getTrigger(triggerKey);
                triggerMap.put("id",task.getId());

                // 待完善
            }
        } catch (SchedulerException e) {
            logger.error(e);
            e.printStackTrace();
        }
        return null;
    }

    public static void notifyCluster(int optType, WebTaskInfo task) {

    }
}
