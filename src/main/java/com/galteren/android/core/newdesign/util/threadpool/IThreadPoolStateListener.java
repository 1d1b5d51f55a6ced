package com.galteren.android.core.newdesign.util.threadpool;

/**
 * 线程池状态监听接口
 *
 */
public interface IThreadPoolStateListener {
	
	/**
	 * 当线程池已经被销毁时调用
	 * @param pool
	 */
	void ThreadPoolInvalid(BaseThreadPool pool);
	
	/**
	 * 当前线程池的状态
	 * @param info
	 */
    void currentState(ThreadPoolRunInfo info);
}
