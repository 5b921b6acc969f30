package com.lanveria.made;

import android.app.Activity;
import android.os.Bundle;

import engine.EngineGLSurfaceView;

import java.io.File;

/**
 * 引擎的 Activity：持有引擎的 GL 视图，Lua 运行在它的 GL 线程上。
 * 与引擎的共享字典和 Lua 调用都是 native 方法。
 */
public class AppActivity extends Activity {
	public static AppActivity mActivity;
	public EngineGLSurfaceView mGLView;

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mGLView = new EngineGLSurfaceView(this);
		setContentView(mGLView);
	}

	/**
	 * 在 Lua 线程（引擎的 GL 线程）上执行
	 */
	public void runOnLuaThread(Runnable runnable) {
		mGLView.queueEvent(runnable);
	}

	/**
	 * 图片保存目录，以分隔符结尾
	 */
	public String getImagePath() {
		File dir = new File(getExternalFilesDir(null), "image");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/**
	 * 引擎请求输入文字：打开输入框，布局和输入限制由 inputEditExTable 的 layoutEx、modeEx 决定，
	 * 结果通过 nativeCloseIme 交给引擎
	 */
	public static void showEditTextDialog(final String title, final String content, final int inputMode,
			final int inputFlag, final int returnType, final int maxLength) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AppEditBoxDialog(mActivity, title, content, inputMode, inputFlag, returnType, maxLength,
						dict_get_int(AppEditBoxDialog.EX_DICT_TABLE_NAME, AppEditBoxDialog.EX_DICT_KEY_LAYOUTEX,
								AppEditBoxDialog.EX_LAYOUT_RELATIVELAYOUT_NOT_FULL_WIDTH),
						dict_get_int(AppEditBoxDialog.EX_DICT_TABLE_NAME, AppEditBoxDialog.EX_DICT_KEY_MODEEX,
								AppEditBoxDialog.EX_INPUT_TYPE_NOT_USE)).show();
			}
		});
	}

	public static native String dict_get_string(String table, String key);

	public static native void dict_set_string(String table, String key, String value);

	public static native int dict_get_int(String table, String key, int defaultValue);

	public static native void dict_set_int(String table, String key, int value);

	public static native void call_lua(String luaFunctionName);

	/** 输入框关闭：done 为 1 时 text 是输入的内容，为 0 时表示取消 */
	public static native void nativeCloseIme(String text, int done);
}
