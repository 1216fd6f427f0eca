/*
 * Runs one scheduled method for each Quartz fire. Quartz hands in the TaskInfo stored under "task"
 * in the job data map. The method's bean is fetched from Spring by class name and called by
 * reflection, optionally with the scheduled fire time. For tasks that carry an id, a JobDetailInfo
 * row is written before the call and then updated with its cost and outcome.
 */
package com.tordevo.plugin.schedule.service;

import com.tordevo.plugin.schedule.entity.HostInfo;
import com.tordevo.plugin.schedule.entity.JobDetailInfo;
import com.tordevo.plugin.schedule.entity.TaskInfo;
import com.tordevo.plugin.schedule.start.LScheConfig;
import com.tordevo.plugin.spring.comp.Insert;
import com.tordevo.plugin.spring.comp.Update;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.sys.util.DateUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz never runs two fires of the same job key at once, so one task's runs do not overlap on
 * this scheduler.
 */
@DisallowConcurrentExecution
public class LScheduleJobFactory implements Job {

	private static final Logger logger = Logger.getLogger(LScheduleJobFactory.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		TaskInfo task = (TaskInfo) context.getMergedJobDataMap().get("task");
		if (task == null) {
			return;
		}

		// LScheConfig.start sets the host info; a fire that comes before it returns without
		// running anything.
		HostInfo host = LScheConfig.getHostInfo();
		if (host == null) {
			return;
		}

		JobDetailInfo info = null;
		Date beginTime = new Date();
		// A history row is written only for tasks that carry an id. Status 1 marks a run in
		// progress, and a failed insert skips this fire entirely.
		if (StringUtil.isNotNull(task.getId())) {
			info = new JobDetailInfo();
			info.setCreateTime(DateUtil.getFormat(beginTime, "yyyy-MM-dd HH:mm:ss"));
			info.setExecuteCost(0L);
			info.setHostId(host.getId());
			info.setScheTime(DateUtil.getFormat(context.getScheduledFireTime(), "yyyy-MM-dd HH:mm:ss"));
			info.setStatus(1);
			info.setTaskId(task.getId());
			boolean executeFlag = Insert.values(info);
			if (!executeFlag) {
				return;
			}
		}

		Object execObj = SpringUtil.getBean(ReflectUtil.getClass(task.getClassName()));
		Object retValue = null;

		// paramType 1 means the method takes a Date and receives the scheduled fire time, not the
		// current time.
		if (1 == task.getParamType()) {
			retValue = ReflectUtil.invokeMethod(execObj, task.getMethodName(), context.getScheduledFireTime());
		} else {
			retValue = ReflectUtil.invokeMethod(execObj, task.getMethodName());
		}

		// Whole seconds, truncated: a 2,500 ms run records 2.
		long execCost = (new Date().getTime() - beginTime.getTime()) / 1000;
		boolean execSucc = false;

		// A null result counts as success; otherwise the result's text must read as true to
		// StringUtil.getBoolean.
		if (retValue == null) {
			execSucc = true;
		} else if (StringUtil.getBoolean(retValue.toString())) {
			execSucc = true;
		}

		logger.info(new StringBuilder("execute schedule job:name (").append(task.getClassName()).append(".").append(task.getMethodName()).append(");config (").append(task.getScheConfig()).append(");cost second (").append(execCost).append("s);result (").append(retValue).append(");").toString());

		if (info != null) {
			// The final status is 2 for success and 3 for failure, matched by the id of the row
			// inserted above.
			Update.from(JobDetailInfo.class).addSetCause("executeCost", execCost).addSetCause("status", execSucc ? 2 : 3).addWhereCause("id", SqlCompare.EQ, info.getId()).commit();
		}
	}

}
