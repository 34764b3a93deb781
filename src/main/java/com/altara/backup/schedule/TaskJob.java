/*
 * Quartz job that backs up each database listed in a stored backup job and also receives the
 * progress callbacks of those backups. When the scheduler calls execute, it looks up the job
 * definition by the JobDetail's name and loads the shared database configuration. It then runs one
 * Backup per listed database, with this object registered as the listener. Completion and failures
 * become syslog entries under the system user, and progress goes to the application log.
 */
package com.altara.backup.schedule;

import com.altara.backup.db.DB;
import com.altara.backup.entity.BackupJob;
import com.altara.backup.entity.DbConfig;
import com.altara.backup.entity.SysLog.LogType;
import com.altara.backup.service.Backup;
import com.altara.backup.service.LogManager;
import com.altara.backup.service.Progress;
import com.altara.backup.service.ProgressListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.InterruptableJob;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.quartz.UnableToInterruptJobException;

public class TaskJob implements InterruptableJob, StatefulJob, ProgressListener {
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	public TaskJob() {
	}

	@Override
	public void over(String arg) {
		LogManager.getInstance().sysLog(LogType.backup, "备份结束", new Date(),
				"_SYSTEM_", arg);
	}

	@Override
	public void progress(String arg) {
		LogManager.getInstance().info(getClass(), arg);
	}

	@Override
	public void exception(String arg, Exception e) {
		LogManager.getInstance().error(getClass(), arg, e);
		LogManager.getInstance().sysLog(LogType.backup, "备份异常", new Date(),
				"_SYSTEM_", arg);
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDetail jd = context.getJobDetail();
		String name = jd.getName();
		BackupJob bj = DB.getBackupJob(name);
		DbConfig dc = DB.getDbConfig();
		String bakPath=bj.getBackupPath();
		// A missing or empty path falls back to the process working directory.
		if(bakPath==null||bakPath.length()==0){
			bakPath=System.getProperty("user.dir");
		}

		//开始备份
		for(String db : bj.getDatabases().split("[,]")){
			if(db.trim().length()>0){
				// For database "sales" this gives bakPath/sales_yyyyMMdd_HHmmss_<millis>.bak, with the
				// platform's separator. The millisecond suffix keeps two names distinct within the
				// same second.
				String bakName = bakPath+File.separator+db+"_"+sdf.format(new Date())+"_"+System.currentTimeMillis()+".bak";
				Progress bk = new Backup(dc.getDbUser(), dc.getDbPassword(), db, bakName);
				bk.addProgressListener(this);
				bk.actionPerformed();
			}
		}
	}

	@Override
	public void interrupt() throws UnableToInterruptJobException {
		// Only writes a log line; nothing here signals the database loop in execute.
		LogManager.getInstance().info(this.getClass(), "备份任务被中止");
	}

}
