/*
 * Persisted backup job row in table bakjob. The name identifies the job, databases lists the
 * targets, and periodType decides how args, hour and min are read. getPeriodString turns these
 * fields into a readable schedule.
 */
package com.altara.backup.entity;

import com.altara.util.WeekUtil;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("bakjob")
@EqualsAndHashCode
@ToString
public class BackupJob implements Serializable {
    /**
     * periodType picks what args means: a day of month, weekday digits, or an interval in days,
     * hours or minutes.
     */
    public static enum PeriodType {
        month, week, day, hour, min
    };

    public static enum JobState {
        run, stop
    }

    @Id
    @Getter
    @Setter
    private int id;

    @Name
    @Getter
    @Setter
    private String name;

    /**
     * New jobs start stopped, and DB.getRunningBackupJobCnt counts only rows in state run.
     */
    @Getter
    @Setter
    private JobState state = JobState.stop;

    @Getter
    @Setter
    private String databases; // 哪些数据库需要备份,以,隔开

    @Getter
    @Setter
    private PeriodType periodType;

    /*
     * 每月 当为每月运行时,存入几号
     * 每周 当为每周时,存入星期
     * 每天 当为每天时,每隔多少天
     * 每小时 当为每小时时,每隔多少小时 每分钟 当为每分钟时,每隔多少分钟
     */
    @ColDefine(type = ColType.VARCHAR, width = 300)
    @Getter
    @Setter
    private String args; // 所依赖的参数

    // 在每月,每周,每天执行时.需要 设定运行的时间
    @Getter
    @Setter
    private int hour; // 小时

    @Getter
    @Setter
    private int min; // 分钟

    @ColDefine(type = ColType.VARCHAR, width = 300)
    @Getter
    @Setter
    private String backupPath; // 存放备份的路径

    public BackupJob() {

    }

    /*
     * 获取周期表示形式
     */
    public String getPeriodString() {
        StringBuffer sb = new StringBuffer();
        // For example, month with args "15", hour 2 and min 30 gives 每月15日2时30分运行. The hour and
        // min cases ignore the hour and min fields.
        switch (periodType) {
            case month:
                sb.append("每月").append(args).append("日").append(hour).append("时")
                        .append(min).append("分运行");
                break;
            case week:

                // Weekday digits in args are converted by WeekUtil before being inserted.
                String chArgs = WeekUtil.numStringToChString(args);
                sb.append("每周").append(chArgs).append("的").append(hour).append("时")
                        .append(min).append("分运行");
                break;
            case day:
                sb.append("每间隔").append(args).append("天").append("的").append(hour)
                        .append("时").append(min).append("分运行");
                break;
            case hour:
                sb.append("每间隔").append(args).append("小时的0分运行");
                break;
            case min:
                sb.append("每间隔").append(args).append("分钟运行");
                break;
            default:
                sb.append("无效");
        }

        return sb.toString();

    }

}
