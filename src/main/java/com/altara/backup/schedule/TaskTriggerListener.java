/*
 * Named trigger listener registered with the scheduler; it overrides nothing but its name.
 */
package com.altara.backup.schedule;

import org.quartz.listeners.TriggerListenerSupport;

/**
 * 触发器监听器
 */
public class TaskTriggerListener extends TriggerListenerSupport {

	@Override
	public String getName() {
		return "triggerlistener_backup";
	}
	
}
