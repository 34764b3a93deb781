/*
 * Named job listener that the schedule manager registers with the scheduler and attaches to each
 * backup job by this name; its completion hook does nothing.
 */
package com.altara.backup.schedule;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.listeners.JobListenerSupport;

/** 
 * 调度作业监听器
 */
public class TaskJobListener extends JobListenerSupport {

	@Override
	public String getName() {
		return "joblistener_backup";
	}

	@Override
	public void jobWasExecuted(JobExecutionContext context,
			JobExecutionException jobException) {
	}
	
}
