/*
 * Runs a product search screen: text typed into the inline box or submitted from the action-bar
 * SearchView is trimmed and checked (non-empty, at least 3 characters), then a Wi-Fi or mobile
 * connection check starts GetData. GetData sends the text and the stored mobile number to the
 * GetProductwiseNew SOAP operation, parses the JSON "Table" rows into MedicineSetGet objects in
 * Temp.Med_list and puts a new MedicineDataAdapter on the list. The search_text field is the
 * shared state: each entry point writes it before the task starts, and the background thread reads
 * it. Tapping a row copies that medicine into static Temp fields and opens ProductSubsDetails.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SearchProductWise extends Fragment implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener {
	/**
	 * The endpoint comes from Temp.URL; namespace, action and operation name must match the remote
	 * method, or the call fails and the task reports no connection.
	 */
	private static final String SOAP_ADDRESS = Temp.URL;
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ACTION = "http://tempuri.org/GetProductwiseNew";
	private static final String OPERATION_NAME = "GetProductwiseNew";

	UserPrefs up;
	SearchView searchView;
	EditText edt_search;
	ImageButton btn_search;
	ListView searchlist;
	ArrayList<MedicineSetGet> searchResults;
	MedicineSetGet selectedMedicine;
	TextView tv;

	TextView d_brand, d_form, d_mrp, d_pack, d_comp, d_withbrand, d_content,
			d_strength;
	Dialog detail_diag;
	ImageView detail_close;

	MedicineDataAdapter adap;
	/**
	 * Keeps the last parsed "Table" array; it is replaced on every successful parse.
	 */
	JSONArray list_array = null;
	Activity activity;
	GetData getData;
	/**
	 * Written by the button handler and by onQueryTextSubmit just before haveNetworkConnection,
	 * then read in GetData.doInBackground.
	 */
	String search_text = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the Mint crash-reporting session; onStart and onStop later open and close it as
		// the fragment becomes visible or hidden.
		Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.searchproductwise, container,
				false);
		activity = getActivity();
		up = new UserPrefs(getActivity());
		// Without this, onCreateOptionsMenu is never called and searchView stays null, yet
		// GetData.onPostExecute calls searchView.clearFocus().
		this.setHasOptionsMenu(true);

		tv = (TextView) rootView.findViewById(R.id.txt_pro_no);

		detail_diag = new Dialog(activity);
		detail_diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detail_diag.setContentView(R.layout.details_dialog);

		d_brand = (TextView) detail_diag
				.findViewById(R.id.txt_details_pname);
		d_form = (TextView) detail_diag.findViewById(R.id.txt_details_form);
		d_mrp = (TextView) detail_diag.findViewById(R.id.txt_details_mrp);
		d_pack = (TextView) detail_diag.findViewById(R.id.txt_details_packing);
		d_comp = (TextView) detail_diag.findViewById(R.id.txt_details_company);
		d_withbrand = (TextView) detail_diag
				.findViewById(R.id.txt_details_withbrand);
		d_strength = (TextView) detail_diag
				.findViewById(R.id.txt_details_strength);
		d_content = (TextView) detail_diag
				.findViewById(R.id.txt_details_content);
		detail_close = (ImageView) detail_diag
				.findViewById(R.id.image_detail_close);

		detail_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detail_diag.dismiss();
			}
		});

		edt_search = (EditText) rootView.findViewById(R.id.edit_char_productwise);

		btn_search = (ImageButton) rootView.findViewById(R.id.img_search_productwise);

		searchlist = (ListView) rootView.findViewById(R.id.list_product_wise);

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide_keyboard();
				// Trimming happens before the checks, so "  ab " becomes "ab" with length 2 and
				// only gets the 3-character toast.
				search_text = edt_search.getText().toString().trim();
				if (search_text.equals("")) {
					Toast.makeText(getActivity(), "Enter text to search",
							Toast.LENGTH_LONG).show();
				} else if (search_text.length() < 3) {
					Toast.makeText(getActivity(),
							"Minimum 3 characters required", Toast.LENGTH_LONG)
							.show();
				} else {
					// Despite its name, this call both checks connectivity and starts the search
					// task.
					haveNetworkConnection();
				}

			}
		});

		searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The clicked position is used as an index into the list the adapter shows, which a
				// later reset of Temp.Med_list does not replace.
				searchResults = adap.medicineList;
				selectedMedicine = searchResults.get(position);
				// Only these static Temp fields pass the row to the next screen; the Intent
				// carries no extras.
				Temp.subs_product = selectedMedicine.Med_name;
				Temp.subs_company = selectedMedicine.Med_company;
				Temp.subs_form = selectedMedicine.Med_form;
				Temp.subs_mrp = selectedMedicine.Med_price;
				Temp.subs_packing = selectedMedicine.Med_Packing;
				Temp.subs_content = selectedMedicine.Med_Drug;
				Temp.subs_saltinfo = selectedMedicine.SALTINFORMATION;
				Temp.subs_interaction = selectedMedicine.INTERACTIONS;
				Temp.subs_MSrNo = selectedMedicine.Med_id;
				Temp.subs_imgdata = selectedMedicine.imgbyte;
				startActivity(new Intent(getActivity(),
						ProductSubsDetails.class));
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.searchmenu, menu);
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		// Ties the SearchView to the hosting activity's searchable configuration.
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint("ProductWise");
		// Keeps the SearchView expanded instead of collapsed to an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setOnCloseListener(this);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public class GetData extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the screen is blocked until onPostExecute dismisses it.
			pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the call throws or returns no response; onPostExecute treats null as
			// a lost connection.
			String responseText = null;
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					OPERATION_NAME);

			// Property names must match the server's parameter names.
			request.addProperty("productwise", search_text);
			request.addProperty("phone",up.getMobile());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// Switches ksoap2 to the .NET style of encoding the request.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
			try {
				se.call(SOAP_ACTION, envelope);
				Object response = envelope.getResponse();
				responseText = response.toString();
			} catch (Exception exception) {
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			// Reset before the null check, so a failed request also empties the previous results.
			Temp.Med_list = new ArrayList<MedicineSetGet>();
			if (result == null) {
				Toast.makeText(activity, "Connect to internet and try again", Toast.LENGTH_LONG).show();
				return;
			}

			try {
				JSONObject jso = new JSONObject(result);
				list_array = jso.getJSONArray("Table");
				if (list_array.length() > 0) {
					for (int j = 0; j < list_array.length(); j++) {
						MedicineSetGet busobj = new MedicineSetGet();
						// A row missing any of these keys throws in getString and is skipped while
						// the rest are kept; with 5 rows, one lacking "imgData", 4 are listed.
						try {
							JSONObject c = list_array.getJSONObject(j);

							busobj.Med_id = c.getString("MSrNo");
							busobj.Med_name = c.getString("itemname");
							busobj.Med_company = c.getString("itemmanufacturer");
							busobj.Med_price = c.getString("mrp");
							busobj.Med_form = c.getString("img");
							busobj.Med_Packing = c.getString("itempack");
							busobj.Med_Drug = c.getString("Composition");
							busobj.SALTINFORMATION = c.getString("SALTINFORMATION");
							busobj.INTERACTIONS = c.getString("INTERACTIONS");
							busobj.imgbyte = c.getString("imgData");

							Temp.Med_list.add(busobj);
						} catch (Exception e) {
							
						}

					}

					// This branch runs for any non-empty table, even when every row was skipped.
					tv.setVisibility(View.GONE);
					searchlist.setVisibility(View.VISIBLE);
					searchView.clearFocus();
					adap = new MedicineDataAdapter(activity);
					searchlist.setAdapter(adap);
				} else {
					// An empty table shows tv and hides the list, detaching the old adapter.
					tv.setVisibility(View.VISIBLE);
					searchlist.setVisibility(View.GONE);
					hide_keyboard();
					searchView.clearFocus();
					searchlist.setAdapter(null);
				}

			} catch (JSONException e) {

				// Invalid JSON or a missing "Table" key leaves the views as they were.
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	public void haveNetworkConnection() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetwork = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetwork = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Only the Wi-Fi and mobile network types are checked; a null one, for a type the
			// device lacks, counts as not connected.
			if ((wifiNetwork != null && wifiNetwork.isConnected())
					|| (mobileNetwork != null && mobileNetwork.isConnected())) {

				// Keeps the newest task so onDestroyView can cancel it; a second search overwrites
				// the reference without cancelling the first.
				getData = new GetData();
				getData.execute();
			} else {
				Toast.makeText(getActivity(),
						"Connect to internet and try again", Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception e) {
			// Any failure here, such as the fragment having no activity, is only logged.
			e.printStackTrace();
		}
	}

	public void hide_keyboard() {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view, a new View is used so the call still gets a view to take a token
		// from.
		if (view == null) {
			view = new View(activity);
		}
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Returning false leaves typing to the SearchView; no search runs per keystroke.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		hide_keyboard();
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
		// Returning false lets the SearchView also perform its default submit action.
		return false;
	}

	@Override
	public boolean onClose() {
		// Returning false keeps the SearchView's default clearing and dismissal.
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
