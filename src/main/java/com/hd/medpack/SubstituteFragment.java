/*
 * Shows substitute products fetched from a SOAP web service and reports the user's choice to the
 * hosting activity. Each time the view is created, it checks for a Wi-Fi or mobile connection. If
 * one is up, it starts GetData, which sends the Temp.subs_* values, parses the returned JSON
 * "Table" rows into Temp.Subs_list and attaches a SubsituteDataAdapter. Tapping a row copies that
 * row's fields into Temp.f_* and calls the host, which must implement onSomeEventListener.
 * Fragment and host share all data through Temp's static fields, so Temp.subs_* must be set before
 * this view is created.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class SubstituteFragment extends Fragment {

	View rootView;
	Activity activity;
	ListView listView;
	/**
	 * Assigned from Temp.Subs_list on each click, so it refers to the list object from the latest
	 * fetch.
	 */
	ArrayList<SubsSetGet> subsList;
	SubsSetGet selectedSub;

	UserPrefs userPrefs;

	// webservice
	private static final String SOAP_ADDRESS = Temp.URL;
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String OPERATION_NAME = "GetSubNew";
	/**
	 * Built by appending the operation name to the namespace string.
	 */
	private static final String SOAP_ACTION = WSDL_TARGET_NAMESPACE
			+ OPERATION_NAME;
	SubsituteDataAdapter adapter;
	JSONArray list_array = null;
	/**
	 * Kept so onDestroyView can cancel the running task and close its dialog.
	 */
	GetData getData;

	public static Fragment newInstance(Context context) {
		SubstituteFragment f = new SubstituteFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.substitutefragment, container,
				false);
		activity = getActivity();

		userPrefs = new UserPrefs(activity);

		listView = (ListView) rootView.findViewById(R.id.list_substitute);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				subsList = Temp.Subs_list;
				// The clicked position is used directly as an index into Temp.Subs_list, so the
				// displayed rows must follow that list's order.
				selectedSub = subsList.get(position);

				// Copies the chosen row into Temp.f_* before notifying the host, so the host can
				// read them inside onSubstituteSelected.
				Temp.f_pro = selectedSub.Subsi_name;
				Temp.f_cmp = selectedSub.Subsi_company;
				Temp.f_price = selectedSub.Subsi_price;
				Temp.f_itempack = selectedSub.Subsi_Packing;

				// Set in onAttach, so the fragment must be attached before any row is clicked.
				substituteListener.onSubstituteSelected();
			}
		});

		// Runs on every view creation, so recreating the view always fetches again.
		haveNetworkConnection();

		return rootView;
	}

	public void haveNetworkConnection() {

		try {
			ConnectivityManager connMgr = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetwork = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			NetworkInfo mobileNetwork = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// getNetworkInfo returns null when the device lacks that network type, which counts as
			// not connected.
			if ((wifiNetwork != null && wifiNetwork.isConnected())
					|| (mobileNetwork != null && mobileNetwork.isConnected())) {

				getData = new GetData();
				getData.execute();

			} else {
				Toast.makeText(activity, "Connect to internet and try again",
						Toast.LENGTH_LONG).show();
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// --------webservice for getting data into listview--------
	public class GetData extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity,
					ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// Back dismisses only the dialog; no cancel listener is set, so the task keeps
			// running.
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String all = null;

			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					OPERATION_NAME);

			// The parameters come from Temp's static fields, which start as empty strings if
			// nothing has set them.
			request.addProperty("MSrNo", Temp.subs_MSrNo);
			request.addProperty("mrp", Temp.subs_mrp);
			request.addProperty("composition", Temp.subs_content);

			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Makes ksoap2 encode the request in the form .NET web services expect.
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);

			HttpTransportSE aht = new HttpTransportSE(SOAP_ADDRESS);

			try {
				aht.call(SOAP_ACTION, soapEnvelope);
				Object response = soapEnvelope.getResponse();
				// Any failure in the call or response leaves all null, which onPostExecute treats
				// as a lost connection.
				all = response.toString();
			} catch (Exception e) {
			}

			return all;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			// The shared list is replaced before the result is checked, so a failed or empty fetch
			// leaves it empty rather than holding the previous results.
			Temp.Subs_list = new ArrayList<SubsSetGet>();

			// the service call failed, nothing to parse
			if (result == null) {
				listView.setAdapter(null);
				Toast.makeText(activity, "Connect to internet and try again", Toast.LENGTH_LONG).show();
				return;
			}

			Log.e("data", result);
			try {

				// A missing "Table" key or non-JSON text throws JSONException, caught below,
				// leaving the list empty and the old adapter in place.
				JSONObject jso = new JSONObject(result);
				list_array = jso.getJSONArray("Table");
				if (list_array.length() > 0) {

					for (int j = 0; j < list_array.length(); j++) {

						SubsSetGet busobj = new SubsSetGet();
						// getString throws on a missing key, so that row is skipped. For example,
						// five rows with one lacking "mrpP" give four entries.
						try {
							JSONObject c = list_array.getJSONObject(j);

							busobj.Subsi_name = c.getString("itemname");
							busobj.Subsi_company = c
									.getString("itemmanufacturer");
							busobj.Subsi_price = c.getString("mrp");
							busobj.Subsi_form = c.getString("img");
							busobj.Subsi_Packing = c.getString("itempack");
							busobj.Subsi_dis_price = c.getString("mrpP");

							Temp.Subs_list.add(busobj);

						} catch (Exception e) {
						}
					}

					// Created only after every row is added.
					adapter = new SubsituteDataAdapter(activity);
					listView.setAdapter(adapter);

				} else {
					Toast.makeText(activity, "No Substitutes available",
							Toast.LENGTH_LONG).show();
					listView.setAdapter(null);

				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			super.onPostExecute(result);

		}
	}

	onSomeEventListener substituteListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement the interface fails here at attach time, not later on
			// a click.
			substituteListener = (onSomeEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onSomeEventListener");
		}
	}

	public interface onSomeEventListener {
		public void onSubstituteSelected();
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
		// The crash-reporting session is opened on start and closed in onStop, matching the
		// fragment's visible lifetime.
		Mint.startSession(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		Mint.closeSession(getActivity());
	}

}
