/*
 * Keeps an exclusive lock on a named file: lockFile opens it, writes a marker, takes a
 * non-blocking channel lock and stores the open handles in a static map keyed by the path string,
 * which unlockFile must be given unchanged to find and release them.
 */
package com.altara.util;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;

public class FileLocker {
	private static Map<String, Handler> map = new HashMap<String, Handler>();

	@AllArgsConstructor
	static class Handler {
		RandomAccessFile raf = null;
		FileChannel fc = null;
		FileLock fl = null;
	}

	/**
	 * On any failure it closes whatever was opened so far, then rethrows the original exception.
	 */
	public static void lockFile(String file) throws Exception {
		RandomAccessFile raf = null;
		FileChannel fc = null;
		FileLock fl = null;
		FileWriter fr = null;
		try {
			File f = new File(file);
			raf = new RandomAccessFile(new File(file), "rw");
			// Opening this writer truncates the file before the lock is tried.
			fr = new FileWriter(f);
			fr.write("singleton");
			fr.close();
			fc = raf.getChannel();
			// tryLock returns null when another program holds the lock.
			fl = fc.tryLock();
			if (fl == null) {
				throw new Exception("文件已被其他程序锁定:" + file);
			}
			Handler h = new Handler(raf, fc, fl);
			// The handles stay open while locked, because closing the channel releases its lock.
			map.put(file, h);
		} catch (Exception ex) {
			try {
				if (fr != null) {
					fr.close();
				}
				if (fl != null) {
					fl.release();
				}
				if (fc != null) {
					fc.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw ex;
		}
	}

	public static void unlockFile(String file) {
		if (!map.containsKey(file)) {
			return;
		}
		Handler h = map.get(file);
		try {
			if (h.fl != null) {
				h.fl.release();
			}
			if (h.fc != null) {
				h.fc.close();
			}
			if (h.raf != null) {
				h.raf.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		lockFile("c:\\aa");
		ServerSocket ss = new ServerSocket(12345);
		ss.accept();
	}
}
