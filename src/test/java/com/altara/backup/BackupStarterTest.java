/*
 * Checks single-instance start-up. A second JVM runs this class's main, takes the lock file and
 * prints a line. BackupStarter init in this JVM must then show the repeat-start message and leave
 * the lock file in place.
 */
package com.altara.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altara.util.FileLocker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.jupiter.api.Test;

public class BackupStarterTest {
	/** Holds the lock on the given file, as a running start does, until its input closes. */
	public static void main(String[] args) throws Exception {
		FileLocker.lockFile(args[0]);
		System.out.println("locked");
		// Waits on standard input, which the parent never writes to, so the child holds the lock
		// until it is destroyed.
		System.in.read();
	}

	@Test
	void aSecondStartIsRefusedAndKeepsTheRunningOnesLockFile() throws Exception {
		File lock = new File(System.getProperty("user.dir"), "temp/singleton.tmp");
		lock.getParentFile().mkdirs();
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), BackupStarterTest.class.getName(), lock.getPath()).start();
		try {
			assertEquals("locked", new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());
			Gui.messages.clear();
			BackupStarter.getInstance().init();
			assertEquals("启动失败，请勿重复启动!", Gui.lastMessage());
			assertTrue(lock.exists());
		} finally {
			first.destroy();
		}
	}
}
