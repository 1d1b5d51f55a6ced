package com.galteren.android.core.newdesign.util.threadpool;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程池管理: one named pool per key, created on first use. addTask runs on the shared default pool.
 */
public class ThreadPoolManager {

	private static final String DEFAULT_POOL = "default";

	private static ThreadPoolManager instance;

	private final Map<String, BaseThreadPool> pools = new HashMap<String, BaseThreadPool>();

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/** Returns the pool of this name, creating it (again, after a shutdown) when needed. */
	public synchronized BaseThreadPool getAndCreateThreadPool(String name) {
		BaseThreadPool pool = pools.get(name);
		if (pool == null || pool.isShutdown()) {
			pool = new BaseThreadPool(name);
			pools.put(name, pool);
		}
		return pool;
	}

	public void addTask(Runnable task) {
		getAndCreateThreadPool(DEFAULT_POOL).execute(task);
	}

	/** Stops the pool of this name; queued tasks are dropped, running ones are interrupted. */
	public synchronized void shutdownThreadPool(String name) {
		BaseThreadPool pool = pools.remove(name);
		if (pool != null) {
			pool.shutdown();
		}
	}
}
