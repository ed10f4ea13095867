/*
 * Lets the user search drug compositions by typed text and then open the companies for a chosen
 * one. A query comes from either the in-layout EditText and button or the options-menu SearchView.
 * Both paths trim it, reject empty text or text under three characters, check for Wi-Fi or mobile
 * data, and then run GetData. GetData sends the text and the stored mobile number to the GetDDL
 * SOAP operation on a background thread. Back on the UI thread it parses a JSON "Table" array into
 * the shared Item, ItemCnt and all arrays that feed the list, and a tapped row hands Item at that
 * position to DrugWiseCompanyList.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SearchDrugWise extends Fragment implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	/**
	 * Compositions from the last parsed result; the first entries line up with the list rows by
	 * position, and the item-click handler relies on that.
	 */
	String[] Item;
	SearchView searchView;
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = Temp.URL;
	private static final String OPERATION_NAME = "GetDDL";
	/**
	 * SOAP_ACTION is the namespace joined with OPERATION_NAME, so the two must change together.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/GetDDL";

	String[] ItemCnt;
	/**
	 * Display strings in the form "Composition(Cnt)" that are handed to the list adapter after
	 * being cut to the number of rows parsed.
	 */
	String[] all;
	EditText edt_search;
	ImageButton btn_search;
	ListView searchlist;
	JSONArray list_array = null;
	TextView emptyText;
	/**
	 * Last validated query. GetData reads this field on its background thread instead of taking it
	 * as a task parameter, so it must be set before haveNetworkConnection runs.
	 */
	String search_text = "";

	Activity activity;
	/**
	 * Most recent task, kept so onDestroyView can cancel it and close its dialog.
	 */
	GetData getData;
	UserPrefs userPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a Splunk MINT session with the given key; onStart and onStop then open and close
		// sessions along with the visible lifecycle.
		Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.searchdrugwise, container,
				false);
		// Cached here because hide_keyboard and GetData use activity, so both depend on
		// onCreateView having run first.
		activity = getActivity();
		userPrefs = new UserPrefs(getActivity());
		// Without this onCreateOptionsMenu is not called, and that method creates the SearchView
		// whose focus GetData clears.
		setHasOptionsMenu(true);

		emptyText = (TextView) rootView.findViewById(R.id.txt_drug_no);
		edt_search = (EditText) rootView.findViewById(R.id.edit_char_drugwise);
		btn_search = (ImageButton) rootView
				.findViewById(R.id.img_search_drugwise);
		searchlist = (ListView) rootView.findViewById(R.id.list_drug_wise);

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide_keyboard();
				// The text is trimmed first, so "  ab " counts as two characters and is rejected,
				// while "abc" goes on to the connectivity check.
				search_text = edt_search.getText().toString().trim();
				if (search_text.equals("")) {
					Toast.makeText(getActivity(), "Enter text to search",
							Toast.LENGTH_LONG).show();
				} else if (search_text.length() < 3) {
					Toast.makeText(getActivity(),
							"Minimum 3 characters required", Toast.LENGTH_LONG)
							.show();
				} else {
					haveNetworkConnection();
				}
			}
		});

		searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				// The chosen composition reaches DrugWiseCompanyList through the static
				// Temp.drug_name rather than the Intent, so it must be set before startActivity.
				Temp.drug_name = Item[pos];

				Intent search = new Intent(getActivity(),
						DrugWiseCompanyList.class);
				startActivity(search);

			}
		});

		return rootView;
	}

	/**
	 * Starts GetData only when Wi-Fi or mobile data is connected; a type the device lacks counts
	 * as not connected. Any exception here is only printed, so no request starts and no message
	 * is shown.
	 */
	public void haveNetworkConnection() {
		try {
			ConnectivityManager connManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mData = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if ((mWifi != null && mWifi.isConnected()) || (mData != null && mData.isConnected())) {
				// Connected to WiFi or Cellular
				getData = new GetData();
				getData.execute();
			} else {
				Toast.makeText(getActivity(),
						"Connect to internet and try again", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Closes the soft keyboard using the focused view's window token; it needs the activity cached
	 * in onCreateView.
	 */
	public void hide_keyboard() {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// If no view currently has focus, create a new one
		// just so we can grab a window token from it
		if (view == null) {
			view = new View(activity);
		}
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.searchmenu, menu);
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		searchView.setQueryHint("DrugWise");
		// Keeps the search field expanded in the action bar instead of collapsed to an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs one GetDDL request: a blocking progress dialog on the UI thread, the SOAP call in the
	 * background, and result parsing back on the UI thread.
	 */
	public class GetData extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// The user cannot dismiss this dialog; only onPostExecute or onDestroyView closes it.
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String responsestr = null;

			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					OPERATION_NAME);

			request.addProperty("dw", search_text);
			// The stored mobile number is sent along with the query text in each request.
			request.addProperty("phone", userPrefs.getMobile());
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// Makes ksoap2 shape the request for an ASP.NET-style service.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

			try {
				httpTransport.call(SOAP_ACTION, envelope);
				Object response = envelope.getResponse();
				// The response is taken as text. Any exception, from a network error to a missing
				// response, leaves responsestr null, which onPostExecute reports as a connection
				// problem.
				responsestr = response.toString();
			} catch (Exception exception) {
			}
			return responsestr;
		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			Temp.Med_list = new ArrayList<>();
			// The request failed, there is nothing to parse
			if (result == null) {
				Toast.makeText(activity, "Connect to internet and try again", Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Expects a JSON object holding a "Table" array. A non-JSON reply or a missing
				// "Table" throws JSONException, which is only printed, so the previous list stays
				// on screen.
				list_array = jsonObj.getJSONArray("Table");

				if (list_array.length() > 0) {
					// Sized to the full table. Slots at n and beyond may hold nulls or a partly
					// read row, and they are never shown.
					Item = new String[list_array.length()];
					ItemCnt = new String[list_array.length()];
					all = new String[list_array.length()];

					int n = 0;

					for (int j = 0; j < list_array.length(); j++) {

						// A row missing "Composition" or "Cnt" is skipped, so the first n slots of
						// Item and all line up with the rows shown.
						try {
							JSONObject c = list_array
									.getJSONObject(j);

							Item[n] = c.getString("Composition");
							ItemCnt[n] = c.getString("Cnt");
							// For example, Composition "ABC" with Cnt "12" becomes "ABC(12)".
							all[n] = Item[n] + "(" + ItemCnt[n] + ")";
							n++;

						} catch (Exception ex) {
						}
					}
					emptyText.setVisibility(View.GONE);
					searchlist.setVisibility(View.VISIBLE);
					searchView.clearFocus();
					// Arrays.copyOf(all, n) drops the unfilled tail slots; with 5 rows and 1
					// skipped, 4 rows are shown. If every row is skipped, the list is shown empty
					// and the no-result text stays hidden.
					searchlist.setAdapter(new ArrayAdapter<String>(
							getActivity(), android.R.layout.simple_list_item_1,
							Arrays.copyOf(all, n)));
				} else {
					emptyText.setVisibility(View.VISIBLE);
					searchlist.setVisibility(View.GONE);
					searchView.clearFocus();
					// Removing the adapter clears the rows left from an earlier search.
					searchlist.setAdapter(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onClose() {
		// Returning false keeps the SearchView's own close handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone never starts a request; only a submit does.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		hide_keyboard();
		// Same checks as the button path, but on the SearchView text instead of the EditText.
		search_text = query.trim();
		if (search_text.equals("")) {
			Toast.makeText(getActivity(), "Enter text to search",
					Toast.LENGTH_LONG).show();
		} else if (search_text.length() < 3) {
			Toast.makeText(getActivity(), "Minimum 3 characters required",
					Toast.LENGTH_LONG).show();
		} else {
			haveNetworkConnection();
		}
		// Returning false leaves the SearchView free to run its default submit handling as well.
		return false;
	}

	@Override
	public void onDestroyView() {
		// Drops a request still running and its dialog; the user searches again in a new view.
		if (getData != null) {
			getData.cancel(true);
			getData.pDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		Mint.startSession(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		Mint.closeSession(getActivity());
	}
}
