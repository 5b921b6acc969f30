/*
 * Part of the host (not the project's code): on a device, Back on an activity ends in that
 * activity's own finish(); Robolectric's onBackPressed marks it finished without calling an
 * override of finish(). This hands Back to the activity's finish(), as the device does.
 */
package standin;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowBackKey extends ShadowActivity {
	@Implementation
	@Override
	protected void onBackPressed() {
		// Unlike Activity, this never pops a fragment back stack first.
		realActivity.finish();
	}
}
