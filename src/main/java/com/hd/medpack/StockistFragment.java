/*
 * Shows the stockists for the company held in Temp.subs_company, fetched from a SOAP service and
 * listed by name; tapping one opens StockistFullDetails. onCreateView inflates the layout and
 * wires the list, then haveNetworkConnection starts a GetData task only when Wi-Fi or mobile data
 * is connected. GetData shows a progress dialog, calls GetStockistListByCompany with the company
 * and the user's mobile number on a background thread, and back on the UI thread parses the
 * "Table" array into the list. The tapped name is handed on through the shared static
 * Temp.stockist_name, which the details screen reads.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StockistFragment extends Fragment {

	/**
	 * Parallel arrays filled by GetData.onPostExecute and sized to the row count; slot i in both
	 * comes from the same parsed row.
	 */
	String[] ItemId, ItemCmp;

	Activity activity;
	ListView lv;
	TextView tv, tv1;
	UserPrefs up;
	JSONArray list_array = null;
	GetData getData;

	// WSDL
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ACTION = "http://tempuri.org/GetStockistListByCompany";
	private static final String OPERATION_NAME = "GetStockistListByCompany";
	/**
	 * Read from Temp.URL once, when the class is initialised.
	 */
	private static final String SOAP_ADDRESS = Temp.URL;

	/**
	 * Returns a fragment with no arguments bundle; everything it shows comes from Temp and
	 * UserPrefs at view-creation time.
	 */
	public static Fragment newInstance(Context context) {
		StockistFragment f = new StockistFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A session is started here and again in onStart, and closed in onStop.
		Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.getgtokistlistbycompany,
				container, false);
		// Cached because the click listener, the network check and GetData all use it, so it must
		// be set before haveNetworkConnection runs below.
		activity = getActivity();
		up = new UserPrefs(activity);

		tv = (TextView) rootView.findViewById(R.id.txt_bycmp_name);
		// The header shows the same Temp.subs_company value that GetData sends as the "company"
		// property.
		tv.setText(Temp.subs_company);

		tv1 = (TextView) rootView.findViewById(R.id.txt_no_getlist);

		lv = (ListView) rootView.findViewById(R.id.list_bycmp_stockistlist);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is built from the first slots of ItemCmp, so a list position is always
				// a valid index into it. Rows are only shown after a non-empty response has filled the
				// array.
				Temp.stockist_name = ItemCmp[position];				
				startActivity(new Intent(activity, StockistFullDetails.class));
			}
		});

		// Runs last so the list and empty-text views that GetData fills are already bound.
		haveNetworkConnection();
		return rootView;
	}

	/**
	 * Returns nothing; it either starts a fetch or shows a toast. Any exception here is printed
	 * and swallowed, leaving no fetch and no message.
	 */
	public void haveNetworkConnection() {
		try {
			ConnectivityManager connManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			NetworkInfo mMobile = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// Only Wi-Fi and mobile are checked, so any other network type counts as offline. A
			// null NetworkInfo, for a type the device lacks, counts as not connected.
			if ((mWifi != null && mWifi.isConnected())
					|| (mMobile != null && mMobile.isConnected())) {
				getData = new GetData();
				getData.execute();
			} else {
				Toast.makeText(activity, "Connect to internet and try again",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		// Drops a request still running and its dialog; a new view fetches again in onCreateView.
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

	/**
	 * Returns the raw SOAP response text from doInBackground, or null when the call fails, and
	 * updates the views from it in onPostExecute.
	 */
	public class GetData extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// Back dismisses the dialog but does not cancel the task, which still fills the list
			// when it finishes.
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;

			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					OPERATION_NAME);

			request.addProperty("company", Temp.subs_company);			
			request.addProperty("phone", up.getMobile());			

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Makes ksoap2 serialise the request in the form .NET SOAP services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

			try {
				httpTransport.call(SOAP_ACTION, envelope);
				Object result = envelope.getResponse();
				// Any failure, including a null response, is swallowed and leaves response null.
				response = result.toString();
			} catch (Exception exception) {

			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			// A null result is the failure signal from doInBackground, so it is reported the same
			// way as having no network.
			if (result == null) {
				Toast.makeText(activity, "Connect to internet and try again", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject jso = new JSONObject(result);
				// A non-JSON reply or one without a "Table" array throws JSONException, which is
				// caught below, leaving the list and empty text as they were.
				list_array = jso.getJSONArray("Table");

				if (list_array.length() > 0) {
					ItemId = new String[list_array.length()];
					ItemCmp = new String[list_array.length()];
					int n = 0;

					for (int i = 0; i < list_array.length(); i++) {
						try {
							JSONObject c = list_array.getJSONObject(i);
							ItemId[n] = c.getString("ID");
							// If a row lacks a key, it is skipped and the loop moves on to the
							// next row; only the first n slots are listed.
							ItemCmp[n] = c.getString("Stockist");
							n++;
						} catch (Exception e) {
						}
					}
					lv.setVisibility(View.VISIBLE);
					tv1.setVisibility(View.GONE);

					// Only parsed rows reach the adapter: for example, 5 rows with one lacking
					// "Stockist" give a 4-item list. If every row fails, n is 0 and an empty list
					// shows while the no-results text stays hidden.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							activity, R.layout.spn_row, Arrays.copyOf(ItemCmp, n)

					);
					lv.setAdapter(adapter);

				} else {
					// An empty "Table" swaps the list for the no-results text and detaches any
					// earlier adapter.
					lv.setVisibility(View.GONE);
					tv1.setVisibility(View.VISIBLE);
					lv.setAdapter(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}

	}

}
