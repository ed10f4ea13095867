/*
 * Tests the registration form. Each test starts online with a new form, and submit fills every
 * field with fixed values except the mobile and email, taps sign up and returns the latest toast.
 * The on-device checks toast at once, so their message is read straight away. Only a valid form
 * reaches the service, which refuses it, so that test waits for the contact dialog.
 */
package com.hd.medpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	MedPackRegistration form;

	@Before
	public void open() {
		Phone.online();
		form = Robolectric.setupActivity(MedPackRegistration.class);
	}

	String submit(String mobile, String email) {
		form.reg_code.setText("ABC123");
		form.reg_firmname.setText("Sai Medicals");
		form.reg_name.setText("Sunil");
		form.reg_surname.setText("Patil");
		form.reg_mobile.setText(mobile);
		form.reg_email.setText(email);
		form.signup.performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theFormChecksEachFieldBeforeAskingTheService() {
		// An empty mobile field gives "Fill all Details" before any format check.
		assertEquals("Fill all Details", submit("", "sai@medicals.example"));
		assertEquals("Enter Correct Phone No.", submit("555123", "sai@medicals.example"));
		// Letters and dashes in the number are refused even though it has more than ten
		// characters.
		assertEquals("Enter Correct Phone No.", submit("555-12x-34567", "sai@medicals.example"));
		assertEquals("Enter Correct Email id.", submit("5551234567", "sai at medicals"));
	}

	@Test
	public void aValidFormIsRefusedByTheLicenceCheckWithTheContactDialog() {
		// The valid form is refused by the service: a toast and a contact dialog with the support
		// address, and no next screen.
		submit("5551234567", "sai@medicals.example");
		Phone.until(() -> form.diag.isShowing());
		assertEquals("Please Contact Us", ShadowToast.getTextOfLatestToast());
		assertEquals("support@contact.example", form.dia_email.getText().toString());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void alreadyRegisteredAndBackLeadToTheLogin() {
		form.tv_login.performClick();
		assertEquals(MedPackLogin.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// Back from the form also starts the login screen, and the form finishes itself.
		form.onBackPressed();
		assertEquals(MedPackLogin.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
	}
}
