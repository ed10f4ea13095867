/*
 * Searches medicines by manufacturer text through a SOAP service and lists the matches. Text from
 * the on-screen field or the action-bar SearchView is trimmed and checked for a minimum of three
 * characters. After a network check, GetData makes the call on a worker thread and, back on the UI
 * thread, turns the JSON "Table" rows into MedicineSetGet objects in Temp.Med_list before
 * attaching an adapter. Tapping a row copies its fields into static Temp fields and opens
 * ProductSubsDetails. GetDataPro looks up one product by Temp.Brand and fills the same static
 * fields.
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
import android.util.Log;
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

/**
 * Implements both SearchView listeners so the action-bar search box feeds the same search as the
 * on-screen button.
 */
public class SearchCompanyWise extends Fragment implements
SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = Temp.URL;
	/**
	 * The SOAP action is the namespace followed by the operation name; GetDataPro builds its own
	 * action the same way by concatenation.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/GetCPL";
	private static final String OPERATION_NAME = "GetCPL";

	Activity activity;
	GetData getData;
	GetDataPro getDataPro;
	EditText edt_search;
	ImageButton btn_search;
	ListView searchlist;
	UserPrefs up;
	TextView d_brand, d_form, d_mrp, d_pack, d_comp, d_withbrand, d_strength,
	d_content, tv;
	Dialog detail_diag;
	ImageView detail_close;
	
	/**
	 * search_text is written on the UI thread by the button and by SearchView submit, and read by
	 * GetData.doInBackground on a worker thread.
	 */
	String search_text = "", str_name = "";
	ArrayList<MedicineSetGet> medicineList;
	MedicineSetGet selectedMedicine;

	int Count = 0;
	CompanywiseDataAdapter adap;
	/**
	 * Each holds the most recently parsed "Table" array of its task; every response replaces the
	 * previous one.
	 */
	JSONArray product_array, list_array = null;

	SearchView searchView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The crash-reporting session opened here is started again in onStart and closed in
		// onStop, so it follows the fragment's visibility.
		Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.searchcompanywise, container,
				false);
		activity = getActivity();

		up = new UserPrefs(getActivity());
		// Without this, onCreateOptionsMenu is never called, so the SearchView and its listeners
		// would not exist.
		setHasOptionsMenu(true);

		tv = (TextView) rootView.findViewById(R.id.txt_comwise_no);

		// The details dialog is built once per view; requestWindowFeature must come before
		// setContentView, or Android throws.
		detail_diag = new Dialog(activity);
		detail_diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detail_diag.setContentView(R.layout.details_dialog);
		d_brand = (TextView) detail_diag.findViewById(R.id.txt_details_pname);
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
		detail_close = (ImageView) detail_diag.findViewById(R.id.image_detail_close);
		detail_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detail_diag.dismiss();
			}
		});
	
		
		
		
		edt_search = (EditText) rootView.findViewById(R.id.edit_char_companywise);
		btn_search = (ImageButton) rootView
				.findViewById(R.id.img_search_companywise);
		searchlist = (ListView) rootView.findViewById(R.id.list_company_wise);

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide_keyboard();
				// The query is trimmed before validation, so "  ab " becomes "ab", length 2, and
				// gets the minimum-length message instead of a request.
				search_text = edt_search.getText().toString().trim();
				if (search_text.equals("")) {
					Toast.makeText(getActivity(), "Enter text to search",
							Toast.LENGTH_LONG).show();
				}
				else if(search_text.length()<3)
				{
					Toast.makeText(getActivity(), "Minimum 3 characters required",
							Toast.LENGTH_LONG).show();
				}
				else {
					// When a connection exists this call also starts GetData; it returns nothing
					// to check.
					haveNetworkConnection();
				}

			}
		});

		searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Pass the selected medicine to the details screen
				medicineList = adap.medicineList;
				// pos indexes the list the adapter shows, which GetData fills in response order
				// before it sets the adapter; a later reset of Temp.Med_list does not replace it.
				selectedMedicine = medicineList.get(pos);
				// Details reach ProductSubsDetails only through these static Temp fields, because
				// the Intent carries no extras, so they must all be set before startActivity.
				Temp.subs_product = selectedMedicine.Med_name;
				Temp.subs_company = selectedMedicine.Med_company;
				Temp.subs_form = selectedMedicine.Med_form;
				Temp.subs_mrp = selectedMedicine.Med_price;
				Temp.subs_packing = selectedMedicine.Med_Packing;
				Temp.subs_content = selectedMedicine.Med_Drug;
				Temp.subs_saltinfo=selectedMedicine.SALTINFORMATION;
				Temp.subs_interaction=selectedMedicine.INTERACTIONS;
				Temp.subs_MSrNo=selectedMedicine.Med_id;
				Temp.subs_imgdata=selectedMedicine.imgbyte;
				
				startActivity(new Intent(getActivity(),
						ProductSubsDetails.class));
			}
		});
		return rootView;
	}

	/**
	 * Only Wi-Fi and mobile are checked. getNetworkInfo can return null for a type the device
	 * lacks, which counts as not connected; any exception here ends with no search started.
	 */
	public void haveNetworkConnection() {
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (!(wifiInfo != null && wifiInfo.isConnected())
					&& !(mobileInfo != null && mobileInfo.isConnected())) {
				Toast.makeText(getActivity(),
						"Connect to internet and try again", Toast.LENGTH_LONG)
						.show();
			} else {
				getData = new GetData();
				getData.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same Wi-Fi and mobile test as haveNetworkConnection, but on success it starts GetDataPro
	 * instead of GetData.
	 */
	public void haveNetworkConnectionGetPro() {
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (!(wifiInfo != null && wifiInfo.isConnected())
					&& !(mobileInfo != null && mobileInfo.isConnected())) {
				Toast.makeText(getActivity(),
						"Connect to internet and try again", Toast.LENGTH_LONG)
						.show();
			} else {
				getDataPro = new GetDataPro();
				getDataPro.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes no arguments from execute(); it reads search_text and the stored phone number directly
	 * from the fragment.
	 */
	public class GetData extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;

		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity,
					ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// Back cannot dismiss this dialog, so the screen stays blocked until onPostExecute or
			// onDestroyView dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			// Stays null on any failure, including a null response whose toString throws inside
			// the try; onPostExecute reports null as a connection problem.
			String data = null;

			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					OPERATION_NAME);
			request.addProperty("cw", search_text);
			request.addProperty("phone", up.getMobile());
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// With dotNet set, ksoap2 encodes the SOAP 1.1 request the way a .NET service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
			try {
				transport.call(SOAP_ACTION, envelope);
				Object response = envelope.getResponse();
				data = response.toString();
			} catch (Exception e) {
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// The shared list is replaced before the null check, so a failed call also leaves
			// Temp.Med_list empty.
			Temp.Med_list = new ArrayList<MedicineSetGet>();
			if (result == null) {
				Toast.makeText(activity, "Connect to internet and try again", Toast.LENGTH_LONG).show();
				return;
			}
			Log.e("data", result);

			String id = "", name = "", form = "", mrp = "", packing = "", drug = "",comp="" ,SALTINFORMATION="",INTERACTIONS="",imgbyte="";

			try {
				// The reply must be a JSON object whose "Table" key holds an array; anything else
				// throws JSONException, which is only printed and leaves the list view unchanged.
				JSONObject jso = new JSONObject(result);
				list_array = jso.getJSONArray("Table");

				if (list_array.length() > 0) {

					for (int j = 0; j < list_array.length(); j++) {

						MedicineSetGet busobj = new MedicineSetGet();
						// This try covers a single row. A row missing any of the ten keys throws
						// before add, so only that row is dropped. For example, three rows where
						// the second lacks imgData give a list of two.
						try {

							JSONObject c = list_array.getJSONObject(j);
							id = c.getString("MSrNo");
							name = c.getString("itemname");
							comp=c.getString("itemmanufacturer");
							mrp = c.getString("mrp");
							// Med_form is filled from the "img" field.
							form = c.getString("img");
							packing = c.getString("itempack");
							drug = c.getString("Composition");
							SALTINFORMATION=c.getString("SALTINFORMATION");
							INTERACTIONS=c.getString("INTERACTIONS");
							imgbyte=c.getString("imgData");

							busobj.Med_id = id;
							busobj.Med_name = name;
							busobj.Med_company = comp;
							busobj.Med_price = mrp;
							busobj.Med_form = form;
							busobj.Med_Packing = packing;
							busobj.Med_Drug = drug;
							busobj.SALTINFORMATION = SALTINFORMATION;
							busobj.INTERACTIONS = INTERACTIONS;
							busobj.imgbyte = imgbyte;
							Temp.Med_list.add(busobj);

						} catch (Exception e) {
						}
					}
					
					// This branch runs whenever the array has rows, even if every row was dropped;
					// an empty list is then shown instead of the no-results text.
					tv.setVisibility(View.GONE);
					searchlist.setVisibility(View.VISIBLE);
					searchView.clearFocus();
					// The adapter is created only after Temp.Med_list is complete.
					adap = new CompanywiseDataAdapter(activity);
					searchlist.setAdapter(adap);
					
				} else {

					// An empty Table shows the no-results text and detaches the adapter, so rows
					// from an earlier search do not stay on screen.
					tv.setVisibility(View.VISIBLE);
					searchlist.setVisibility(View.GONE);
					searchView.clearFocus();
					searchlist.setAdapter(null);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

	public class GetDataPro extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;

		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity,
					ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// Unlike GetData, this dialog can be dismissed with back. No cancel listener is set,
			// so the request keeps running and its result still opens the details screen.
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String data = null;

			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					"GetProductName");
			// The product to look up comes from the static Temp.Brand, not from this fragment's
			// search text.
			request.addProperty("productwise", Temp.Brand);
			request.addProperty("phone", up.getMobile());
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
			try {
				transport.call(WSDL_TARGET_NAMESPACE + "GetProductName",
						envelope);
				Object response = envelope.getResponse();
				data = response.toString();
			} catch (Exception e) {
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			String name = "", form = "", mrp = "", packing = "", strength = "", drug = "",comp="" ;
			if (result == null) {
				Toast.makeText(activity, "Connect to internet and try again", Toast.LENGTH_LONG).show();
				return;
			}

			try {
				JSONObject jso = new JSONObject(result);
				product_array = jso.getJSONArray("Table");

				if (product_array.length() > 0) {

					// Each row overwrites the same locals, so the values copied below come from
					// the last row that set them.
					for (int j = 0; j < product_array.length(); j++) {
						try {

							JSONObject c = product_array.getJSONObject(j);
							name = c.getString("Product");
							comp=c.getString("Company");
							form = c.getString("Form");
							mrp = c.getString("MRP");
							packing = c.getString("Packing");
							// The value is discarded, but the call still throws when the key is
							// absent, which ends that row before strength and drug are read.
							c.getString("WithProduct");
							strength = c.getString("Strength");
							drug = c.getString("Drug");

						} catch (Exception e) {
						}
					}

					// Only these seven static fields are set here; subs_saltinfo,
					// subs_interaction, subs_MSrNo and subs_imgdata keep whatever the last row tap
					// stored.
					Temp.subs_product = name;
					Temp.subs_company = comp;
					Temp.subs_form = form;
					Temp.subs_mrp = mrp;
					Temp.subs_packing = packing;
					Temp.subs_strength = strength;
					Temp.subs_content = drug;
					startActivity(new Intent(getActivity(),
							ProductSubsDetails.class));

				} else {
					// An empty Table leaves the static fields untouched and only shows a message.
					Toast.makeText(getActivity(), "No result found",
							Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Both search paths call this before validation, so the keyboard closes even when the query is
	 * rejected.
	 */
	public void hide_keyboard() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// Fall back to a new view when nothing has focus
		if (view == null) {
			view = new View(activity);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.searchmenu, menu);

		// Associate searchable configuration with the SearchView

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		// The cast requires the action_search item in searchmenu to declare a SearchView as its
		// action view.
		searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		// Searchable info comes from the hosting activity's component, so that activity's
		// searchable configuration also applies on submit.
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		searchView.setOnQueryTextListener(this);

		searchView.setQueryHint("CompanyWise");
		// Keeps the search field expanded instead of collapsed to an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setOnCloseListener(this);

		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Applies the same empty and three-character rules as the search button, then the network
	 * check.
	 */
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

		// Returning false leaves the SearchView's default submit handling in place after this
		// search starts.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing starts no search; only submit does.
		return false;
	}

	@Override
	public boolean onClose() {
		// Returning false keeps the SearchView's default close behaviour.
		return false;
	}

	@Override
	public void onDestroyView() {
		// Drops a request still running and its dialog; the user searches again in a new view.
		if (getData != null) {
			getData.cancel(true);
			getData.pDialog.dismiss();
		}
		if (getDataPro != null) {
			getDataPro.cancel(true);
			getDataPro.pDialog.dismiss();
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
