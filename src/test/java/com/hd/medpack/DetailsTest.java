/*
 * Tests ProductSubsDetails and the screens it leads to, reached the way a user reaches them. open
 * searches on the main page and taps the first row, and next builds whatever activity that tap
 * started. page moves the pager and waits for that page's fragment to attach, since fragments
 * attach only when the main looper runs. Each test registers and starts the local service first
 * and settles its pending requests afterwards. leave checks that a screen's loading dialogs close
 * when the screen is destroyed, while the requests are held back so they never finish.
 */
package com.hd.medpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import medpackservice.MedPackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Product details and what leads from it, opened from a product search row as a user does. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@After
	public void settle() {
		Phone.settle();
	}

	@Before
	public void online() {
		Phone.registered();
	}

	static ProductSubsDetails open(String product) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		SearchProductWise search = (SearchProductWise) MainActivityTest.page(main);
		search.searchView.setQuery(product, true);
		// The search results come from a background request, so row 0 can be tapped only once the
		// adapter is set.
		Phone.until(() -> search.searchlist.getAdapter() != null);
		search.searchlist.performItemClick(null, 0, 0);
		return (ProductSubsDetails) next(main);
	}

	/**
	 * Takes the intent the activity started off Robolectric's queue and builds that activity
	 * through setup. A class that can't be found fails the test with an assertion error.
	 */
	static Activity next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static View page(ProductSubsDetails details, int position) {
		details._mViewPager.setCurrentItem(position);
		// setCurrentItem alone may leave the fragment unattached, so the wait ends when
		// FragmentPagerAdapter's tagged fragment for that position exists.
		Phone.until(() -> details.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position) != null);
		Fragment page = details.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
		return page.getView();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void theDetailsShowTheChosenRowAndPagingMovesTheIndicator() {
		ProductSubsDetails details = open("pyrexa");
		assertEquals("Pyrexa 500", text(details.t_pro));
		assertEquals("Asha Pharma", text(details.t_cmp));
		assertEquals("Rs. 15.50", text(details.t_price));
		assertEquals("10 Tablets", text(details.t_itempack));
		assertEquals(View.VISIBLE, details.fl.getVisibility());
		assertEquals(View.GONE, details.img_otc.getVisibility());
		// The indicator button of the current page shows its number and the others are blank;
		// after moving to page 1, btn1 is empty and btn2 reads "2".
		assertEquals("1", text(details.findViewById(R.id.btn1)));
		details._mViewPager.setCurrentItem(1);
		assertEquals("", text(details.findViewById(R.id.btn1)));
		assertEquals("2", text(details.findViewById(R.id.btn2)));
	}

	@Test
	public void anOtcProductShowsItsPictureInPlaceOfThePager() {
		ProductSubsDetails details = open("vitasip");
		assertEquals(View.GONE, details.fl.getVisibility());
		assertEquals(View.VISIBLE, details.img_otc.getVisibility());
		assertEquals(16, ((BitmapDrawable) details.img_otc.getDrawable()).getBitmap().getWidth());
		assertEquals("Take with water.", text(details.t_content));
	}

	@Test
	public void theSubstitutesPageListsCheaperAndCostlierSubstitutes() {
		ProductSubsDetails details = open("pyrexa");
		ListView list = (ListView) page(details, 0).findViewById(R.id.list_substitute);
		Phone.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		assertEquals("Feverol 500", SearchTest.text(list, 0, R.id.txt_medicine_name));
		// The percentage is taken against the open product's price, 15.50: Feverol at 12.40 is
		// 3.10/15.50 = 20.00% cheaper, and Calpyrex at 38.00 is 22.50/15.50 = 145.16% costlier.
		assertEquals("Rs. 12.40 | 20.00%Cheaper", SearchTest.text(list, 0, R.id.txt_medicine_price));
		assertEquals("Rs. 38.00 | 145.16%Costlier", SearchTest.text(list, 1, R.id.txt_medicine_price));
		// A row whose discount holds the text "null" shows only its price. Because the adapter
		// reads Temp.Subs_list directly, the added row is at position 2 without any notify call.
		SubsSetGet unpriced = new SubsSetGet();
		unpriced.Subsi_price = "9.00";
		unpriced.Subsi_dis_price = "null";
		Temp.Subs_list.add(unpriced);
		assertEquals("Rs. 9.00", SearchTest.text(list, 2, R.id.txt_medicine_price));
		// Tapping a substitute reloads the header of the same screen with that product; no new
		// activity is started.
		list.performItemClick(null, 1, 1);
		assertEquals("Calpyrex Syrup", text(details.t_pro));
		assertEquals("Rs. 38.00", text(details.t_price));
		assertEquals("60 ml", text(details.t_itempack));
	}

	@Test
	public void aCompositionWithNoOtherProductHasNoSubstitutes() {
		ProductSubsDetails details = open("dermacool");
		page(details, 0);
		// A composition with no other product shows a toast instead of a list.
		Phone.until(() -> "No Substitutes available".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theSaltInfoAndInteractionPagesShowTheirTexts() {
		ProductSubsDetails details = open("amoxa");
		// Pages 1 and 2 both put their text in a view with id text_info.
		assertEquals("Amoxicillin is a penicillin antibiotic.", text(page(details, 1).findViewById(R.id.text_info)));
		assertEquals("Reduces the effect of oral contraceptives.",
				text(page(details, 2).findViewById(R.id.text_info)));
	}

	@Test
	public void theStockistPageListsTheCompanysStockistsAndOpensTheirDetails() {
		ProductSubsDetails details = open("pyrexa");
		View page = page(details, 3);
		ListView list = (ListView) page.findViewById(R.id.list_bycmp_stockistlist);
		Phone.until(() -> list.getAdapter() != null);
		assertEquals("Asha Pharma", text(page.findViewById(R.id.txt_bycmp_name)));
		assertEquals(2, list.getCount());
		assertEquals("City Pharma Traders", SearchTest.text(list, 1, 0));
		// The stockist screen's header comes from the tapped row straight away, and the other
		// fields arrive by request, so the test waits for the address before reading them.
		list.performItemClick(null, 0, 0);

		StockistFullDetails stockist = (StockistFullDetails) next(details);
		assertEquals("Shree Medical Agencies", text(stockist.st_header));
		Phone.until(() -> stockist.st_address.getText().length() > 0);
		assertEquals("12 Station Road", text(stockist.st_address));
		assertEquals("Pune", text(stockist.st_city));
		assertEquals("Ravi Kulkarni", text(stockist.st_contactperson));
		assertEquals("5550101010", text(stockist.st_mobile));
		assertEquals("TIN27001", text(stockist.st_tin));
		// The four licence numbers are shown one per line.
		assertEquals("DL-20B-101\nDL-21B-101\nDL-20C-101\nDL-21C-101", text(stockist.st_dlno));
		stockist.st_phone.performClick();
		Intent dial = shadowOf(stockist).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone tap opens the dialer with a tel: URI and places no call.
		assertEquals("tel:0205550101", dial.getData().toString());
		stockist.st_email.performClick();
		// The email tap starts a chooser, so the mail intent itself is the chooser's EXTRA_INTENT,
		// and the address is the scheme-specific part of its data.
		Intent mail = shadowOf(stockist).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("shree@agency.example", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void anErrorReportNeedsARemarkAndIsSent() {
		ProductSubsDetails details = open("pyrexa");
		details.report.performClick();
		assertTrue(details.diag.isShowing());
		assertEquals("5550001111", text(details.phn));
		// A remark of spaces only counts as blank, so no request is sent.
		details.edt_remark.setText("   ");
		details.snd_rpt.performClick();
		assertEquals("Remark cannot be blank", ShadowToast.getTextOfLatestToast());
		details.edt_remark.setText("The price is out of date");
		details.snd_rpt.performClick();
		Phone.until(() -> "Report Sent".equals(ShadowToast.getTextOfLatestToast()));
		// The dialog closes only after a successful send; after a failure it stays open, so the
		// user can try again.
		assertFalse(details.diag.isShowing());

		MedPackService.stop();
		details.report.performClick();
		details.edt_remark.setText("The price is out of date");
		details.snd_rpt.performClick();
		Phone.until(() -> "Sending Failed".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(details.diag.isShowing());
	}

	@Test
	public void aTapOnTheContentLineShowsTheDrugContent() {
		ProductSubsDetails details = open("feverol");
		details.t_content.performClick();
		Phone.until(() -> details.diag_drug.isShowing());
		assertEquals("Paracetamol", text(details.dr_name));
		assertEquals("Adults 500-1000 mg every 4-6 hours for pain and fever.", text(details.dr_dosind));
		assertEquals("Severe liver disease.", text(details.dr_conind));
		assertEquals("B", text(details.dr_precat));
		assertEquals("Compatible with breastfeeding.", text(details.dr_lact));

		// goback closes the drug dialog before the failing attempt, so the final check shows that
		// a failed lookup never opens it.
		details.goback.performClick();
		MedPackService.stop();
		details.t_content.performClick();
		Phone.until(() -> "Connect to internet and try again".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(details.diag_drug.isShowing());
	}

	@Test
	public void aTapOnTheCompanyNameListsItsStockists() {
		ProductSubsDetails details = open("moxilin");
		details.t_cmp.performClick();
		GetStokistListBycompany stockists = (GetStokistListBycompany) next(details);
		assertEquals("Chetan Labs", text(stockists.tv));
		Phone.until(() -> stockists.lv.getAdapter() != null);
		assertEquals(2, stockists.lv.getCount());
		assertEquals("Nova Distributors", SearchTest.text(stockists.lv, 0, 0));
		stockists.lv.performItemClick(null, 1, 1);
		// The tapped stockist's name goes into Temp.stockist_name, which CompanyListByStockist
		// reads when it starts.
		assertEquals("City Pharma Traders", Temp.stockist_name);
		assertNotNull(next(stockists));
	}

	@Test
	public void whenTheServiceFailsThePagesAskToTryAgain() {
		ProductSubsDetails details = open("pyrexa");
		ListView list = (ListView) page(details, 0).findViewById(R.id.list_substitute);
		Phone.until(() -> list.getAdapter() != null);
		// Substitutes load while the service is up; only then is it stopped, so the stockist
		// page's request is the one that fails.
		MedPackService.stop();
		page(details, 3);
		Phone.until(() -> "Connect to internet and try again".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// The details screen is built without an intent, so it loads from what Temp still holds,
		// and its own request fails as well.
		Robolectric.setupActivity(ProductSubsDetails.class);
		Phone.until(() -> "Connect to internet and try again".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the screen's loading dialogs to show, leaves it and finds them all closed. */
	static void leave(ActivityController<?> screen, int shown) {
		// ShadowDialog keeps every dialog shown during the test, so shown is a running total.
		// After the screen is destroyed, every dialog shown so far, including earlier screens',
		// must be closed.
		Phone.until(() -> ShadowDialog.getShownDialogs().size() == shown);
		screen.destroy();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void leavingAScreenWhileItLoadsClosesItsDialog() {
		// An executor that never runs its tasks keeps every request pending, so only leaving the
		// screen can close its loading dialog.
		ShadowPausedAsyncTask.overrideExecutor(request -> {
		});
		leave(Robolectric.buildActivity(StockistFullDetails.class).setup(), 1);
		Temp.subs_form = "Tablet";
		// The count starts at 1 for the stockist screen and rises to 2 and then 3 as each details
		// screen adds one dialog.
		int shown = 1;
		for (int position : new int[] { 0, 3 }) {
			// Built with create only, so the pager can be moved before start. The chosen page,
			// substitutes (0) or stockists (3), then starts the load that shows the dialog.
			ActivityController<ProductSubsDetails> details = Robolectric.buildActivity(ProductSubsDetails.class).create();
			details.get()._mViewPager.setCurrentItem(position);
			leave(details.start().resume().visible(), ++shown);
		}
	}
}
