/*
 * Tests the login screen. The mobile number is checked on the device first and then sent to the
 * local MedPackService, whose licence check refuses the number used here, so no next screen starts
 * and no mobile is stored in UserPrefs. The second test covers the contact and licence dialogs and
 * the link to registration, none of which need the network.
 */
package com.hd.medpack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void aShortNumberIsRefusedAndAValidOneIsRefusedByTheLicenceCheck() {
		Phone.online();
		MedPackLogin login = Robolectric.setupActivity(MedPackLogin.class);
		// Nine digits are refused on the device with no request sent; ten digits pass that check
		// and reach the service.
		login.edit_mob.setText("555123456");
		login.btn_log.performClick();
		assertEquals("Enter Correct Mobile No.", ShadowToast.getTextOfLatestToast());
		login.edit_mob.setText("5551234567");
		login.btn_log.performClick();
		Phone.until(() -> "You are not Authorize User".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertEquals(null, new UserPrefs(login).getMobile());
	}

	@Test
	public void createAccountLeadsToRegistrationAndContactUsOpensItsDialog() {
		MedPackLogin login = Robolectric.setupActivity(MedPackLogin.class);
		login.tv_contact.performClick();
		assertEquals(true, login.diag.isShowing());
		// la opens the licence dialog diagl while the contact dialog diag is still showing.
		login.la.performClick();
		assertEquals(true, login.diagl.isShowing());
		login.tv_sign.performClick();
		assertEquals(MedPackRegistration.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
