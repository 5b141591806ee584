/*
 * Drives ExampleHostActivity under Robolectric. setup runs onCreate, which starts the session, and
 * the test waits for the first log line. It then calls redeem, waits for a second line, destroys
 * the activity and prints every log line.
 */
package com.w3i.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs ExampleHostActivity under Robolectric against the server that -Dw3i.server.url names, and
 * prints what came back (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		ActivityController<ExampleHostActivity> controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
		ExampleHostActivity host = controller.get();
		waitFor(host, 1);
		host.redeem();
		waitFor(host, 2);
		controller.pause().stop().destroy();
		for (String line : host.log) {
			System.out.println("example> " + line);
		}
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about five seconds plus idle time), idling the main
	 * looper each time so replies posted to the main thread are delivered; on timeout it returns
	 * quietly and the printed log may be short.
	 */
	private static void waitFor(ExampleHostActivity host, int lines) throws InterruptedException {
		for (int i = 0; i < 500 && host.log.size() < lines; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
