/*
 * Tests the main screen's list navigation by choosing items through the action bar and reading
 * back the fragment in the content area. page idles the main looper first, because the transaction
 * from onNavigationItemSelected is committed asynchronously and only takes effect when the looper
 * runs. The other test classes reuse page to reach a search fragment.
 */
package com.hd.medpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static Fragment page(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void theProductSearchShowsFirstAndTheListNavigationSwitchesPages() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(SearchProductWise.class, page(main).getClass());
		assertEquals(5, main.getActionBar().getNavigationItemCount());
		Class<?>[] pages = { SearchCompanyWise.class, SearchDrugWise.class, SearchMemberWise.class,
				AboutUsData.class, SearchProductWise.class };
		for (int i = 0; i < pages.length; i++) {
			// (i + 1) % 5 walks positions 1, 2, 3, 4 and then back to 0. That is why the expected
			// array ends with SearchProductWise, which checks that the first page is rebuilt on
			// return.
			main.getActionBar().setSelectedNavigationItem((i + 1) % 5);
			assertEquals(pages[i], page(main).getClass());
			assertNotNull(page(main).getView());
		}
	}

	@Test
	public void aboutUsShowsItsTextAndTheTermsInTheLicenceDialog() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getActionBar().setSelectedNavigationItem(4);
		AboutUsData about = (AboutUsData) page(main);
		// About Us sets its text view's typeface to the one it holds in tf.
		assertEquals(about.tf, about.tv.getTypeface());
		about.btn_vtc.performClick();
		assertTrue(about.diagl.isShowing());
		// The terms come from the app's bundled asset, loaded into the dialog's WebView.
		assertEquals("file:///android_asset/LICENSE_AGREEMENT.htm", shadowOf(about.wb).getLastLoadedUrl());
		about.btn_goback.performClick();
		assertFalse(about.diagl.isShowing());
	}
}
