/*
 * Runs the app under Robolectric from a plain main method by handing this class to JUnit, so that
 * the single test method does the launching and printing. main passes the chosen activity name in
 * a system property, because JUnitCore offers no other way to give arguments to the test instance.
 * start builds the first screen and advances the main looper past any delay. It then follows one
 * activity that screen started, and finally prints any dialog still showing and the latest toast.
 * launch builds and prints each screen, and texts flattens a view tree into its visible strings.
 */
package com.hd.medpack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host here, Robolectric, and prints what comes up. With no argument it
 * launches the launcher activity as Android does and waits out the splash delay; an argument names
 * another activity to launch instead, with a mobile number stored in UserPrefs. The stand-in
 * service must be running, with medpack.url pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// With no argument the property holds an empty value rather than null, so start's isEmpty
		// check needs no null test.
		System.setProperty("start.activity", args.length > 0 ? args[0] : "");
		Result result = JUnitCore.runClasses(Start.class);
		// Failure traces are printed before exiting, and the exit status is 0 only when the test
		// passed.
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Marks both wifi and mobile as connected, so the app's connectivity checks let its
		// requests go out.
		Phone.network(true);
		String name = System.getProperty("start.activity");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (!name.isEmpty()) {
			// Stores a mobile number as Phone.registered does, so a screen behind the licence
			// check can be opened directly.
			new UserPrefs(app).storeAccessToken("5550001111", "");
			intent = new Intent(app, Class.forName("com.hd.medpack." + name));
		}
		Activity activity = launch(intent);
		// Three seconds of simulated time on the main looper lets delayed posts run, such as the
		// one that moves on from a splash screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Phone.settle();
		// Only the first activity the screen started is followed; any later ones are not launched.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("started: " + next.getComponent().getShortClassName());
			launch(next);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ShadowDialog keeps the latest dialog even after it is dismissed, so only one still
		// showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Builds the activity named by the intent's component through the full create-to-visible
	 * lifecycle, waits for its requests with Phone.settle, then prints its texts. The intent must
	 * name an explicit component class.
	 */
	static Activity launch(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		Phone.settle();
		System.out.println(activity.getLocalClassName() + ":" + texts(activity.getWindow().getDecorView()));
		return activity;
	}

	/** The visible texts of a view tree, an empty field by its hint. */
	static String texts(View view) {
		// A hidden or gone view adds nothing, and neither do its children, so closed panels don't
		// show up in the output.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field falls back to its hint, so an empty mobile box with a hint prints
			// that hint in brackets; with neither text nor hint it adds nothing.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			return shown == null || shown.length() == 0 ? "" : " [" + shown + "]";
		}
		StringBuilder texts = new StringBuilder();
		// The instanceof test in the loop condition makes a plain View that is not a group yield
		// an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
