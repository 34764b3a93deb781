/*
 * Contract for a long-running job: register listeners, start the job with actionPerformed, and
 * report steps or failures back to them.
 */
package com.altara.backup.service;

public interface Progress {
	public void addProgressListener(ProgressListener listener);

	public void removeProgressListener(ProgressListener listener);

	/**
	 * 进行操作
	 */
	public void actionPerformed();

	/**
	 * 通知进度
	 */
	public void notifyProgress(String desc);

	/**
	 * 处理异常
	 */
	public void notifyException(String desc, Exception e);
}
