/*
 * Callbacks a Progress job sends: final result, step text, or failure.
 */
package com.altara.backup.service;

public interface ProgressListener {
	public void over(String desc);
	public void progress(String desc);
	public void exception(String desc,Exception e);
}
