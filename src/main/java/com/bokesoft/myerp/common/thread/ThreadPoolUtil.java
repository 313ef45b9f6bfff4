package com.bokesoft.myerp.common.thread;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.bokesoft.myerp.exception.BKException;

/** The shared worker pool: POOL_MULTIPLE threads a processor. */
public class ThreadPoolUtil {
	public static int POOL_MULTIPLE = 4;
	private static ExecutorService pool;

	private static synchronized ExecutorService pool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * POOL_MULTIPLE, r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			});
		}
		return pool;
	}

	public static void execute(Runnable task) {
		pool().execute(task);
	}

	/** Runs all tasks and waits for them; the first failure is rethrown. */
	public static <T> void invokeAll(Collection<? extends Callable<T>> tasks) {
		try {
			for (Future<T> f : pool().invokeAll(tasks)) {
				f.get();
			}
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}
}
