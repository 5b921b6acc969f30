package com.lanveria.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 在工作线程中执行任务，完成后回到 UI 线程。showDialog 为 true 时，执行期间显示带 message 的等待框
 */
public class ThreadTask {
	/**
	 * Creates the dialog here, so it must be called on the UI thread when showDialog is true.
	 */
	public static void start(final Activity activity, String message, boolean showDialog, final OnThreadTask task) {
		final ProgressDialog dialog;
		if (showDialog) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					task.onUIBackPressed();
				}
			});
			dialog.show();
		} else {
			dialog = null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog may already have been cancelled by back; onAfterUIRun runs
						// either way.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						task.onAfterUIRun();
					}
				});
			}
		}).start();
	}
}
