/*
 * Singleton that owns one Quartz scheduler and maps stored backup jobs onto it. The constructor
 * creates and starts the scheduler with the two listeners. startTasks then schedules every job
 * whose saved state is run, and startTask and stopTask add or remove one job and update its saved
 * state. stopAllRunningTasks interrupts and removes every job, then shuts the scheduler down. Jobs
 * share one group and are keyed by job name, while triggers are keyed by job id; createTrigger
 * builds each schedule as a cron expression from the job's period type and arguments.
 */
package com.altara.backup.schedule;

import com.altara.backup.db.DB;
import com.altara.backup.entity.BackupJob;
import com.altara.backup.entity.BackupJob.JobState;
import com.altara.backup.service.LogManager;

import java.text.ParseException;
import java.util.List;

import org.nutz.json.Json;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class TaskScheduleManager {
	private static TaskScheduleManager instance = new TaskScheduleManager();
	
	private Scheduler scheduler=null;
	/**
	 * Single group shared by all backup jobs and their triggers.
	 */
	private static final String job_group = "backcup";

	private TaskJobListener jobListener=new TaskJobListener();
	private TaskTriggerListener triggerListener = new TaskTriggerListener();
	
	private TaskScheduleManager(){
		SchedulerFactory sf = new StdSchedulerFactory();
		// If getScheduler fails, the error is only printed and scheduler stays null.
		try {
			this.scheduler = sf.getScheduler();
			scheduler.addJobListener(jobListener);
			scheduler.addTriggerListener(triggerListener);
			scheduler.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static TaskScheduleManager instance(){
		return instance;
	}
	
	/**
	 * 停止所有调度中的任务.
	 */
	public void stopAllRunningTasks(){
		try {
			if(!scheduler.isShutdown()){
				String[] groups=scheduler.getJobGroupNames();
				for(int i=0;i<groups.length;i++){
					String[] jobs = scheduler.getJobNames(groups[i]);
					for(int j=0;j<jobs.length;j++){
						scheduler.interrupt(jobs[j], groups[i]);
						scheduler.deleteJob(jobs[j], groups[i]);
					}
				}
				// Waits for running jobs to complete; a Quartz scheduler that has been shut down
				// cannot be started again.
				scheduler.shutdown(true);
			}
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动存储在数据库中的备份任务.
	 */
	public void startTasks(){
		List<BackupJob> list = DB.getAllBackupJobs();
		for(BackupJob bj:list){
			if(JobState.run.equals(bj.getState())){
				this.startTask(bj);
			}
		}
	}
	
	public boolean startTask(BackupJob bj){
		try {
			String name=bj.getName();
			Trigger trigger = createTrigger(bj);
			if(trigger==null){
				return false;
			}
			JobDetail jd = scheduler.getJobDetail(name, job_group);
			if(jd!=null){
				// 已有同名作业时先移除，再重新调度
				scheduler.deleteJob(name, job_group);
			}
			jd = new JobDetail(name, job_group,TaskJob.class);
			// Links the job to the listener registered in the constructor by matching its name.
			jd.addJobListener(jobListener.getName());
			try {
				scheduler.scheduleJob(jd, trigger);
			} catch (Exception e) {
				LogManager.getInstance().error(getClass(),
						"启动备份任务出现异常.任务名:" + bj.getName(), e);
				e.printStackTrace();
				return false;
			}
		} catch (SchedulerException e) {
			LogManager.getInstance().error(getClass(),
					"启动备份任务出现异常.任务名:" + bj.getName(), e);
			e.printStackTrace();
			return false;
		}
		
		// The run state is saved only after scheduling succeeded, so a failed start leaves the
		// stored state unchanged.
		if(JobState.stop.equals(bj.getState())){
			bj.setState(JobState.run);
			DB.saveBackupJob(bj);
		}
		return true;
	}
	
	public boolean stopTask(BackupJob bj){
		try {
			String name = bj.getName();
			JobDetail jd = scheduler.getJobDetail(name, job_group);
			if(jd==null){
				return false;
			}
			scheduler.interrupt(name, job_group);
			scheduler.deleteJob(name, job_group);
		} catch (SchedulerException e) {
			LogManager.getInstance().error(getClass(),
					"停止备份任务出现异常.任务名:" + bj.getName(), e);
			e.printStackTrace();
			return false;
		}
		// getState must be non-null here, unlike the null-tolerant comparison in startTask.
		if(bj.getState().equals(JobState.run)){
			bj.setState(JobState.stop);
			DB.saveBackupJob(bj);
		}
		return true;
	}
	
	/**
	 * 按照任务周期创建调度触发器.
	 * @param bj 备份任务
	 * @return 触发器;周期无效时返回null
	 */
	public Trigger createTrigger(BackupJob bj){
		String id = bj.getId()+"";
		String express=null;
		// For a week job with min 30, hour 2 and args MON,FRI, this gives "0 30 2 ? * MON,FRI". A
		// day job with args 3 gives "0 30 2 1/3 * ?", every third day of the month starting on the
		// 1st. Hour and min ignore the time fields and repeat every args hours or minutes.
		switch(bj.getPeriodType()){
		case month:express = "0 "+bj.getMin()+" "+bj.getHour()+" "+bj.getArgs()+" * ?";break;
		case week:express = "0 "+bj.getMin()+" "+bj.getHour()+" ? * "+bj.getArgs();break;
		case day:express = "0 "+bj.getMin()+" "+bj.getHour()+" 1/"+bj.getArgs()+" * ?";break;
		case hour:express = "0 0 0/"+bj.getArgs()+" * * ?";break;
		case min:express = "0 0/"+bj.getArgs()+" * * * ?";break;
		default:break;
		}
		if(express==null){
			return null;
		}
		
		System.out.println(bj.getName()+" 周期参数: "+express+".任务明细===>"+Json.toJson(bj));
		CronTrigger cronTrigger = new CronTrigger(id, job_group);
		try {
			// Out-of-range fields, such as min 75, raise ParseException here and yield null, as an
			// unknown period type does.
			CronExpression cexp = new CronExpression(express);
			cronTrigger.setCronExpression(cexp);
		} catch (ParseException e) {
			LogManager.getInstance().error(getClass()," 解析任务周期表达式出现解析错误:"+express, e);
			e.printStackTrace();
			return null;
		}
		
		return cronTrigger;
	}
}
