/*
 * Sets the device's network state in the connectivity manager, starts the local MedPackService
 * once for the whole JVM, and drives the main looper while the app's AsyncTasks run on real
 * background threads. Tests call registered or online in setup, until while waiting for a result,
 * and settle at the end, so that no request spills into the next test.
 */
package com.hd.medpack;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.net.BindException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import medpackservice.MedPackService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Gives the test device the network state a phone has, and the stand-in service behind it. */
class Phone {

	static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both wifi and mobile are set, so a check on either network type sees the same state.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, state));
		}
	}

	/** Online, with the stand-in service listening at medpack.url (set by the build). */
	static void online() {
		network(true);
		try {
			// Only the port is taken from medpack.url, and the service's data is read from a path
			// relative to the working directory.
			MedPackService.start(URI.create(System.getProperty("medpack.url")).getPort(),
					Paths.get("stubs/service/data"));
		} catch (BindException alreadyStarted) {
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app's requests still running and delivers their results, so none outlives a test. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The task count includes queued, running and finished tasks, so equality means nothing is
		// left to run; the idle that follows then delivers the results posted back to the main
		// thread.
		until(() -> pool.getTaskCount() == pool.getCompletedTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Online, behind the licence check: a mobile number stored as after a registration. */
	static void registered() {
		new UserPrefs(RuntimeEnvironment.getApplication()).storeAccessToken("5550001111", "");
		online();
	}

	/** Runs the main looper until done holds, while the app's requests run in the background. */
	static void until(BooleanSupplier done) {
		// Ten seconds of wall-clock time, after which the test fails instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each pass runs what the background threads have posted to the main looper, then
			// sleeps 10 ms so those threads can make progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
