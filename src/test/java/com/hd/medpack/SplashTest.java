package com.hd.medpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void withNoMobileStoredTheSplashLeadsToRegistrationAfterItsDelay() {
		Phone.network(true);
		Splash splash = Robolectric.setupActivity(Splash.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MedPackRegistration.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withAMobileStoredTheRefusedLoginCheckShowsTheAuthorizationDialog() {
		Phone.registered();
		Splash splash = Robolectric.setupActivity(Splash.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Phone.until(() -> splash.diag.isShowing());
		assertEquals("contact@mail.example", splash.t_email.getText().toString());
		splash.t_mobile.performClick();
		assertEquals("tel:5550100123", shadowOf(splash).getNextStartedActivity().getData().toString());
		splash.btn_ok.performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineTheSplashShowsTheNoInternetAlert() {
		Phone.network(false);
		Splash splash = Robolectric.setupActivity(Splash.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection!\nConnect to internet and try again.",
				shadowOf(alert).getMessage().toString());
		assertEquals("Try Again", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void withoutAMobileRadioAndWithWifiOffTheSplashShowsTheNoInternetAlert() {
		Phone.network(false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Robolectric.setupActivity(Splash.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("No Internet Connection!\nConnect to internet and try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
