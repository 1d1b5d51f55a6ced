/*
 * Runs tasks on a cached thread pool whose threads are daemons, so they never keep the process
 * alive by themselves. ThreadPoolManager checks isShutdown to replace a stopped pool and calls
 * shutdown to stop one.
 */
package com.galteren.android.core.newdesign.util.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A named pool of daemon threads, handed out by ThreadPoolManager.
 */
public class BaseThreadPool implements INominal {

	private final String name;
	private final ExecutorService executor;

	BaseThreadPool(final String name) {
		this.name = name;
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			private int count;

			@Override
			public synchronized Thread newThread(Runnable r) {
				// The synchronized newThread numbers threads 1, 2, 3 in creation order without
				// repeats, for example "default-1".
				Thread thread = new Thread(r, name + "-" + (++count));
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	@Override
	public String getName() {
		return name;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	boolean isShutdown() {
		return executor.isShutdown();
	}

	void shutdown() {
		executor.shutdownNow();
	}
}
