/*
 * Tests the company and stockist list screens, which take their input from static Temp fields, so
 * each test sets Temp before building a screen. Every test starts registered and online against
 * the local MedPackService and ends with Phone.settle, so that no request outlives it. Results
 * arrive from background requests, so each check first waits with Phone.until for an adapter, a
 * toast or a visibility change.
 */
package com.hd.medpack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.util.List;

import medpackservice.MedPackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens a caller starts with Temp fields set: companies of a stockist, products of a company. */
@RunWith(RobolectricTestRunner.class)
public class CompanyListsTest {

	@Before
	public void online() {
		Phone.registered();
	}

	@After
	public void settle() {
		Phone.settle();
	}

	@Test
	public void theCompaniesOfAStockistAreListed() {
		Temp.stockist_name = "Nova Distributors";
		CompanyListByStockist companies = Robolectric.setupActivity(CompanyListByStockist.class);
		// The list's adapter stays null until the load finishes, so a non-null adapter marks the
		// end of the request.
		Phone.until(() -> companies.lv.getAdapter() != null);
		assertEquals("Nova Distributors", companies.tv.getText().toString());
		assertEquals(2, companies.lv.getCount());
		// An id of 0 makes SearchTest.text read the row view itself as the TextView.
		assertEquals("Chetan Labs", SearchTest.text(companies.lv, 1, 0));

		Temp.stockist_name = "Unknown Traders";
		CompanyListByStockist none = Robolectric.setupActivity(CompanyListByStockist.class);
		// For an unknown stockist the screen shows tv1 and hides the list, instead of showing an
		// empty list.
		Phone.until(() -> none.tv1.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.lv.getVisibility());
	}

	@Test
	public void theProductsOfACompanyAreListedAndOpenTheirDetails() {
		Temp.Company = "Bharat Remedies";
		Temp.Brand = "e";
		CompanyWiseSecondList products = Robolectric.setupActivity(CompanyWiseSecondList.class);
		Phone.until(() -> products.lv.getAdapter() != null);
		assertEquals(2, products.lv.getCount());
		assertEquals("Feverol 500", SearchTest.text(products.lv, 0, R.id.txt_medicine_name));
		assertEquals("Coldrex Plus", SearchTest.text(products.lv, 1, R.id.txt_medicine_name));
		// The row view passed in may be null: the screen copies the tapped row's fields into Temp
		// and starts the details screen.
		products.lv.performItemClick(null, 1, 1);
		assertEquals(ProductSubsDetails.class.getName(), SearchTest.startedBy(products));
		assertEquals("Coldrex Plus", Temp.subs_product);
		assertEquals("500 mg + 5 mg", Temp.subs_strength);
	}

	@Test
	public void aProductIsOpenedByItsName() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getActionBar().setSelectedNavigationItem(1);
		SearchCompanyWise search = (SearchCompanyWise) MainActivityTest.page(main);
		Temp.Brand = "amoxa 250";
		// Calls the method behind the company page's product lookup directly, with Temp.Brand as
		// the name. The lower-case full name still finds Amoxa 250, but the bare prefix "Amoxa"
		// gets "No result found".
		search.haveNetworkConnectionGetPro();
		Phone.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ProductSubsDetails.class.getName(), SearchTest.startedBy(main));
		assertEquals("Amoxa 250", Temp.subs_product);
		assertEquals("Bharat Remedies", Temp.subs_company);
		assertEquals("Amoxicillin", Temp.subs_content);

		Temp.Brand = "Amoxa";
		search.haveNetworkConnectionGetPro();
		Phone.until(() -> "No result found".equals(ShadowToast.getTextOfLatestToast()));

		Temp.Brand = "amoxa 250";
		search.haveNetworkConnectionGetPro();
		// Removes the page while its lookup is still in flight. After settle no activity has been
		// started, so a result that arrives for a removed page is dropped.
		main.getSupportFragmentManager().beginTransaction().remove(search).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		Phone.settle();
		assertEquals(null, shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void whenTheServiceFailsAScreenAsksToTryAgain() {
		// Once the service is stopped every request fails, and each screen is expected to toast
		// the retry message.
		MedPackService.stop();
		for (Class<? extends Activity> screen : List.of(CompanyListByStockist.class, CompanyWiseSecondList.class,
				GetStokistListBycompany.class, StockistFullDetails.class)) {
			// Every screen shows the same text, so the toasts are reset first; otherwise the wait
			// would see the previous screen's toast and pass at once.
			ShadowToast.reset();
			Robolectric.setupActivity(screen);
			Phone.until(() -> "Connect to internet and try again".equals(ShadowToast.getTextOfLatestToast()));
		}
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getActionBar().setSelectedNavigationItem(1);
		ShadowToast.reset();
		((SearchCompanyWise) MainActivityTest.page(main)).haveNetworkConnectionGetPro();
		Phone.until(() -> "Connect to internet and try again".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void offlineAScreenAsksForTheInternetAndSendsNoRequest() {
		// When offline, the toast appears during setup without any wait. After settle the adapter
		// is still null and tv1 stays gone, which shows that no request was queued.
		Phone.network(false);
		Temp.Company = "Asha Pharma";
		GetStokistListBycompany stockists = Robolectric.setupActivity(GetStokistListBycompany.class);
		assertEquals("Connect to internet and try again", ShadowToast.getTextOfLatestToast());
		Phone.settle();
		assertEquals(null, stockists.lv.getAdapter());
		assertEquals(View.GONE, stockists.tv1.getVisibility());
	}
}
