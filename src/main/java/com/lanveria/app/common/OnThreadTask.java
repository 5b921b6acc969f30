package com.lanveria.app.common;

/**
 * ThreadTask 的任务：onThreadRun 在工作线程执行，onAfterUIRun 随后在 UI 线程执行，
 * onUIBackPressed 在等待框被返回键取消时执行
 */
public interface OnThreadTask {
	void onThreadRun();

	void onAfterUIRun();

	/**
	 * Cancelling does not stop the thread; onAfterUIRun still runs afterwards.
	 */
	void onUIBackPressed();
}
