/*
 * Part of the host (not the project's code): Robolectric's toasts have no view, while on a
 * device an app that targets SDK 22 gets a text toast with one (Toast.getView). This gives
 * Robolectric's text toasts the view that the device gives them.
 */
package standin;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getString(resId), duration);
	}

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView view = new TextView(context);
		view.setText(text);
		// Android inflates a toast layout; this uses a bare TextView.
		toast.setView(view);
		return toast;
	}
}
