package com.altara.backup.entity;

public interface BackupPeriod {

    /*
     * 备份间隔方式 
     1. 每月x日y时z分执行 2. 每间隔x小时的0分执行 3. 每间隔x分钟执行 4. 每间隔x天的y时z分执行 5. 每周x的y时z分执行
     */
}
