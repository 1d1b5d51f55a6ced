package com.galteren.android.core.newdesign.util.threadpool;

/**
 * 线程池运行状态: the state of one pool, as reported to an IThreadPoolStateListener.
 */
public class ThreadPoolRunInfo {

	private final String name;
	private final boolean shutdown;

	public ThreadPoolRunInfo(String name, boolean shutdown) {
		this.name = name;
		this.shutdown = shutdown;
	}

	public String getName() {
		return name;
	}

	public boolean isShutdown() {
		return shutdown;
	}
}
