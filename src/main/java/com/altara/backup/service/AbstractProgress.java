/*
 * Gives Progress implementations a shared listener list and broadcast methods. Subclasses do their
 * work in actionPerformed and call notifyProgress, notifyOver or notifyException, which call each
 * listener synchronously in the order it was added.
 */
package com.altara.backup.service;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProgress implements Progress {
	/**
	 * Duplicates are kept, so a listener added twice hears every event twice.
	 */
	private List<ProgressListener> listeners = new ArrayList<ProgressListener>();

	@Override
	public void addProgressListener(ProgressListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeProgressListener(ProgressListener listener) {
		listeners.remove(listener);
	}

	public void notifyOver(String desc) {
		for (ProgressListener listener : listeners) {
			listener.over(desc);
		}
	}

	@Override
	public void notifyProgress(String desc) {
		for (ProgressListener listener : listeners) {
			listener.progress(desc);
		}
	}

	@Override
	public void notifyException(String desc, Exception e) {
		for (ProgressListener listener : listeners) {
			listener.exception(desc, e);
		}
	}
}
