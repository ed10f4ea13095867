/*
 * Tests the four search pages of the main screen against the local MedPackService. open registers
 * and builds MainActivity before each test, and page picks a navigation position and returns its
 * fragment cast to whatever type the caller names. text and icon build a row's view straight from
 * the adapter, so no layout pass is needed, and startedBy reads the class of the activity a tap
 * started. Searches run in the background, so each check waits for the adapter or a row count.
 * When the service is stopped, a search keeps its old rows and toasts the retry message.
 */
package com.hd.medpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import medpackservice.MedPackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	MainActivity main;

	@After
	public void settle() {
		Phone.settle();
	}

	@Before
	public void open() {
		Phone.registered();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	<T> T page(int position) {
		main.getActionBar().setSelectedNavigationItem(position);
		// The cast is unchecked: if the caller names the wrong type for the position, the
		// ClassCastException is raised in the caller.
		@SuppressWarnings("unchecked")
		T page = (T) MainActivityTest.page(main);
		return page;
	}

	static String text(ListView list, int position, int id) {
		// getView with a null convertView builds a new row. An id of 0 means the row itself is the
		// TextView, as in the drug and stockist lists.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
	}

	static String startedBy(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void productSearchChecksItsInputAndListsTheServiceRows() {
		SearchProductWise search = page(0);
		// A single space counts as no text. Then "ab " fails the length check, because the
		// trailing space is trimmed and 2 characters are fewer than 3.
		search.edt_search.setText(" ");
		search.btn_search.performClick();
		assertEquals("Enter text to search", ShadowToast.getTextOfLatestToast());
		search.searchView.setQuery("ab ", true);
		assertEquals("Minimum 3 characters required", ShadowToast.getTextOfLatestToast());

		// The upper-case "PYR" still finds Pyrexa, so matching ignores case.
		search.edt_search.setText("PYR");
		search.btn_search.performClick();
		Phone.until(() -> search.searchlist.getAdapter() != null);
		assertEquals(2, search.searchlist.getCount());
		assertEquals("Pyrexa 500", text(search.searchlist, 0, R.id.txt_medicine_name));
		assertEquals("Asha Pharma", text(search.searchlist, 1, R.id.txt_medicine_company));

		search.searchView.setQuery("nothing like it", true);
		// A query with no match clears the adapter to null and shows tv in place of the list.
		Phone.until(() -> search.searchlist.getAdapter() == null);
		assertEquals(View.VISIBLE, search.tv.getVisibility());

		search.searchView.setQuery("feverol", true);
		Phone.until(() -> search.searchlist.getAdapter() != null);
		Robolectric.setupActivity(StockistFullDetails.class);
		Phone.settle();
		search.searchlist.performItemClick(null, 0, 0);
		assertEquals(ProductSubsDetails.class.getName(), startedBy(main));
		// Tapping a row copies its fields into Temp, which the details screen reads.
		assertEquals("Feverol 500", Temp.subs_product);
		assertEquals("Paracetamol", Temp.subs_content);
	}

	static int icon(ListView list, int position) {
		ImageView img = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.img_type);
		// Compares the resource id of the icon's drawable: each row picks its icon by product
		// form, and a form with no icon of its own gets ic_noicon.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void productRowsShowTheIconOfTheirForm() {
		SearchProductWise search = page(0);
		// A one-letter query is refused on the device and sets no adapter, so the wait that
		// follows can only be met by "pyr".
		search.searchView.setQuery("a", true);
		search.searchView.setQuery("pyr", true);
		Phone.until(() -> search.searchlist.getAdapter() != null);
		assertEquals(R.drawable.ic_tablet, icon(search.searchlist, 0));
		assertEquals(R.drawable.ic_syrup, icon(search.searchlist, 1));
		search.searchView.setQuery("vitasip", true);
		// The adapter is already set from the earlier search, so the wait is for the count to
		// change to 1.
		Phone.until(() -> search.searchlist.getCount() == 1);
		assertEquals(R.drawable.ic_noicon, icon(search.searchlist, 0));
	}

	@Test
	public void companySearchListsTheCompanysProducts() {
		SearchCompanyWise search = page(1);
		search.searchView.setQuery("chetan", true);
		Phone.until(() -> search.searchlist.getAdapter() != null);
		assertEquals(2, search.searchlist.getCount());
		assertEquals("Moxilin 250", text(search.searchlist, 0, R.id.txt_medicine_name));
		search.searchlist.performItemClick(null, 1, 1);
		assertEquals(ProductSubsDetails.class.getName(), startedBy(main));
		assertEquals("Dermacool", Temp.subs_product);
	}

	@Test
	public void drugSearchListsCompositionsAndTheirProducts() {
		SearchDrugWise search = page(2);
		search.edt_search.setText("para");
		search.btn_search.performClick();
		Phone.until(() -> search.searchlist.getAdapter() != null);
		// A composition row shows the number of products that contain it in parentheses after the
		// name.
		assertEquals("Paracetamol(3)", text(search.searchlist, 0, 0));
		assertEquals("Paracetamol + Phenylephrine(1)", text(search.searchlist, 1, 0));
		search.searchlist.performItemClick(null, 0, 0);
		assertEquals(DrugWiseCompanyList.class.getName(), startedBy(main));

		// startedBy has already taken the intent off the queue, so the list screen is built
		// without one; it reads the composition from Temp.
		DrugWiseCompanyList products = Robolectric.setupActivity(DrugWiseCompanyList.class);
		assertEquals("Paracetamol", products.txt_name.getText().toString());
		Phone.until(() -> products.lv.getAdapter() != null);
		assertEquals(3, products.lv.getCount());
		assertEquals("Calpyrex Syrup", text(products.lv, 2, R.id.txt_medicine_name));
		products.lv.performItemClick(null, 2, 2);
		assertEquals(ProductSubsDetails.class.getName(), startedBy(products));
		assertEquals("Calpyrex Syrup", Temp.subs_product);
	}

	@Test
	public void memberSearchListsMembersAndOpensTheirDetails() {
		SearchMemberWise search = page(3);
		search.searchView.setQuery("m", true);
		assertEquals("Minimum 3 characters required", ShadowToast.getTextOfLatestToast());
		search.searchView.setQuery("med", true);
		Phone.until(() -> search.searchlist.getAdapter() != null);
		assertEquals(2, search.searchlist.getCount());
		// A member name carries a letter in parentheses after it, and an empty area or email is
		// shown as "-".
		assertEquals("Sai Medicals (R)", text(search.searchlist, 0, R.id.txt_member_name));
		assertEquals("Kothrud Line", text(search.searchlist, 0, R.id.txt_member_area));
		assertEquals("Laxmi Medico (B)", text(search.searchlist, 1, R.id.txt_member_name));

		search.searchView.setQuery("chemists", true);
		Phone.until(() -> search.searchlist.getCount() == 1);
		assertEquals("Om Chemists (R)", text(search.searchlist, 0, R.id.txt_member_name));
		assertEquals("-", text(search.searchlist, 0, R.id.txt_member_area));
		search.searchlist.performItemClick(null, 0, 0);
		// Tapping a member opens a details dialog inside the fragment; no activity is started.
		assertTrue(search.detail_diag.isShowing());
		assertEquals("Om Chemists", search.st_header.getText().toString());
		assertEquals("-", search.st_email.getText().toString());
		assertEquals("DL-20-1002\nDL-21-1002\nDL-20C-1002\nDL-21C-1002", search.st_dlno.getText().toString());
		search.st_mobile.performClick();
		// Tapping the mobile number starts the dialer with that number as a tel: URI.
		assertEquals("tel:5551002002", shadowOf(main).getNextStartedActivity().getData().toString());
		search.btn_closeit.performClick();
		assertTrue(!search.detail_diag.isShowing());
	}

	/**
	 * The retry message is the same for every page, so the toasts are reset first; otherwise the
	 * wait would pass on an earlier toast.
	 */
	static void triesAgain(SearchView searchView, String query) {
		ShadowToast.reset();
		searchView.setQuery(query, true);
		Phone.until(() -> "Connect to internet and try again".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void whenTheServiceFailsASearchSaysSoAndTheRowsShownStillOpen() {
		SearchMemberWise members = page(3);
		members.searchView.setQuery("med", true);
		Phone.until(() -> members.searchlist.getAdapter() != null);
		MedPackService.stop();
		triesAgain(members.searchView, "chemists");
		// After the failed search the earlier "med" rows stay in place, and tapping row 1 still
		// opens Laxmi Medico from the data already loaded.
		members.searchlist.performItemClick(null, 1, 1);
		assertEquals("Laxmi Medico", members.st_header.getText().toString());
		// page's type can't be inferred from a field access, so it is given explicitly.
		triesAgain(this.<SearchProductWise>page(0).searchView, "pyr");
		triesAgain(this.<SearchCompanyWise>page(1).searchView, "chetan");
	}
}
