/*
 * The start: the host program's part (not the project's code). Robolectric stands in for the
 * TV: this runs Session, which starts the pay-server stand-in and Game and reads what Lua or
 * the TV remote would do from standard input.
 */
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {
	public static void main(String[] args) throws Exception {
		Result result = new JUnitCore().run(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
