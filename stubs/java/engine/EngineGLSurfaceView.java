/*
 * Stand-in for the game engine's GL view (not the engine's code). The engine's renderer is not
 * rebuilt: the view draws nothing, and queueEvent, which runs a task on the engine's Lua (GL)
 * thread, runs it on the main looper instead. Keys reach the engine through onKeyDown.
 */
package engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

public class EngineGLSurfaceView extends GLSurfaceView {
	private final Handler luaThread = new Handler(Looper.getMainLooper());

	public EngineGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public void queueEvent(Runnable r) {
		luaThread.post(r);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Engine", "key " + KeyEvent.keyCodeToString(keyCode));
		return true;
	}
}
