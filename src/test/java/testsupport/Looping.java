package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Background work reports on the main looper: run it until a condition holds. */
public class Looping {
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of a 10 ms sleep, about 10 s, before the timeout assertion.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
